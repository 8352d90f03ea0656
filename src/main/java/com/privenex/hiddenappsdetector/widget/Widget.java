/*
 * A floating overlay widget kept as one shared instance, built on a WidgetOverlayBase and an
 * Overlayor. show() builds a pinned image view and the widget view, hands both to a new Overlayor
 * at the saved position, and registers a preferences listener; hide() undoes this, removing the
 * listener first. Both post their work to a main-thread handler and check mIsShowing inside the
 * posted task, so repeated calls do nothing. Preference changes arrive through PrefsListener,
 * which reposts them to the main thread for onPrefChanged to update the panel, color or
 * transparency. All three listener classes hold only a weak reference to the Widget.
 */
package com.privenex.hiddenappsdetector.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.logic.AppAccessibilityService;
import com.privenex.hiddenappsdetector.permission.PermissionManager;
import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.ui.components.overlayor.Overlayor;
import com.privenex.taflib.ui.components.overlayor.WidgetOverlayBase;

import java.lang.ref.WeakReference;

public class Widget extends WidgetOverlayBase {

    /**
     * Volatile because isShowing() may read it from any thread, while it is written only inside
     * tasks posted to the main thread.
     */
    private volatile boolean mIsShowing = false;
    private static String TAG = "Widget";
    private WidgetView mWidget;
    private ImageView mRightPinnedView;
    private PinnedViewTouchListener mPinnedViewTouchListener;
    private OverlayorListener mOverlayorListener;
    private Handler mUiHandler;
    private static Widget sInstance;
    private PrefsListener mPrefsListener;

    public Widget(Context context) {
        super(context);
        init();
    }

    /**
     * Creates the instance on first call, using the accessibility service as context when it is
     * available and the application context otherwise.
     */
    public static Widget i(){
        if(sInstance == null){

            Context context = AppAccessibilityService.i();

            if(context == null)
                context = App.getContext();

            sInstance = new Widget(context);
        }
        return sInstance;
    }


    private void init(){
        // Bound to the main looper, so every task posted through it runs on the UI thread
        // whichever thread posts it.
        mUiHandler = new Handler(Looper.getMainLooper());
        mIsShowing = false;
        // The listeners are created once here and reused across each show/hide cycle.
        mPinnedViewTouchListener = new PinnedViewTouchListener(this);
        mOverlayorListener = new OverlayorListener(this);
        mPrefsListener = new PrefsListener(this);
    }

