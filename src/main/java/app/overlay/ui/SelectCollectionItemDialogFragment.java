package app.overlay.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravovia.free.R;

import java.util.ArrayList;

import app.model.AppItem;
import app.model.ComponentRef;
import app.model.LabeledItem;
import app.model.LazyAppInfo;
import app.model.LazyResolveInfo;
import app.model.ShortcutItem;

/**
 * It allows to select the item to add to a collection.
 * It displays two tabs:
 * 1. Apps tab, it displays a list of the installed apps.
 * 2. Shortcuts tab, it displays a list of applications
 * installed on the device that can create shortcuts.
 */
public class SelectCollectionItemDialogFragment extends DialogFragment implements
 LaunchablesFragment.OnLaunchableSelectedListener,
 ShortcutProviderFragment.OnShortcutProviderSelectedListener
{
	/**
	 * The host activity, set in onAttach. Both the apps tab and the shortcuts tab report the
	 * chosen item through it.
	 */
	private SelectCollectionItemDialogListener listener;

	/**
     * Create a new instance of SelectCollectionItemDialogFragment, providing
     * the position of the item and the launchables to exclude.
     */
    public static SelectCollectionItemDialogFragment newInstance(int gridPosition, int itemPosition,
     ArrayList<ComponentRef> launchablesToExclude) {
    	// Positions and the exclusion list go into the arguments so they survive re-creation. They
    	// are handed back unchanged with the selected item.
    	SelectCollectionItemDialogFragment frag = new SelectCollectionItemDialogFragment();

        Bundle args = new Bundle();
        args.putInt("GridPosition", gridPosition);
        args.putInt("ItemPosition", itemPosition);
        args.putParcelableArrayList("LaunchablesToExclude", launchablesToExclude);

        frag.setArguments(args);
        return frag;
    }

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// No title, so the tab strip sits at the top. The feature is requested here, before the
		// dialog's content is set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

    /**
     * This method is called by ShortcutProviderFragment
     * whenever the user selects a shortcut provider.
     */
    @Override
	public void onProviderSelected(LazyResolveInfo providerInfo) {
		Intent providerIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		ActivityInfo activityInfo = providerInfo.info.activityInfo;
		ComponentName provider = new ComponentName(activityInfo.applicationInfo.packageName,
		 activityInfo.name);
		providerIntent.setComponent(provider);
		// Request code 1 must match the check in onActivityResult. It is started from this
		// fragment, so the result comes back here.
		startActivityForResult(providerIntent, 1);
	}

	/**
     * This method is called by LaunchablesFragment
     * whenever the user selects an app.
     */
	@Override
	public void onLaunchableSelected(LazyAppInfo launchableInfo) {
		ResolveInfo info = launchableInfo.info;
		AppItem app = new AppItem(info.activityInfo.applicationInfo.packageName,
		 info.activityInfo.name, info, launchableInfo.packageManager);

		int gridPosition = getArguments().getInt("GridPosition");
		int itemPosition = getArguments().getInt("ItemPosition");
		// The host is notified before dismiss().
		listener.onItemSelected(app, gridPosition, itemPosition);
		dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, including a cancel, is ignored and the dialog stays open.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// result of the shortcut provider
			if (data == null)
				return;

			Bundle extras = data.getExtras();
			if (extras == null)
				return;

			Intent intent = extras.getParcelable(Intent.EXTRA_SHORTCUT_INTENT);
			String label = extras.getString(Intent.EXTRA_SHORTCUT_NAME);
			Intent.ShortcutIconResource iconRes =
			 extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			Bitmap icon = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON);

			// A shortcut needs an intent, a name and at least one icon form. Otherwise it is
			// dropped without a message and the dialog stays open.
			if (intent == null || label == null || (iconRes == null && icon == null))
				return;

			ShortcutItem shortcutItem;

			String iconResName = null;
			String iconResPackage = null;
			Resources iconResources = null;
			Resources customIconResources = null;

			// If both a resource icon and a bitmap are present, both are kept.
			if (iconRes != null) {
				// resources of the package that holds the icon resource
				iconResName = iconRes.resourceName;
				iconResPackage = iconRes.packageName;

				try {
					iconResources =
					 getContext().getPackageManager().getResourcesForApplication(iconRes.packageName);
				} catch (PackageManager.NameNotFoundException e) {
					// If the package that holds the icon is not installed, the whole shortcut is
					// discarded.
					return;
				}
			}

			// own resources are passed along with a bitmap icon
			if (icon != null)
				customIconResources = getResources();

			shortcutItem = new ShortcutItem(label, intent,
			 iconResName, iconResPackage, icon, iconResources, customIconResources);

			int gridPosition = getArguments().getInt("GridPosition");
			int itemPosition = getArguments().getInt("ItemPosition");
			listener.onItemSelected(shortcutItem, gridPosition, itemPosition);
			dismiss();
		}
	}

	/**
	 * A simple pager adapter that represents
	 * apps and shortcut providers fragments.
	 */
	private class CollectionPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Launchables to exclude. Only the apps tab receives them.
		 */
		private ArrayList<ComponentRef> items;

		public CollectionPagerAdapter(FragmentManager fm, ArrayList<ComponentRef> items) {
			super(fm);
			this.items = items;
		}

		@Override
        public int getCount() {
			// Always two pages: 0 is apps, any other is shortcuts. getPageTitle and getItem must
			// agree on this.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			if (position == 0)
				title = getString(R.string.apps);
			else
				title = getString(R.string.shortcuts);
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0)
				return LaunchablesFragment.newInstance(items);
			else
				return new ShortcutProviderFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_select_collection_item, container, false);

		ViewPager pager = view.findViewById(R.id.pager);

		TabLayout tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);

		ArrayList<ComponentRef> launchables = getArguments().getParcelableArrayList("LaunchablesToExclude");

		// The child fragment manager makes the tab fragments children of this dialog.
		// ShortcutProviderFragment takes its listener from getParentFragment(), so this must stay.
		CollectionPagerAdapter pagerAdapter = new CollectionPagerAdapter(getChildFragmentManager(),
		 launchables);
		pager.setAdapter(pagerAdapter);

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			listener = (SelectCollectionItemDialogListener)context;
		} catch (ClassCastException e) {
        	throw new ClassCastException(context.toString()
				+ " must implement SelectCollectionItemDialogListener");
    	}
	}

	/**
	 * This interface must be implemented
	 * by activities that use it.
	 */
    public interface SelectCollectionItemDialogListener {
        /**
         * This method is called when an item is selected.
         */
        public void onItemSelected(LabeledItem item, int gridPosition, int itemPosition);
    }
}
