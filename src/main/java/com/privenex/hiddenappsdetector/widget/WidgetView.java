/*
 * Builds a floating widget panel: a large app-icon knob above a row holding a close button and an
 * app-info button, separated by a small spacer. setup must run before the other methods, because
 * it creates the Handler they post through, subscribes to ServerFlags preference changes, inflates
 * the container and builds the panel. When the active-app preference changes, the knob shows that
 * app's icon and the info button opens that app's info page. Settings decide which action buttons
 * are shown, and release unsubscribes from ServerFlags.
 */
package com.privenex.hiddenappsdetector.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.logic.AppService;
import com.privenex.hiddenappsdetector.logic.ServerFlags;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.components.overlayor.WidgetOverlayBase;
import com.privenex.taflib.ui.components.overlayor.WidgetViewBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WidgetView extends WidgetViewBase implements PrefBase.PrefsListener {

    private static String TAG = WidgetView.class.getSimpleName();

    /**
     * Created in setup with the no-argument constructor, so it is bound to the looper of the
     * thread that called setup; every later view change is posted through it.
     */
    private Handler mUiHandler;
    /**
     * Wrap-content size set in setup; createView copies it into LinearLayout params for each new
     * panel.
     */
    private ViewGroup.LayoutParams mPanelLayoutParams;

    /**
     * Package whose info page the info button opens; read at click time, so it always uses the
     * latest value.
     */
    String mActiveApp;

    /**
     * Refilled by every createHomePanel call, so it only holds views of the current panel.
     */
    private WeakArrayList<View> mDragHandles;


    /**
     * Stays null until setup inflates it; getView uses that null to decide whether to build
     * lazily.
     */
    ViewGroup mWidgetRoot;
    private ViewGroup mPanelContainer;

    LinearLayout mActionPanel;
    ImageView mAppIcon;
    ImageView mAppInfo;
    ImageView mCloseWidget;
    View mSpacer;

    public WidgetView(Context context, WidgetOverlayBase widget) {
        super(context, widget);
        init();
    }

    /**
     * Clearing the container before adding keeps a rebuild from stacking a second panel; the
     * button fields are reassigned to the new panel's views.
     */
    private void createView(){
        LogHelper.log(TAG, "createView");
        LinearLayout panel = createHomePanel();
        mPanelContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mPanelLayoutParams);
        mPanelContainer.addView(panel, params);
    }

    private void init(){
        mDragHandles = new WeakArrayList<>();

        // Own package by default, so the info button has a target before any active-app change
        // arrives.
        mActiveApp = mContext.getPackageName();
    }

    private void onServerStateChanged(String prefName){
        LogHelper.log(TAG, "onServerStateChanged "+prefName);

        // Other keys are ignored; the icon change is posted so the ImageView is touched on the
        // handler's thread.
        if (prefName.equals(ServerFlags.KEY_ACTIVE_APP)) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {

                    mActiveApp = ServerFlags.i().activeApp();
                    Drawable icon = PackageHelper.getAppIcon(mContext, mActiveApp);
                    mAppIcon.setImageDrawable(icon);

                }
            });
        }
    }

    private void showApp(){
        try {

            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity context;
            // with CLEAR_TASK the existing task is cleared before MainActivity starts.
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // A failed launch is only logged, so a knob tap never throws out of the click handler.
            LogHelper.logx(e);
        }
    }

    /**
     * Sizes: 55dp square knob, 23dp square action buttons, 5dp spacer, 3dp panel padding and a 2dp
     * gap above the button row.
     */
    protected LinearLayout createHomePanel() {
        LinearLayout content = new LinearLayout(getContext());


        int actionButtonSize = DisplayHelper.dpToPx(mContext, 23);

        int knobSize = DisplayHelper.dpToPx(mContext, 55);

        int spacerWidth = DisplayHelper.dpToPx(mContext, 5);


        // ctrl panel

        mActionPanel = new LinearLayout(getContext());

        content.setGravity(Gravity.CENTER);
        content.setOrientation(LinearLayout.VERTICAL);

        mActionPanel.setOrientation(LinearLayout.HORIZONTAL);

        // knob
        mAppIcon = (ImageView) getInflater().inflate(R.layout.widget_button, null);

        //action buttons
        mAppInfo = (ImageView) getInflater().inflate(R.layout.widget_button, null);
        mCloseWidget = (ImageView) getInflater().inflate(R.layout.widget_button, null);
        mSpacer = getInflater().inflate(R.layout.widget_button, null);


        mAppIcon.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_app_logo));
        mAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);


        // mutate gives each button its own drawable state, so pressing one button does not change
        // the other button's background.
        ViewHelper.setBackground(mAppInfo, ContextCompat.getDrawable(mContext, R.drawable.widget_btn_selector).mutate());
        int dimen  = DisplayHelper.dpToPx(mContext, 3);
        mAppInfo.setPadding(dimen,dimen,dimen,dimen);
        mAppInfo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mAppInfo.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_widget_app_info));

        ViewHelper.setBackground(mCloseWidget, ContextCompat.getDrawable(mContext, R.drawable.widget_btn_selector).mutate());
        dimen  = DisplayHelper.dpToPx(mContext, 3);
        mCloseWidget.setPadding(dimen,dimen,dimen,dimen);
        mCloseWidget.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mCloseWidget.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_widget_close));


        // Both the column and the knob count as drag handles, so a drag can start on either of
        // them.
        mDragHandles.clear();
        mDragHandles.addUnique(content);
        mDragHandles.addUnique(mAppIcon);


        // knob
        LinearLayout.LayoutParams knobParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        knobParams.width  = knobSize;
        knobParams.height = knobSize;

        // ctrl panel
        LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mActionPanel.setGravity(Gravity.CENTER);
        actionButtonParams.width  = actionButtonSize;
        actionButtonParams.height = actionButtonSize ;
        int padding = DisplayHelper.dpToPx(mContext, 3);
        mActionPanel.setPadding(padding,padding,padding,padding);



        ViewGroup.LayoutParams spacerParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        spacerParams.width  = spacerWidth;
        spacerParams.height  = spacerWidth;


        LinearLayout.LayoutParams actionPanelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        actionPanelParam.setMargins(0,DisplayHelper.dpToPx(mContext, 2),0,0);


        // Left-to-right order is close, spacer, info; updatePanel hides the spacer unless both
        // buttons are shown.
        mActionPanel.addView(mCloseWidget, actionButtonParams);
        mActionPanel.addView(mSpacer, spacerParams);
        mActionPanel.addView(mAppInfo, actionButtonParams);


        content.addView(mAppIcon, knobParams);
        content.addView(mActionPanel, actionPanelParam);

        mAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showApp();
            }
        });

        mAppInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.showAppInfoPage(mContext, mActiveApp);
            }
        });

        mCloseWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding goes through AppService rather than this view.
                AppService.hideWidget();
            }
        });


        return content;
    }






    /**
     * Copies into a new CopyOnWriteArrayList, so the caller gets its own list and iterating it
     * does not depend on later changes to mDragHandles.
     */
    @Override
    public List<View> getDragHandles() {
        List<View> list = new CopyOnWriteArrayList<>();
        for (View handle : mDragHandles) {
            list.add(handle);
        }
        return list;
    }

    LayoutInflater getInflater(){

        return (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds the panel only when setup has not run; once mWidgetRoot exists the current tree is
     * returned as is.
     */
    @Override
    public ViewGroup getView() {
        if (mWidgetRoot == null) {
            createView();
        }
        return mWidgetRoot;

    }

    @Override
    public void onPrefChanged(String key) {
        onServerStateChanged(key);
    }

    /**
     * Only unsubscribes from preference changes; the views and handler are left as they are.
     */
    @Override
    public void release() {
        LogHelper.log(TAG, "release");
        ServerFlags.i().removePrefsListener(this);
    }

    /**
     * The color is stored at once, while the drawing is posted to the UI handler.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                // The background is reset before each recolor, and the cast requires
                // widget_background to inflate to a GradientDrawable.
                mActionPanel.setBackgroundResource(R.drawable.widget_background);
                GradientDrawable gd = (GradientDrawable) mActionPanel.getBackground();
                gd.setColor(mBackgroundColor);

            }
        });
    }

    @Override
    public void setup() {

        // Must come before addPrefsListener, because preference callbacks post through this
        // handler.
        mUiHandler = new Handler();

        ServerFlags.i().addPrefsListener(this);

        mWidgetRoot = (ViewGroup) View.inflate(getContext(), R.layout.widget_container, null);
        mPanelContainer = mWidgetRoot.findViewById(R.id.root);

        mPanelLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        mPanelContainer.setPadding(0, 0, 0, 0);
        // The container starts fully transparent, and updatePanel then applies mAlpha.
        ViewHelper.setViewAlpha(mPanelContainer, 0);

        createView();

        updatePanel();

    }

    /**
     * The alpha is stored for updatePanel, and the same value is posted to each visible part.
     */
    @Override
    public void updateAlpha(float alpha) {
        mAlpha = alpha;

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {


                ViewHelper.setViewAlpha(mActionPanel, alpha);
                ViewHelper.setViewAlpha(mCloseWidget, alpha);
                ViewHelper.setViewAlpha(mAppIcon, alpha);
                ViewHelper.setViewAlpha(mAppInfo, alpha);


            }
        });
    }

    /**
     * Both options off hides the whole action row; exactly one on shows that button and hides the
     * spacer; both on shows both buttons and the spacer.
     */
    public void updatePanel(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                if(SettingsHelper.i().getShowCloseButton()){
                    mCloseWidget.setVisibility(View.VISIBLE);
                } else {
                    mCloseWidget.setVisibility(View.GONE);
                }

                if(SettingsHelper.i().getShowAppInfoPage()){
                    mAppInfo.setVisibility(View.VISIBLE);
                } else {
                    mAppInfo.setVisibility(View.GONE);
                }

                ViewHelper.setViewAlpha(mPanelContainer, mAlpha);
                if(!SettingsHelper.i().getShowCloseButton() && !SettingsHelper.i().getShowAppInfoPage()){
                    mActionPanel.setVisibility(View.GONE);
                } else {
                    mActionPanel.setVisibility(View.VISIBLE);

                    if(SettingsHelper.i().getShowCloseButton() && SettingsHelper.i().getShowAppInfoPage()){
                        mSpacer.setVisibility(View.VISIBLE);
                        mActionPanel.setVisibility(View.VISIBLE);
                    } else {
                        mSpacer.setVisibility(View.GONE);
                    }

                }
            }
        });
    }


}