    @Override
    public void hide()
    {
        // to make sure that we're running on the main thread
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                if( mIsShowing == false)
                    return;

                // Removes the preferences listener before the views are dropped, so no new
                // preference callback is routed to this widget.
                App.settings().removePrefsListener(mPrefsListener);
                mOverlayor.hide();
                mOverlayor.release();
                Widget.this.release();
                // Cleared so the next show() builds fresh views instead of reusing released ones.
                mWidget = null;
                mRightPinnedView = null;

                mIsShowing = false;

            }
        });
    }


    /**
     * Runs on the main thread, posted by PrefsListener. The two panel keys rebuild the panel, the
     * color key reapplies the background, and the two transparency keys recompute alpha; any other
     * key is ignored.
     */
    protected void onPrefChanged(String key) {
        if (key.equals(SettingsHelper.KEY_PREF_SHOW_APP_INFO_PAGE)) {
            mWidget.updatePanel();
        } else if (key.equals(SettingsHelper.KEY_PREF_SHOW_CLOSE_BUTTON)) {
            mWidget.updatePanel();
        }
        else if( key.equals(SettingsHelper.KEY_PREF_WIDGET_BACKGROUND_COLOR)) {
            mWidget.setBackgroundColor(App.settings().getWidgetBackgroundColor());
        }
        else if( key.equals(SettingsHelper.KEY_PREF_PINNED_WIDGET_TRANSPARENCY)) {
            updatePinnedWidgetAlpha();
        }
        else if( key.equals(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY)) {
            updateWidgetAlpha(App.settings().getWidgetTransparency());
        }
    }



    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public void pinOnUi(){
        // Posted so that pin() runs on the main thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }

    void setupPinnedViews() {
        float pinnedAlpha = getPinnedViewAlpha(false);

        mRightPinnedView = new ImageView(getContext());
        mRightPinnedView.setImageResource(R.drawable.ic_widget_right_pinned);
        ViewHelper.setViewAlpha(mRightPinnedView, pinnedAlpha);

    }

    void setupWidgetView()
    {
        mWidget = new WidgetView(getContext(), this);
        mWidget.setup();
        mWidget.setBackgroundColor(App.settings().getWidgetBackgroundColor());
        super.setupWidgetView(mWidget);
    }

    @Override
    public void show() {
        // Returns before posting anything when overlay permission is missing, so mIsShowing stays
        // false.
        if (!PermissionManager.hasOverlayPermission()) {
            return;
        }

        // to make sure that we're running on the main thread
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIsShowing)
                    return;

                // The views must exist before the Overlayor receives them, and updateWidgetAlpha
                // needs mWidget to be set.
                setupPinnedViews();
                setupWidgetView();

                updateWidgetAlpha(App.settings().getWidgetTransparency());

                mOverlayor = new Overlayor(getContext());
                mOverlayor.enableCancelClickOnMove(true);

                mOverlayor.setContentView(mWidget.getView());
                mOverlayor.setDragHandles(mWidget.getDragHandles());
                mOverlayor.setRightPinnedView(mRightPinnedView);
                mOverlayor.enableRightPinning(true);
                mOverlayor.setPinnedViewTouchListener(mPinnedViewTouchListener);

                mOverlayor.setLeftPinSensitivity(0.1f);
                mOverlayor.setRightPinSensitivity(0.1f);

                mOverlayor.addListener(mOverlayorListener);

                // Restores the position that OverlayorListener.onPreHide saved the last time the
                // overlay was hidden.
                Point pos = App.settings().getWidgetPos();
                mOverlayor.show(pos.x, pos.y);

                // Registered only after mWidget exists, because onPrefChanged dereferences it.
                App.settings().addPrefsListener(mPrefsListener);
                mIsShowing = true;
            }
        });
    }

    /**
     * Converts a transparency percentage into alpha and caps opacity at 70 percent. For example, a
     * setting of 20 gives 80, which is capped to 70, so alpha is 0.7; a setting of 50 gives 0.5.
     * While touched, the view is fully opaque.
     */
    private float getPinnedViewAlpha(boolean onTouch) {
        if(onTouch) {
            return 1;
        }

        int transparency = App.settings().getPinnedWidgetTransparency();
        transparency = 100 - transparency;
        // keep the pinned widget at most 70% opaque
        if( transparency >= 70 ) {
            transparency = 70;
        }

        return transparency/100f;

    }
    public void updatePinnedWidgetAlpha() {
        float pinnedAlpha = getPinnedViewAlpha(false);
        ViewHelper.setViewAlpha(mRightPinnedView, pinnedAlpha);
    }

    public void updateWidgetAlpha(float alpha){
        mWidget.updateAlpha(alpha);
    }
    /**
     * Converts a transparency percentage to alpha; for example, 25 gives 0.75 and 0 gives fully
     * opaque.
     */
    public void updateWidgetAlpha(int transparency){
        float alpha = 1 - (transparency/100f);
        mWidget.updateAlpha(alpha);
    }

    /**
     * Raises the pinned view to full opacity while a finger is down and restores the configured
     * alpha afterward.
     */
    static class PinnedViewTouchListener implements View.OnTouchListener {

        WeakReference<Widget> outerPtr;

        public PinnedViewTouchListener(Widget outerInstance){
            this.outerPtr = new WeakReference(outerInstance);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Widget outerInstance = outerPtr.get();
            if(outerInstance == null)
                return false;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ViewHelper.setViewAlpha(v, outerInstance.getPinnedViewAlpha(true));
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ViewHelper.setViewAlpha(v, outerInstance.getPinnedViewAlpha(false));
            }

            // Returns false so the event is not consumed and other touch handling on the view
            // still receives it.
            return false;
        }
    }


    /**
     * Saves the overlay's position just before it hides, so the next show() reopens it in the same
     * place.
     */
    private static class OverlayorListener extends Overlayor.OverlayorListener {
        WeakReference<Widget> outerPtr;
        public OverlayorListener(Widget outerInstance){
            this.outerPtr = new WeakReference(outerInstance);
        }
        @Override
        public void onPreHide() {

            Widget outerInstance = outerPtr.get();
            if(outerInstance == null)
                return;

            Point pos = outerInstance.mOverlayor.getPosition();
            App.settings().setWidgetPos(pos);
        }
    }

    /**
     * Reposts each change to mUiHandler, so onPrefChanged always runs on the main thread whichever
     * thread reports the change.
     */
    static class PrefsListener implements PrefBase.PrefsListener {

        WeakReference<Widget> outerPtr;

        public PrefsListener(Widget outerInstance){
            this.outerPtr = new WeakReference(outerInstance);
        }

        @Override
        public void onPrefChanged(String key) {

            Widget outerInstance = outerPtr.get();
            if(outerInstance == null)
                return;

            outerInstance.mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    outerInstance.onPrefChanged(key);
                }
            });
        }
    }



}
