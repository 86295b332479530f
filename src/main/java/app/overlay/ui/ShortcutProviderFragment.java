/*
 * Lists the activities that answer ACTION_CREATE_SHORTCUT, sorted by label, in an auto-fitting
 * grid, and passes the tapped entry to the parent fragment through
 * OnShortcutProviderSelectedListener. onAttach binds the parent as listener, onCreateView builds
 * the grid with no adapter, and onViewCreated starts LoadProvidersTask. The task shows a centred
 * spinner in the root FrameLayout, queries and sorts the providers off the main thread, then
 * removes the spinner and installs the adapter. onDestroyView cancels a pending task so its result
 * is not delivered once the view is gone.
 */
package app.overlay.ui;

import android.content.Context;
import android.content.Intent;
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

import com.dravovia.free.R;
import com.dravovia.layoutmanager.AutoFitGridLayoutManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.model.LazyResolveInfo;

/**
 * It is intended to be used as a fragment of SelectCollectionItemDialogFragment.
 * It displays a list of applications installed on the device that can create shortcuts.
 *
 * @see SelectCollectionItemDialogFragment
 */
public class ShortcutProviderFragment extends Fragment {
	/**
	 * Set in onAttach from the parent fragment, not the activity; every item's click handler calls
	 * it.
	 */
	private OnShortcutProviderSelectedListener listener;
	private RecyclerView recyclerView;
	/**
	 * Non-null only while a load is pending; it is cleared when the load completes or when the
	 * view is destroyed.
	 */
	private LoadProvidersTask loadTask;

	public class ShortcutProviderAdapter extends RecyclerView.Adapter<ShortcutProviderAdapter.ProviderViewHolder> {
		private List<LazyResolveInfo> providers;

		public class ProviderViewHolder extends RecyclerView.ViewHolder {
			public ImageView icon;
			public TextView name;

			public ProviderViewHolder(View view) {
				super(view);

				icon = view.findViewById(R.id.icon);
				name = view.findViewById(R.id.name);
			}
		}

		public ShortcutProviderAdapter(List<LazyResolveInfo> providers) {
			this.providers = providers;
		}

		@Override
		public void onBindViewHolder(final ProviderViewHolder holder, int position) {
			LazyResolveInfo info = providers.get(position);

			holder.icon.setImageDrawable(info.getIcon());
			holder.name.setText(info.getLabel());

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the holder's position at click time rather than capturing the bound
					// position, so the entry reported matches the row as it is now.
					listener.onProviderSelected(providers.get(holder.getAdapterPosition()));
				}
			});
		}

		@Override
		public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view =	LayoutInflater.from(getContext()).inflate(R.layout.item, parent, false);
			return new ProviderViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return providers.size();
		}
	}

	private List<LazyResolveInfo> loadShortcutProviders() {
		List<LazyResolveInfo> providers = new ArrayList<LazyResolveInfo>();
		PackageManager pm = getContext().getPackageManager();
		Intent shortcutProvidersIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// Flags 0 applies no extra filtering; each matching activity becomes one entry, and an
		// empty result yields an empty grid.
		List<ResolveInfo> res = pm.queryIntentActivities(shortcutProvidersIntent, 0);

		for (ResolveInfo info : res) {
			providers.add((new LazyResolveInfo(info, pm)));
		}

		// Collator compares labels by the default locale's rules, so case and accents sort as a
		// reader expects rather than by raw character codes.
		Collections.sort(providers, new Comparator<LazyResolveInfo>() {
			private Collator collator = Collator.getInstance();

			@Override
			public int compare(LazyResolveInfo lhs, LazyResolveInfo rhs) {
				return collator.compare(lhs.getLabel(), rhs.getLabel());
			}
		});

		return providers;
	}

	@Override
	public void onDestroyView() {
		if (loadTask != null) {
			// cancel(false) does not interrupt a query already running, but AsyncTask then calls
			// onCancelled instead of onPostExecute, which would otherwise touch a view that no
			// longer exists.
			loadTask.cancel(false);
			loadTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started here, after onCreateView, because onPreExecute needs getView() to add the
		// spinner.
		loadTask = new LoadProvidersTask();
		loadTask.execute();
	}

	private class LoadProvidersTask extends AsyncTask<Void, Void, List<LazyResolveInfo>> {
		private ProgressBar progressBar;

		@Override
		protected List<LazyResolveInfo> doInBackground(Void... params) {
			// Runs on a background thread, keeping the package query and sort off the UI thread.
			return loadShortcutProviders();
		}

		@Override
		protected void onPostExecute(List<LazyResolveInfo> result) {
			((FrameLayout)getView()).removeView(progressBar);
			ShortcutProviderAdapter adapter = new ShortcutProviderAdapter(result);
			recyclerView.setAdapter(adapter);
			// Marks the load as finished, so onDestroyView has nothing to cancel.
			loadTask = null;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the load; the root view is cast to FrameLayout, so
			// the inflated layout's root must be one.
			progressBar = new ProgressBar(getContext());
			progressBar.setIndeterminate(true);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
			 FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER;
			((FrameLayout)getView()).addView(progressBar, lp);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The listener is the parent fragment, so a parent that does not implement the
			// interface fails here, at attach time, rather than on the first tap.
			listener = (OnShortcutProviderSelectedListener)getParentFragment();
		} catch (ClassCastException e) {
        	throw new ClassCastException(getParentFragment().toString()
			 + " must implement OnShortcutProviderSelectedListener");
    	}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shortcut_providers, container, false);
		recyclerView = view.findViewById(R.id.recycler_view_shortcut_providers);

		// Tells RecyclerView that adapter changes never alter its own size, so it can skip a full
		// relayout when the adapter is set.
		recyclerView.setHasFixedSize(true);
		AutoFitGridLayoutManager layoutManager = new AutoFitGridLayoutManager(
		 getContext(), getResources().getDimensionPixelSize(R.dimen.item_width));
		recyclerView.setLayoutManager(layoutManager);

		// the adapter is set once the providers are loaded
		recyclerView.setAdapter(null);

		return view;
	}

	/**
	 * This interface must be implemented
	 * by the parent fragment.
	 */
	public interface OnShortcutProviderSelectedListener {
		/**
		 * This method is called when a shortcut provider is selected.
		 */
		public void onProviderSelected(LazyResolveInfo providerInfo);
	}
}
