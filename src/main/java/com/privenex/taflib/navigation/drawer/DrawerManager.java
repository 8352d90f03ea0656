/*
 * Runs a navigation drawer for one activity. Items go into a copy-on-write list, and setup builds
 * a DrawerAdapter over that same list, adds a click listener and creates an ActionBarDrawerToggle.
 * On a click, DrawerListeners are told first, then setSelectedItem swaps the content fragment,
 * checks the row and refreshes the toolbar, and then the drawer closes. The activity is held
 * weakly, and each method that needs it returns early once it is gone. Layout ids must be set
 * before setup, and setup must run before the selection and toggle methods.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DrawerManager {

    /**
     * A weak reference keeps the manager from holding the activity alive, so every use checks for
     * null first.
     */
    private WeakReference<AppCompatActivity> mActivityPtr;
    private int mEntryItemLayoutId;
    private int mSectionItemLayoutId;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    List<DrawerItem> mDrawerDataList;
    private DrawerAdapter mDrawerAdapter;
    private String mAppTitle;
    private Context mContext;
    private String mTitle;
    private ViewGroup mDrawerContainer;
    private FragmentProvider mFragmentProvider;
    private WeakArrayList<DrawerListener> mDrawerListeners;

    public DrawerManager(AppCompatActivity activity, int drawerContainerId, int drawerLayoutId) {
        mActivityPtr = new WeakReference<AppCompatActivity>(activity);
        // The application context is kept for resource lookups, so the activity is not retained
        // through this field.
        mContext = activity.getApplicationContext();
        mDrawerContainer = activity.findViewById(drawerContainerId);
        mDrawerLayout = activity.findViewById(drawerLayoutId);
        init();
    }

    private void init() {
        mDrawerListeners = new WeakArrayList<>();
        mFragmentProvider = null;
        AppCompatActivity activity = mActivityPtr.get();
        // The adapter built in setup wraps this same list object, so items should be added before
        // setup runs.
        mDrawerDataList = new CopyOnWriteArrayList<DrawerItem>();
        mAppTitle = "";
        // Looks up the list by the resource name "drawerList" through ResHelper, so the activity
        // layout needs a view with that id.
        mDrawerList = activity.findViewById(ResHelper.getViewId(mContext, "drawerList"));
    }

    /**
     * The order is listeners first, then selection (fragment swap, checked row and title), then
     * closing the drawer.
     */
    private void onDrawerItemClicked(int position) {
        AppCompatActivity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }

        notifyOnDrawerItemClickedListeners(position);

        setSelectedItem(position);

        mDrawerLayout.closeDrawer(mDrawerContainer);


    }

    private void refreshToolbar(AppCompatActivity activity) {
        // Shows mAppTitle as the toolbar title and asks for the options menu to be rebuilt;
        // getSupportActionBar must return a bar at this point.
        activity.getSupportActionBar().setTitle(mAppTitle);
        activity.invalidateOptionsMenu();
    }

    private void updateTitle(String title) {
        AppCompatActivity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }
        mTitle = title;
        refreshToolbar(activity);
    }

    public void addEntryItem(String title, int iconResId) {
        mDrawerDataList.add(new DrawerEntryItem(title, iconResId));
    }

    public void addListener(DrawerListener listener) {
        mDrawerListeners.addUnique(listener);
    }

    public void addSectionItem(String title) {
        mDrawerDataList.add(new DrawerSectionItem(title));
    }

    public void closeDrawer() {
        // Closes drawers on every edge, while openDrawer and isDrawerOpen act only on the start
        // edge.
        mDrawerLayout.closeDrawers();
    }

    public int getSelectedItem() {
        return mDrawerAdapter.getSelectedItem();
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    public void notifyOnDrawerItemClickedListeners(int position) {
        for (DrawerListener listener : mDrawerListeners) {
            listener.onDrawerItemClicked(position);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    public void onRestoreState() {
        // Brings the toggle indicator into line with the drawer's current open state, for use
        // after state is restored.
        mDrawerToggle.syncState();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void release() {
        // Clears only the fragment provider; the listeners and views are left in place.
        mFragmentProvider = null;
    }

    public void removeListener(DrawerListener listener) {
        mDrawerListeners.remove(listener);
    }

    public void setAppTitle(String title) {
        mAppTitle = title;
    }

    public void setEntryItemLayout(int id) {
        mEntryItemLayoutId = id;
    }

    public void setFragmentProvider(FragmentProvider listener) {
        mFragmentProvider = listener;
    }

    public void setSectionItemLayout(int id) {
        mSectionItemLayoutId = id;
    }

    /**
     * Selects a row without notifying listeners or closing the drawer. For example, position 2
     * swaps in the provider's fragment 2 at "content_frame", checks row 2 and scrolls to it,
     * records 2 in the adapter and takes the title from item 2. The position must be a valid index
     * into mDrawerDataList.
     */
    public void setSelectedItem(int position) {
        AppCompatActivity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }

        // Without a provider, only the list state and the title change, and the content frame
        // keeps its current fragment.
        if (mFragmentProvider != null) {
            Fragment frag = mFragmentProvider.getFragment(position);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(ResHelper.getViewId(mContext, "content_frame"), frag).commit();
        }

        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        mDrawerAdapter.setSelectedItem(position);

        updateTitle(mDrawerDataList.get(position).getTitle());
    }

    public void setup() {
        AppCompatActivity activity = mActivityPtr.get();
        if (activity == null) {
            return;
        }

        mDrawerAdapter = new DrawerAdapter(activity, mEntryItemLayoutId, mSectionItemLayoutId, mDrawerDataList);
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));

        // The two zero arguments supply no string resources for the open and close descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                AppCompatActivity activity = mActivityPtr.get();
                if (activity == null) {
                    return;
                }
                // Each drawer transition rebuilds the options menu and resyncs the indicator, so
                // the menu can reflect whether the drawer is open.
                activity.supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AppCompatActivity activity = mActivityPtr.get();
                if (activity == null) {
                    return;
                }
                activity.supportInvalidateOptionsMenu();
                mDrawerToggle.syncState();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    public static interface DrawerListener {
        public void onDrawerItemClicked(int position);
    }

    public static interface FragmentProvider {
        Fragment getFragment(int position);
    }

    /**
     * A static class with a weak reference, so the ListView's click listener does not keep the
     * manager alive; clicks are dropped once the manager is gone.
     */
    private static class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<DrawerManager> outerPtr;

        public DrawerItemClickListener(DrawerManager outer) {
            outerPtr = new WeakReference<DrawerManager>(outer);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DrawerManager outer = outerPtr.get();

            if (outer == null) {
                return;
            }

            outer.onDrawerItemClicked(position);
        }
    }
}
