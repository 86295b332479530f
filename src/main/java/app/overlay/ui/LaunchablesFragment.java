/*
 * Grid of launcher activities the user can pick from, minus those passed in at creation.
 * newInstance puts the exclude list in the arguments. onViewCreated starts LoadLaunchablesTask,
 * which shows a centered spinner, runs loadLaunchables off the main thread, then removes the
 * spinner and installs a LaunchablesAdapter over the sorted result. Tapping a grid item hands that
 * LazyAppInfo to the parent fragment, which onAttach requires to implement
 * OnLaunchableSelectedListener. loadTask is kept so onDestroyView can cancel a load that has not
 * finished.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ComponentRef;
import app.model.LazyAppInfo;

import com.dravovia.free.R;
import com.dravovia.layoutmanager.AutoFitGridLayoutManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LaunchablesFragment extends Fragment {

    public static LaunchablesFragment newInstance(ArrayList<ComponentRef> launchablesToExclude) {
        LaunchablesFragment fragment = new LaunchablesFragment();
        Bundle args = new Bundle();
        // The exclude list is stored as a parcelable array list, so it is kept along with the
        // arguments when the fragment is recreated.
        args.putParcelableArrayList("LaunchablesToExclude", launchablesToExclude);
        fragment.setArguments(args);
        return fragment;
    }

    private OnLaunchableSelectedListener listener;
    private LoadLaunchablesTask loadTask;
    /**
     * Built in onCreateView with no adapter; the load task supplies the adapter once the data is
     * ready.
     */
    private RecyclerView recyclerView;

    /**
     * Load the launchables that can be selected by the user for the choice of a bookmark.
     *
     * @return The list of all launchables except those that are passed as argument to the fragment
     * on creation.
     */
    private List<LazyAppInfo> loadLaunchables() {
        List<LazyAppInfo> launchables = new ArrayList<>();
        PackageManager pm = getActivity().getPackageManager();
        Bundle args = getArguments();
        // Exclude the launchables passed as argument to the fragment.
        ArrayList<ComponentRef> arrayList =
                args.getParcelableArrayList("LaunchablesToExclude");
        // Membership tests go through ComponentRef's equals and hashCode, so a ref built from the
        // same package and activity name must compare equal for the exclusion to take effect.
        Set<ComponentRef> excludeSet = new HashSet<>(arrayList);
        // Get all the launchables except those in the exclude set.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = pm.queryIntentActivities(i, 0);
        for (ResolveInfo ri : availableActivities) {
            ActivityInfo activityInfo = ri.activityInfo;
            // Each activity is keyed by its application's package name and its activity class
            // name, the same pair the exclude list holds.
            ComponentRef componentRef = new ComponentRef(activityInfo.applicationInfo.packageName,
                    activityInfo.name);
            if (!excludeSet.contains(componentRef)) {
                launchables.add(new LazyAppInfo(ri, pm));
            }
        }
        Collections.sort(launchables, new Comparator<LazyAppInfo>() {
            // The Collator sorts labels by locale rules rather than by raw char codes.
            private Collator collator = Collator.getInstance();

            @Override
            public int compare(LazyAppInfo o1, LazyAppInfo o2) {
                return collator.compare(o1.getLabel(), o2.getLabel());
            }
        });
        return launchables;
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // cancel(false) leaves the background query running but stops onPostExecute, which
            // would otherwise call getView() after the view is gone.
            loadTask.cancel(false);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here because onPreExecute adds the spinner to getView(), which exists only after
        // onCreateView has returned.
        loadTask = new LoadLaunchablesTask();
        loadTask.execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener must be the parent fragment, so this fragment has to be added as a
            // child; a parent that does not implement the interface fails here with a descriptive
            // exception.
            listener = (OnLaunchableSelectedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParentFragment().toString()
                    + " must implement OnLaunchableSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launchables, container, false);
        recyclerView = view.findViewById(R.id.recycler_view_launchables);
        // setHasFixedSize(true) tells the RecyclerView that item changes never alter its own size,
        // which lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);
        // The grid manager is given the item_width dimension, already converted to pixels.
        AutoFitGridLayoutManager gridLayoutManager = new AutoFitGridLayoutManager(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.item_width));
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(null);
        return view;
    }


    public interface OnLaunchableSelectedListener {
        void onLaunchableSelected(LazyAppInfo launchable);
    }


    private class LaunchablesAdapter extends RecyclerView.Adapter<LaunchablesAdapter.LaunchableViewHolder> {

        public class LaunchableViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView name;

            public LaunchableViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
            }
        }


        /**
         * The adapter keeps a reference to the list from the load task and reads it by position.
         */
        private List<LazyAppInfo> launchables;

        public LaunchablesAdapter(List<LazyAppInfo> launchables) {
            this.launchables = launchables;
        }

        @Override
        public void onBindViewHolder(final LaunchablesAdapter.LaunchableViewHolder holder, int position) {
            LazyAppInfo launchable = launchables.get(position);
            holder.icon.setImageDrawable(launchable.getIcon());
            holder.name.setText(launchable.getLabel());
            // A new listener is set on each bind, replacing the one left from the view's previous
            // row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read again at click time via getAdapterPosition() rather than
                    // the position captured at bind time.
                    listener.onLaunchableSelected(launchables.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public LaunchablesAdapter.LaunchableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is inflated from R.layout.item, which must contain views with the ids icon
            // and name for the holder's lookups.
            View v = LayoutInflater.from(LaunchablesFragment.this.getActivity()).inflate(R.layout.item, parent, false);
            return new LaunchableViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return launchables.size();
        }
    }


    private class LoadLaunchablesTask extends AsyncTask<Void, Void, List<LazyAppInfo>> {
        private ProgressBar progressBar;

        @Override
        protected List<LazyAppInfo> doInBackground(Void... params) {
            return loadLaunchables();
        }

        @Override
        protected void onPostExecute(List<LazyAppInfo> launchables) {
            // Remove the progress bar.
            ((FrameLayout) getView()).removeView(progressBar);
            // Set the adapter.
            LaunchablesAdapter adapter = new LaunchablesAdapter(launchables);
            // Setting this adapter replaces the null one set in onCreateView, and the grid is
            // drawn.
            recyclerView.setAdapter(adapter);
            loadTask = null;
        }

        @Override
        protected void onPreExecute() {
            // Initialize an indeterminate progress bar.
            progressBar = new ProgressBar(getActivity());
            progressBar.setIndeterminate(true);
            // Both task callbacks cast getView() to FrameLayout, so the root of
            // fragment_launchables must be a FrameLayout for the spinner to be added and removed.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            // Make the progress bar show up in the center of the fragment.
            ((FrameLayout) getView()).addView(progressBar, lp);
        }
    }

}
