/*
 * Shows a floating hotspot window through the WindowManager in one of two modes. In display mode a
 * transparent clickable view, sized and placed from the stored geometry, reports touch down, touch
 * up and click to listeners. In edit mode a full-screen window hosts a RectSelectorView; a tap
 * that starts and ends outside the selected rect reports the selector's position and size, then
 * closes the overlay. start stores the geometry and mode and posts show; show builds the window
 * params and adds the view, and a one-shot layout callback then runs onViewLoaded to size the
 * child for that mode.
 */
package com.privenex.taflib.ui.components.hotspot;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.R;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Dimension;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

public class HotspotOverlay extends RelativeLayout {
    public static String TAG = "HotspotOverlay";
    public static int MODE_DISPLAY = 0;
    public static int MODE_EDIT = 1;

    private WindowManager mWinManager;
    protected Context mContext;
    private RectSelectorView mRectSelector;
    private View mHotspot;
    private Handler mUiHandler;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    /**
     * Listeners are added with addUnique, so registering the same listener twice still notifies it
     * once per event.
     */
    protected WeakArrayList<HotspotListener> mListeners;
    /**
     * Set only by show after addView and cleared by hide after removeView. It stops a second
     * addView and keeps updateViewLayout from running while the view is not attached.
     */
    private boolean mIsVisible = false;

    private boolean mIsAreaPointerMoving = false;
    private int mMode;
    /**
     * Written by start and read later by show and onViewLoaded, which run after the post to the UI
     * thread.
     */
    private Dimension mHotspotSize;
    private Point mHotspotPosition;
    private boolean mIsStarted = false;

    public HotspotOverlay(Context context) {
        super(context);
        mContext = context;

        mUiHandler = new Handler();
        initWinManager();
        initView();

        mListeners = new WeakArrayList<>();
    }

    /**
     * Wraps the selector's position in a new Point, so listeners receive their own object.
     */
    private Point getHotspotPosition() {
        return new Point(mRectSelector.getPosition());
    }

    /**
     * Gives the hit-test rect for onTouchDown and onTouchUp. Edit mode uses the selector's
     * augmented rect. Display mode builds the rect from the hotspot's window location and its
     * current width and height.
     */
    private Rect getHotspotRect() {
        if (mMode == MODE_EDIT) {
            return mRectSelector.getAugmentedRect();
        } else {
            Point pos = ViewHelper.getLocationInWindow(mHotspot);
            int x = pos.x;
            int y = pos.y;
            return new Rect(x, y, x + mHotspot.getWidth(), y + mHotspot.getHeight());

        }

    }

    /**
     * Reads the size last set on the selector's layout params, initially 100x100 and later what
     * resizeView applied.
     */
    private Size getHotspotSize() {
        Size size = new Size();
        size.width = ((RelativeLayout.LayoutParams) mRectSelector.getLayoutParams()).width;
        size.height = ((RelativeLayout.LayoutParams) mRectSelector.getLayoutParams()).height;
        return size;
    }

    /**
     * Runs once after the first layout following addView. Only the view for the current mode is
     * made visible, and the other is set GONE, so it takes no space and gets no touches.
     */
    private void onViewLoaded() {

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onViewLoaded");

        if (mMode == MODE_DISPLAY) {

            if (Gtaf.isDebug())
                LogHelper.log("Hotspot visible");
            mHotspot.setVisibility(View.VISIBLE);
            mRectSelector.setVisibility(View.GONE);
            ViewHelper.resizeView(mHotspot, mHotspotSize.width, mHotspotSize.height);

        } else if (mMode == MODE_EDIT) {
            mRectSelector.setVisibility(View.VISIBLE);
            mHotspot.setVisibility(View.GONE);

            mRectSelector.setPosition(mHotspotPosition.x, mHotspotPosition.y);
            ViewHelper.resizeView(mRectSelector, mHotspotSize.width, mHotspotSize.height);
        }
    }

