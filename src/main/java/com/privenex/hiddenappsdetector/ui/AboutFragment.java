/*
 * Shows the About screen inside the wrapper activity: title, version, developer line and buttons
 * to rate the app, email the vendor, read legal notices and reset privacy consent. onCreate keeps
 * the activity as mContext and enables the options menu. onCreateView inflates the layout and
 * wires the buttons through initView, and onActivityCreated sets the action bar title. The
 * fragment needs its host to be an AppCompatActivity whose support action bar is already set, as
 * FragmentWrapperActivity does before loading it. The consent button restarts the app by posting a
 * sticky RestartAppEvent and finishing the activity.
 */
package com.privenex.hiddenappsdetector.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.ad.UMPManager;
import com.privenex.hiddenappsdetector.events.RestartAppEvent;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.hiddenappsdetector.pro.ProHelper;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.FeedbackHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.ui.windows.TafBaseDialog;
import com.privenex.taflib.ui.windows.WebDialog;

import org.greenrobot.eventbus.EventBus;

 public class AboutFragment extends Fragment {
    static public String TAG = AboutFragment.class.getSimpleName();

    /**
     * Host activity saved in onCreate; initView and every click handler use it, so it must be set
     * before onCreateView runs.
     */
    private Context mContext;

    /*==================================================================================
                                 LifeCycle
    ==================================================================================*/


    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(TAG, "onCreate");

        mContext = getActivity();

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        initView(view);




        return view;
    }

    /**
     * The cast requires an AppCompatActivity host, and the title call needs a support action bar
     * to have been set before this point.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set title
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.uiAbout_windowTitle));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item the host put in the menu, so the About screen shows no action or
        // overflow items.
        menu.clear();
    }

    /*==================================================================================
                                 Init
    ==================================================================================*/
    private void init() {
        // Without this, onCreateOptionsMenu is never called and the host's menu items would stay.
        setHasOptionsMenu(true);
    }

    /*==================================================================================
                                 UI
    ==================================================================================*/

    private void initView(View rootView) {
        TextView titleTv = rootView.findViewById(R.id.app_title);
        View rateBtn = rootView.findViewById(R.id.rate);
        View contactBtn = rootView.findViewById(R.id.contact_us);
        View legalNoticesBtn = rootView.findViewById(R.id.show_legal_notices);
        TextView versionTv = rootView.findViewById(R.id.tv_version);
        TextView developerTv = rootView.findViewById(R.id.developer);

        setupPrivacySetting(rootView);

        // Passed as the argument of the uiAbout_developedBy format string.
        String developerName = "EXAMPLE STUDIO";
        developerTv.setText(mContext.getResources().getString(R.string.uiAbout_developedBy, developerName));

        // Shows, for example, "v1.4" for version name 1.4.
        versionTv.setText("v"+ AppHelper.getVersionName(mContext));

        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MarketHelper.showProductPage(mContext);
            }
        });
        
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends to App.VENDOR_EMAIL with the pro or regular title from ProHelper,
                // depending on App.isPro().
                FeedbackHelper.showSendEmailView(mContext, App.VENDOR_EMAIL, ProHelper.getAppTitle(mContext));
            }
        });

        legalNoticesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLegalNotices();
            }
        });
    }



    private void setupPrivacySetting(View rootView){
        View gdprBtn = rootView.findViewById(R.id.gdpr);

        // The button stays visible only when all three hold: not pro, UMP not ignored in settings,
        // and consent required or already obtained; in any other case it is hidden.
        if(!App.isPro() && !SettingsHelper.i().getIgnoreUmp() &&
                UMPManager.isConsentRequiredOrObtained(mContext)) {

        }
        else {
            gdprBtn.setVisibility(View.GONE);
        }

        gdprBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMPManager.reset(mContext);
                // Sticky, so a subscriber that registers after this activity finishes still
                // receives the restart request.
                EventBus.getDefault().postSticky(new RestartAppEvent());
                getActivity().finish();


            }
        });

    }


    private void showLegalNotices(){
        String title = ResHelper.getResString(mContext, R.string.perm_msg_privacy_policy);
        TafBaseDialog dialog = new WebDialog(mContext, title ,"privacy.html",
                WebDialog.SRC_TYPE_ASSET);

        // The dialog needs the activity's fragment manager; once the fragment is detached, nothing
        // is shown.
        if(getActivity() != null) {
            dialog.show(getActivity().getSupportFragmentManager());
        }
    }


}
