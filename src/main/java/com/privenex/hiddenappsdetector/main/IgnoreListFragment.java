/*
 * Screen that lists the stored ignored packages and lets the user add more from the installed user
 * apps. onCreate builds a single-thread executor, a handler and the dialog helpers; onCreateView
 * builds the list and add button; onActivityCreated calls loadApps, which reads IgnoredAppDB on
 * the executor, deletes records for packages that are no longer installed, and posts the remaining
 * names to the adapter on the UI thread. The add button opens a SelectableListDialog whose entries
 * come from InstalledAppsFactory; chosen apps are written on the executor and the list is then
 * reloaded. onStop shuts the executor down and onStart creates a new one, and tasks check
 * isShutdown before submitting.
 */
package com.privenex.hiddenappsdetector.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.AppEntity;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.hiddenappsdetector.shared.DividerItemDecoration;
import com.privenex.hiddenappsdetector.ui.listDialog.Entry;
import com.privenex.hiddenappsdetector.ui.listDialog.SelectableListDialog;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IgnoreListFragment extends Fragment {
    public static String TAG = "IgnoreListFragment";
    Context mContext;
    protected RecyclerView mAppsListView;
    protected IgnoreListAdapter mAppsAdapter;

    protected ItemSelectionListenerImp mItemSelectionListener;
    protected SelectableListDialog mInstalledAppsDialog;
    protected InstalledAppsFactory mInstalledAppsFactory;
    /**
     * Created on the thread running onCreate, the main thread, so posted runnables can touch
     * views.
     */
    protected Handler mUiHandler;
    View mAppsProgress;
    //==================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

        mContext = getActivity();
        mUiHandler = new Handler();

        // The executor has to exist before onCreateView, because initView hands it to the adapter.
        startBackgroundThread();

        // Both helpers copy mContext in their constructors, so they are built after it is set.
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);
    }
    //==================================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");

        // Runs after onCreateView, so the progress view and adapter already exist.
        loadApps();

    }
    //==================================================================================
    private void loadApps(){

            // Stays visible until the posted result hides it.
            mAppsProgress.setVisibility(View.VISIBLE);

            if (executor != null && !executor.isShutdown())
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Stops when the fragment is no longer attached by the time the task runs.
                        if (!isUiAvailable())
                            return;
                        List<AppEntity> list = IgnoredAppDB.getAll();
                        List<String> entries = new ArrayList<String>();

                        // Prunes as it reads: with three records of which one package is
                        // uninstalled, that record is deleted and two names are posted.
                        for (AppEntity item : list) {
                            if (!PackageHelper.isPackageInstalled(mContext, item.getPackage())) {
                                IgnoredAppDB.delete(item);
                                continue;
                            }

                            entries.add(item.getPackage());

                        }

                        // The adapter and views are only touched on the main thread.
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAppsAdapter.setData(entries);
                                mAppsProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                });
    }
    //==================================================================================
    @Override
    public void onStart() {
        super.onStart();

        // A shut-down executor cannot be restarted, so after onStop a fresh one replaces it here.
        startBackgroundThread();

    }
    //==================================================================================
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
    }
    //==================================================================================
    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    //==================================================================================
    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");

        mAppsProgress.setVisibility(View.GONE);

        // shutdown lets queued tasks finish but rejects new ones, which is why callers check
        // isShutdown before execute.
        stopBackgroundThread();

    }
    //==================================================================================
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
    }
    //==================================================================================
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }
    //==================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the remove item as handled here; any other item goes to default
        // handling.
        if (id == R.id.action_remove) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //==================================================================================
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first means only this fragment's menu items show.
        menu.clear();
        inflater.inflate(R.menu.menu_ignorelist, menu);
    }
    //==================================================================================
    private void startBackgroundThread() {
        try {
            executor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
    //==================================================================================
    private void stopBackgroundThread() {
        try {
            executor.shutdown();
        } catch (Exception e) {
            LogHelper.logx(TAG, e);
        }
    }
    //==================================================================================
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_whitelist, container, false);
        initView(rootView);
        return rootView;
    }

    ExecutorService executor;
    //==================================================================================
    protected void initView(View rootView) {
        mAppsProgress = rootView.findViewById(R.id.apps_progress);
        FloatingActionButton fab = rootView.findViewById(R.id.add);
        mAppsListView = rootView.findViewById(R.id.apps_list);

        // The adapter gets the executor current at this moment.
        mAppsAdapter = new IgnoreListAdapter(getActivity(),executor);
        mAppsListView.setAdapter(mAppsAdapter);
        // Tells the RecyclerView that its own size does not depend on the adapter's content.
        mAppsListView.setHasFixedSize(true);
        mAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectApp();
            }
        });

    }



    /**
     * Called on the executor thread from onItemsSelected; a null name is skipped, and the result
     * is true in every case.
     */
    protected boolean addApp(String app) {

        if (app != null) {
            final AppEntity appEntity = new AppEntity(app);
            IgnoredAppDB.add(appEntity);
        }
        return true;
    }
    //==================================================================================
    protected void selectApp() {

        // Reads the dialog theme from the activity's theme attribute.
        int theme = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);
        mInstalledAppsDialog = new SelectableListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(theme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);

        FragmentManager fragmentManager = getFragmentManager();
        // The dialog is shown only while isUiAvailable holds.
        if (isUiAvailable())
            mInstalledAppsDialog.show(fragmentManager, null);
    }

    //==================================================================================
    static class InstalledAppsFactory implements SelectableListDialog.EntryFactory {
        Context mContext;
        WeakReference<IgnoreListFragment> mOuterPtr;

        public InstalledAppsFactory(IgnoreListFragment outer) {
            this.mContext = outer.mContext;
            mOuterPtr = new WeakReference<IgnoreListFragment>(outer);

        }
        @Override
        public List<Entry> buildEntries() {
            final IgnoreListFragment outer = mOuterPtr.get();
            // Returns null, not an empty list, once the fragment is gone or detached.
            if (outer == null || !outer.isAdded())
                return null;

            List<Entry> entries = new ArrayList<Entry>();

            // The ignored package names are gathered first so they can be left out of the choices.
            List<AppEntity> ignoredApps = IgnoredAppDB.getAll();
            List<String> ignoredPackages = new ArrayList<String>();
            for (AppEntity appEntity : ignoredApps) {
                ignoredPackages.add(appEntity.getPackage());
            }


                List<String> packages = PackageHelper.getUserApps(mContext);
                for (int i = 0; i < packages.size(); ++i) {
                    String item = packages.get(i);

                    // Null names and already-ignored packages are skipped; contains scans the list
                    // once per installed package.
                    if (item == null || ignoredPackages.contains(item))
                        continue;
                    String appLabel = PackageHelper.getAppLabel(mContext, item);
                    // An empty label falls back to the package name so every entry has a title to
                    // show and sort on.
                    if (appLabel.isEmpty())
                        appLabel = item;


                    entries.add(new Entry(item, appLabel));

                }
                // Sorted by title with the locale-aware comparator below.
                Collections.sort(entries,ALPHA_COMPARATOR);


            return entries;
        }

    }

    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        // Collator.getInstance uses the default locale, so titles are ordered by that locale's
        // rules rather than by raw character codes.
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    //==================================================================================
    boolean isUiAvailable(){

        Activity activity = getActivity();
        // False if there is no activity, it is finishing, or the fragment is detached, being
        // removed or not added.
        if(activity==null || activity.isFinishing() || isDetached() || isRemoving() || !isAdded()){
            return false;
        }
        return true;
    }

    //==================================================================================
    static class ItemSelectionListenerImp implements SelectableListDialog.ItemSelectionListener {
        Context mContext;
        WeakReference<IgnoreListFragment> mOuterPtr;

        public ItemSelectionListenerImp(IgnoreListFragment outer) {
            mContext = outer.mContext;
            mOuterPtr = new WeakReference<IgnoreListFragment>(outer);

        }
        @Override
        public void onItemSelected(Entry item) {
            // A single selection is only logged, not stored.
            LogHelper.log("onItemSelected "+ item.getId());
        }

        @Override
        public void onItemsSelected(List<Entry> items) {
            LogHelper.log("onItemsSelected ");

            final IgnoreListFragment outer = mOuterPtr.get();
            if (outer == null || !outer.isAdded())
                return;
            // Nothing is stored once the executor is shut down.
            if (outer.executor != null && !outer.executor.isShutdown()) {
                outer.executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the task may run after the fragment has left.
                        if (!outer.isUiAvailable())
                            return;

                        for (Entry item : items) {
                            String id = item.getId();
                            // Each entry's id is stored as an ignored package.
                            outer.addApp(id);
                        }
                        // loadApps submits its read to the same single-thread executor, so that
                        // read runs after these writes and sees them.
                        outer.mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked once more because the post may run after the fragment is
                                // detached.
                                if (!outer.isUiAvailable())
                                    return;
                                outer.loadApps();
                            }
                        });
                    }
                });
            }

        }
    }
}