    private void onViewUnloaded() {
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "onViewUnloaded");
    }

    /**
     *
     * Listeners
     */
    public static class HotspotListener {
        public void onTouchDown() {
        }

        public void onTouchUp() {
        }

        public void onClick() {
        }

        public void onHotspotChanged(Point pos, Size size) {
        }
    }

    public void addListener(HotspotListener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(HotspotListener listener) {
        mListeners.remove(listener);
    }

    protected void notifyHotspotTouchDownListeners() {
        for (HotspotListener listener : mListeners)
            listener.onTouchDown();
    }

    protected void notifyHotspotTouchUpListeners() {
        for (HotspotListener listener : mListeners)
            listener.onTouchUp();
    }

    protected void notifyHotspotClickedListeners() {
        for (HotspotListener listener : mListeners)
            listener.onClick();
    }

    protected void notifyHotspotChangedListeners(Point pos, Size size) {
        for (HotspotListener listener : mListeners)
            listener.onHotspotChanged(pos, size);
    }

    /**
     * Called from the constructor and from reload. Both children start at 100x100 until
     * onViewLoaded resizes them. The stored position and size are recreated at the end, so a
     * reload resets them to zero until the next start.
     */
    void initView() {
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        mHotspot = new View(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        mHotspot.setBackgroundColor(Color.TRANSPARENT);

        mHotspot.setFocusable(true);
        mHotspot.setClickable(true);
        addView(mHotspot, params);

        mRectSelector = new RectSelectorView(mContext);
        params = new RelativeLayout.LayoutParams(100, 100);
        addView(mRectSelector, params);
        mRectSelector.setBgColor(ResHelper.getResColor(mContext, R.color.hotspot_bc));
        mRectSelector
                .setSelectorColor(ResHelper.getResColor(mContext, R.color.hotspot_selector_normalColor));
        mRectSelector.setSelectorActiveColor(
                ResHelper.getResColor(mContext, R.color.hotspot_selector_ActiveColor));

        mRectSelector.setup();

        mHotspot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyHotspotClickedListeners();
            }
        });

        mHotspot.setOnTouchListener(new OnTouchListener() {

            // Makes sure touch-up is only reported after this listener has seen a matching down.
            boolean isTouchDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouchDown = true;
                    Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    // Gives a 20 ms vibration on each press.
                    vibrator.vibrate(20);
                    notifyHotspotTouchDownListeners();

                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    if (isTouchDown) {
                        notifyHotspotTouchUpListeners();
                    }
                    isTouchDown = false;
                }

                // Returning false lets the view's own handling go on, so the click listener still
                // fires.
                return false;
            }
        });

        mHotspotPosition = new Point();
        mHotspotSize = new Dimension();
    }

    void initWinManager() {
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // From API 26 onwards other apps' windows must use TYPE_APPLICATION_OVERLAY; older
        // releases use TYPE_PHONE.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        // With top-left gravity, x and y are offsets from the screen's top-left corner.
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Pins the window to the orientation the screen has now. It returns early when not visible,
     * because updateViewLayout needs an attached view.
     */
    public void lockOrientation() {
        if (mIsVisible == false)
            return;

        int orientation = DisplayHelper.getScreenOrientation(mContext);
        mOverlayLayoutParams.screenOrientation = orientation;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    /**
     * mUiHandler is bound to the looper of the thread that built the overlay, so the lock runs
     * there.
     */
    public void lockOrientationOnUi() {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                lockOrientation();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onViewUnloaded();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a visible overlay, and the event is still passed on to super. Only edit mode
        // can get keys, since display mode is not focusable.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsVisible) {
            end();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     *
     *
     *
     * Hotspot logic
     *
     *
     */

    private boolean mIsDownTouched = false;

    /**
     * Arms only for presses outside the hotspot rect; presses inside belong to the selector or
     * hotspot.
     */
    void onTouchDown(int x, int y) {
        if (!getHotspotRect().contains(x, y)) {
            mIsDownTouched = true;
        }
    }

    /**
     * Commits only when both down and up fall outside the rect, then closes. The flag is cleared
     * on every up, so each gesture must arm again.
     */
    void onTouchUp(int x, int y) {
        if (mIsDownTouched) {
            if (!getHotspotRect().contains(x, y)) {

                notifyHotspotChangedListeners(getHotspotPosition(), getHotspotSize());
                end();
            }
        }
        mIsDownTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(x, y);

                break;

            case MotionEvent.ACTION_UP:

                onTouchUp(x, y);

                break;
        }

        return false;
    }

    /**
     * Builds a separate overlay from the given context; nothing is copied from this instance.
     */
    public HotspotOverlay newInstance(Context context) {
        HotspotOverlay overlay = new HotspotOverlay(context);
        return overlay;
    }

    /**
     * Replaces both children with fresh ones. Because initView runs again, stored position and
     * size are cleared too.
     */
    public void reload() {
        removeAllViews();
        initView();
    }

    public synchronized void end() {
        if (mIsVisible) {
            hide();
        }
    }

    /**
     * Removes the window and clears both the visible and started flags.
     */
    public synchronized void hide() {
        if (mIsVisible) {
            mWinManager.removeView(this);
            mIsVisible = false;
            mIsStarted = false;
        }
    }

    /**
     * Sets started before the window exists. The layout listener removes itself on first call, so
     * onViewLoaded runs once per show.
     */
    public synchronized void show() {
        if (mIsVisible)
            return;
        mIsStarted = true;

        final HotspotOverlay view = this;
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewHelper.removeOnGlobalLayoutListener(view, this);

                onViewLoaded();
            }
        });

        // The window takes the hotspot's size and position, clamped on screen. For example, height
        // 200, y 1800 and screen height 1920 give 2000 >= 1920, so y becomes 1720; a negative x or
        // y becomes 0.
        if (mMode == MODE_DISPLAY) {
            Size displaySize = DisplayHelper.getScreenSize(mContext);

            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY mHotspotPosition x:" + mHotspotPosition.x + " , y:"
                        + mHotspotPosition.y);
            mOverlayLayoutParams.width = mHotspotSize.width;
            mOverlayLayoutParams.height = mHotspotSize.height;
            mOverlayLayoutParams.x = mHotspotPosition.x;
            mOverlayLayoutParams.y = mHotspotPosition.y;

            if (mOverlayLayoutParams.y < 0)
                mOverlayLayoutParams.y = 0;
            else if (mOverlayLayoutParams.y + mOverlayLayoutParams.height >= displaySize.height)
                mOverlayLayoutParams.y = displaySize.height - mOverlayLayoutParams.height;

            if (mOverlayLayoutParams.x < 0)
                mOverlayLayoutParams.x = 0;

            else if (mOverlayLayoutParams.x + mOverlayLayoutParams.width >= displaySize.width)
                mOverlayLayoutParams.x = displaySize.width - mOverlayLayoutParams.width;

            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY x:" + mOverlayLayoutParams.x + " , y:" + mOverlayLayoutParams.y);
            if (Gtaf.isDebug())
                LogHelper.log("MODE_DISPLAY w:" + mHotspotSize.width + " , w:" + mHotspotSize.height);

            // Not focusable and not touch-modal, so touches outside the small window go to
            // whatever lies below.
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        } else if (mMode == MODE_EDIT) {
            // Full screen at the origin, so event coordinates match the selector's coordinates.
            mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            mOverlayLayoutParams.x = 0;
            mOverlayLayoutParams.y = 0;

            // FLAG_NOT_FOCUSABLE is left out, so the window can take focus and receive the back
            // key.
            mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        mWinManager.addView(this, mOverlayLayoutParams);
        mIsVisible = true;
    }

    /**
     * Hands show to AppHelper.postOnUi, so it runs later rather than on the caller's stack.
     */
    public void showOnUi() {
        AppHelper.postOnUi(mContext, new Runnable() {

            @Override
            public void run() {
                show();
            }
        });
    }

    /**
     * Geometry is always updated. If the overlay is already showing, end removes the window first,
     * so the posted show adds it again with the new mode and params.
     */
    public synchronized void start(int mode, int x, int y, int width, int height) {

        mHotspotPosition.x = x;
        mHotspotPosition.y = y;
        mHotspotSize.width = width;
        mHotspotSize.height = height;
        if (!mIsVisible) {
            mMode = mode;
            showOnUi();
        } else {
            mMode = mode;
            end();
            showOnUi();
        }
    }

    /**
     * UNSPECIFIED hands orientation back to the system; like lockOrientation, it does nothing
     * while hidden.
     */
    public synchronized void unlockOrientation() {
        if (mIsVisible == false)
            return;

        mOverlayLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        mWinManager.updateViewLayout(this, mOverlayLayoutParams);
    }

    /**
     * Runs unlockOrientation on the handler's looper, the same one lockOrientationOnUi uses.
     */
    public void unlockOrientationOnUi() {
        mUiHandler.post(new Runnable() {

            @Override
            public void run() {
                unlockOrientation();
            }
        });
    }

}
