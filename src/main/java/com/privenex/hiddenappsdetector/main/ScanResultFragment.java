/*
 * Shows the outcome of a scan. initView finds the header and list views, makes the header fade as
 * the app bar collapses, and calls refresh. refresh fills IssuesAdapter through loadIssues on the
 * main thread: one ThreatAppEntry per package from ScanResultActivity.getHiddenApps, a headline
 * and icon chosen by the count, and an AdEntry at the end when the ad manager returns one. A
 * background HandlerThread is started in onCreate and stopped in onDestroy. refresh posts a round
 * trip through that thread, which ends in a UI availability check.
 */
package com.privenex.hiddenappsdetector.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.ad.AdManager;
import com.privenex.hiddenappsdetector.ad.AdResource;
import com.privenex.hiddenappsdetector.model.AdEntry;
import com.privenex.hiddenappsdetector.model.IssueEntry;
import com.privenex.hiddenappsdetector.model.ThreatAppEntry;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ScanResultFragment extends Fragment  implements BasePrefsHelper.PrefsListener {
    public static String TAG = ScanResultFragment.class.getSimpleName();
    Context mContext;
    protected Handler mUiHandler;
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    View mMainLayout;
    View mHeaderLayout;
    ImageView mProtectionIconView;
    View mGoBack;
    TextView mResultDescriptionView;
    TextView mResultMsgView;
    protected RecyclerView mIssuesListView;
    protected IssuesAdapter mIssuesAdapter;


    List<View> mBgTintViews;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mContext = getActivity();
        mUiHandler = new Handler();
        // This must start before onCreateView, because initView calls refresh, which posts to
        // mAsyncHandler.
        startBackgroundThread();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu(true) routes the menu here, and clearing it removes every item, so
        // this screen shows no menu actions.
        menu.clear();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_scan_result, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        stopBackgroundThread();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter so the RecyclerView stops referencing it once the fragment's view
        // is gone.
        mIssuesListView.setAdapter(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onPrefChanged(String key) {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
    }

    protected void initView(View view) {
        mMainLayout = view.findViewById(R.id.main_layout);
        mHeaderLayout = view.findViewById(R.id.header_layout);
        mProtectionIconView = view.findViewById(R.id.protection_icon);
        mResultDescriptionView = view.findViewById(R.id.result_description);
        mResultMsgView = view.findViewById(R.id.result_msg);
        mIssuesListView = view.findViewById(R.id.issues_list);

        AppBarLayout appBarLayout = view.findViewById(R.id.appbarLayout);
        mBgTintViews = new ArrayList<>();
        mBgTintViews.add(appBarLayout);


        // The adapter starts empty and receives its data from loadIssues during refresh.
        mIssuesAdapter = new IssuesAdapter(getActivity());
        mIssuesListView.setAdapter(mIssuesAdapter);
        mIssuesListView.setLayoutManager(new LinearLayoutManager(mContext));


           // Converts 5 dp to pixels for the screen density, for example 15 px at density 3.
           appBarLayout.setElevation(DisplayHelper.dpToPx(mContext, 5));

           appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The offset is 0 when fully expanded and minus the total scroll range when
                // collapsed. For example, a range of 200 and an offset of -50 give 0.25, so the
                // header alpha becomes 0.75.
                float offsetPercent = (float) Math.abs(offset) / (float) appBarLayout.getTotalScrollRange();
                mHeaderLayout.setAlpha(1f - offsetPercent);
            }
        });

        mGoBack = view.findViewById(R.id.goback);
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through the host activity, the same as the toolbar arrow.
                getActivity().onBackPressed();
            }
        });

        // Called last because loadIssues needs mGoBack and the adapter, which are set up above.
        refresh();
    }

    void refresh(){

        // loadIssues runs synchronously on the main thread. The posts below only pass through the
        // background thread and back to the main thread, where they check isUiAvailable.
        loadIssues();

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        if (!isUiAvailable()) return;
                    }
                });
            }
        });

    }


    private void loadIssues(){



        List<IssueEntry> items = new ArrayList<>();

        // Assumes the host activity is ScanResultActivity, the only activity that loads this
        // fragment.
        List<String> apps = ((ScanResultActivity)getActivity()).getHiddenApps();

        for(String app:apps) {
            items.add(new ThreatAppEntry(mContext, app));
        }

        mIssuesAdapter.setData(items);

        if (items.size() > 0){
            // One app gives the singular string. Two or more use the plural string formatted with
            // the count; for example, 3 apps fill state_issues_found with 3.
            String msg = (items.size() > 1)?
                    mContext.getResources().getString(R.string.state_issues_found, items.size()):
                    mContext.getResources().getString(R.string.state_issue_found);
            mResultDescriptionView.setText(msg);
            mProtectionIconView.setImageResource(R.drawable.ic_state_danger);

            mResultMsgView.setVisibility(View.GONE);
            // INVISIBLE hides the back link but keeps its space in the layout, unlike GONE.
            mGoBack.setVisibility(View.INVISIBLE);
        }
        else {
            mResultDescriptionView.setText(mContext.getResources().getString(R.string.state_no_issues));
            mProtectionIconView.setImageResource(R.drawable.ic_state_protected);

            // This branch leaves mGoBack's visibility unchanged, so it keeps whatever the layout
            // gives it.
            mResultMsgView.setVisibility(View.VISIBLE);
        }


        AdManager adManager = App.getAdManager();
        if (adManager!=null) {
            AdResource adResource = adManager.requestAd();

            if (adResource!=null) {
                // The ad is added after the headline is set, so it is not counted as an issue.
                // Because the list is changed through getData, notifyDataSetChanged is needed so
                // the list rebinds it.
                mIssuesAdapter.getData().add(new AdEntry(mContext, adResource));
                mIssuesAdapter.notifyDataSetChanged();
            }
        }

    }

    // UI thread
    boolean isUiAvailable(){
        Activity activity = getActivity();
        // Same test as in ScanFragment: the fragment is still added to a live, non-finishing
        // activity.
        return !(activity == null || activity.isFinishing() || isDetached() || isRemoving() || !isAdded());
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }


    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // quitSafely runs messages already due, such as a pending refresh round trip,
                // before the looper stops.
                mThread.quitSafely();
                mThread = null;
            }

            if (mAsyncHandler != null)
                mAsyncHandler = null;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

}
