/*
 * Shows a floating window above other apps through the system WindowManager and lets the user drag
 * it, dock it against the right screen edge and undock it again. show(x, y) adds the content view
 * as a window, and also the optional right-pinned view as a hidden window. At any moment
 * mCurrentView names the one that drag, move and position calls act on. Touch listeners turn raw
 * screen coordinates into the window's layout x and y, clamped to a cached raw screen size.
 * Dropping a view far enough past the right edge swaps in the pinned view, and tapping or dragging
 * that view away swaps back. Configure views, handles and flags before show; most listener
 * callbacks are posted to the main thread.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Overlayor {
    private static String TAG = "Overlayor";
    /**
     * Side codes for pin(int). Only PIN_RIGHT switches views; any other value just hides the
     * cancel overlay and resets the pinned flag and drag offsets.
     */
    private static int PIN_LEFT = 0;
    private static int PIN_RIGHT = 1;

    // Manager
    private WindowManager mWinManager;
    /**
     * Template params for both overlay windows; show() rewrites its flags, size and x/y each time
     * before adding the windows.
     */
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager.LayoutParams mHelperOverlayLayoutParams;

    // dragging
    private volatile boolean mIsDragging = false;

    // touching
    private DragOnTouchListener mDragOnTouchListener;
    /**
     * Installed on the pinned view; it decides whether a release should unpin and then forwards
     * every event to the drag listener.
     */
    private UnpinTouchListener mUnpinTouchListener;
    /**
     * Client callback given every touch event on the pinned view before drag handling; its return
     * value is ignored.
     */
    private View.OnTouchListener mPinnedViewTouchListener;

    // state
    private volatile boolean mIsVisible = false;
    /**
     * Set inside pin(PIN_RIGHT) before the deferred move, and cleared by unpin only after its
     * deferred move runs. moveTo's edge check reads this flag, so the order prevents a nested
     * re-pin.
     */
    private boolean mIsRightPinned;
    private WeakArrayList<OverlayorListener> mOverlayorListeners;

    // views
    protected Context mContext;
    /**
     * Main overlay view; show() throws if it is still null.
     */
    private ViewGroup mContentView;
    /**
     * Whichever of the two windows is currently visible, and the target of dragTo, moveTo and
     * getPosition. It is null before show and after hide.
     */
    private View mCurrentView;
    private View mRightPinnedView;

    // Input params
    boolean mEnableFocus;
    /**
     * When true, show() sizes the window MATCH_PARENT instead of WRAP_CONTENT.
     */
    private boolean mEnableFullscreen;
    private boolean mEnableRemoveOverlay;
    /**
     * Gates automatic pinning in dragTo when a drop overshoots the right edge.
     */
    private boolean mEnableRightPinning;
    /**
     * Copy-on-write list, so the loops in setup and unsetup iterate a snapshot even if
     * setDragHandles replaces the contents meanwhile.
     */
    private List<View> mDragHandles;
    /**
     * Created at init; hide() and pin() hide it if it is showing.
     */
    private CancelOverlay mRemoveOverlay;

    // System params
    float mLeftPinSensitivity;
    /**
     * Fraction of the current view's width that a drop must overshoot the right edge by. With 0.1
     * and a 200px wide view, the drop must overshoot by more than 20px.
     */
    float mRightPinSensitivity;
    /**
     * Cached screen size used for all clamping; only onScreenRotation refreshes it.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;

    /**
     * Offset from the window's top-left corner to the finger, taken on ACTION_DOWN. Example:
     * window at x=100, down at rawX=130 gives 30, so a move to rawX=200 puts lp.x at 170 instead
     * of jumping the corner under the finger.
     */
    private int mStartDraggingX;
    private int mStartDraggingY;
    private boolean mIsPinViewMoved;

    /**
     * Bound to the main looper, so posted notifications run on the UI thread after the notifying
     * call returns.
     */
    private Handler mUiHandler;

    /**
     * Builds all state up front; nothing is shown until setContentView and then show(x, y) are
     * called.
     */
    public Overlayor(Context context) {
        mContext = context;
        init();

        initWinManager();

    }

    private void init() {
        mIsVisible = false;
        mEnableRightPinning = false;
        mIsRightPinned = false;
        mOverlayorListeners = new WeakArrayList<>();
        mUnpinTouchListener = new UnpinTouchListener(this);
        mDragOnTouchListener = new DragOnTouchListener(this);

        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        mLeftPinSensitivity = 0.1f;
        mRightPinSensitivity = 0.1f;

        mIsPinViewMoved = false;

        // Input params
        mDragHandles = new CopyOnWriteArrayList<>();

        mEnableFullscreen = false;
        mEnableRemoveOverlay = false;
        mEnableFocus = false;

        mRemoveOverlay = new CancelOverlay(mContext);

        // Every notify method except the pre-hide one posts through this handler.
        mUiHandler = new Handler(Looper.getMainLooper());

    }

    public void addListener(OverlayorListener listener) {
        mOverlayorListeners.addUnique(listener);
    }

    // if screen will determine the position, then it will clamp it to its size
    public synchronized boolean clampPosition(Point pos) {
        boolean clamped = false;
        if (pos.y < 0) {
            pos.y = 0;
            clamped = true;
        } else if (pos.y + mCurrentView.getHeight() >= mScreenRawHeight) {
            pos.y = mScreenRawHeight - mCurrentView.getHeight();
            clamped = true;
        }

        if (pos.x < 0) {
            pos.x = 0;
            clamped = true;
        } else if (pos.x + mCurrentView.getWidth() >= mScreenRawWidth) {
            pos.x = mScreenRawWidth - mCurrentView.getWidth();
            clamped = true;
        }
        return clamped;
    }

     /*********************
        Public configuration API
     **********************/
     boolean mEnableCancelClickOnMove = false;

    /**
     * When enabled, a release more than about 1dp from its down point makes the drag listener
     * return true, so the handle consumes the event and child clicks don't fire.
     */
    public void enableCancelClickOnMove(boolean enable) {
        mEnableCancelClickOnMove = enable;

    }

    public void enableFocus(boolean enable) {
        mEnableFocus = enable;
    }

    public void enableRightPinning(boolean enable) {
        mEnableRightPinning = enable;
    }

    public void enableRemoveOverlay(boolean enable) {
        mEnableRemoveOverlay = enable;
    }

    public void enableFullscreen(boolean enable) {
        mEnableFullscreen = enable;
    }

    /**
     * Old handles lose their touch listener first so they stop dragging. New ones are wired at
     * once only while visible, otherwise show() wires them. Passing null leaves no handles.
     */
    public void setDragHandles(List<View> views) {
        unsetupDragHandles();
        mDragHandles.clear();
        if (views != null) {
            mDragHandles.addAll(views);
        }
        if (mIsVisible) {
            setupDragHandles();
        }
    }

    public void setLeftPinSensitivity(float si) {
        mLeftPinSensitivity = si;
    }

    public void setPinnedViewTouchListener(View.OnTouchListener listener) {
        mPinnedViewTouchListener = listener;
    }

    public void setRightPinSensitivity(float si) {
        mRightPinSensitivity = si;
    }

    /**
     * Needs a non-null view; the unpin listener is installed right away. show() adds this view as
     * a window only if it is set before showing. While visible, unpin() and setContentView()
     * dereference it without a null check.
     */
    public void setRightPinnedView(View view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);
        mRightPinnedView = view;
        mRightPinnedView.setOnTouchListener(mUnpinTouchListener);
    }

    /**
     * Pre-hide listeners run synchronously while the windows still exist; the windows are then
     * removed and the hide and post-hide callbacks are queued. If removal throws, the exception is
     * logged and mIsVisible stays true.
     */
    public synchronized void hide() {
        if (!mIsVisible) {
            return;
        }

        try {
            notifyOnPreHideListeners();

            if (mRemoveOverlay.isShowing())
                mRemoveOverlay.hide();

            if (mRightPinnedView != null)
                mWinManager.removeView(mRightPinnedView);
            mWinManager.removeView(mContentView);

            mCurrentView = null;
            notifyOnHideListeners();

            unsetupDragHandles();
            mIsVisible = false;
            notifyOnPostHideListeners();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY from API 26 upward (both upper branches are identical) and
     * TYPE_PHONE below. NOT_TOUCH_MODAL lets touches outside the window reach the windows behind
     * it. TOP|LEFT gravity makes x and y offsets from the screen's top-left, matching the raw
     * touch coordinates.
     */
    void initWinManager() {

        mOverlayLayoutParams = new WindowManager.LayoutParams();

        int type = WindowManager.LayoutParams.TYPE_PHONE;

        int version = Build.VERSION.SDK_INT;

        if (version>=Build.VERSION_CODES.Q) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else if (version>=Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else  {
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mOverlayLayoutParams.type = type;
        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // init WinManager
        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mHelperOverlayLayoutParams = new WindowManager.LayoutParams();
        mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);

    }

    public synchronized boolean isPinned() {
        return mIsRightPinned;
    }

    public synchronized boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Takes absolute coordinates by zeroing the drag offsets, and passes lastTouch=true, so x is
     * clamped and an overshoot may trigger pinning. Example: screen 1080 wide, view 120 wide,
     * moveTo(1080, y) while already pinned leaves x at 960.
     */
    public synchronized void moveTo(int x, int y) {
        if (!mIsVisible)
            return;
        mStartDraggingX = 0;
        mStartDraggingY = 0;
        dragTo(x, y, true);
    }

    /**
     * Each notify method posts one runnable that walks the listener list on the main thread.
     */
    public void notifyOnPositionChangedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onPositionChanged();
                }
            }
        });

    }

    public void notifyOnContentViewVisiblityListeners(boolean visible) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onContentViewVisibilityChange(visible);
                }
            }
        });

    }

    public void notifyOnHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onHide();
                }
            }
        });

    }

    public void notifyOnPostHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onPostHide();
                }
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread, unlike its siblings, so listeners see it before
     * hide() removes the windows.
     */
    public void notifyOnPreHideListeners() {
        Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
        while (iter.hasNext()) {
            OverlayorListener listener = iter.next();
            listener.onPreHide();
        }
    }

    public void notifyOnRemoveListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onRemove();
                }
            }
        });

    }

    public void notifyOnScreenRotationListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onScreenRotation();
                }
            }
        });
    }

    public void notifyOnShowListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onShow();
                }
            }
        });

    }

    public void notifyOnUnpinListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onUnpin();
                }
            }
        });

    }

    public void notifyViewLoadedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onViewLoaded();
                }
            }
        });

    }

    /**
     * Refreshes the cached screen size. When pinned and visible, it snaps the view to the new
     * right edge at its current y; listeners are notified only while visible.
     */
    public synchronized void onScreenRotation() {
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext);
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        if (mIsVisible) {
            if (mIsRightPinned) {

                moveTo(mScreenRawWidth - mCurrentView.getWidth(), getPosition().y);
            }
            notifyOnScreenRotationListeners();
        }

    }

    /**
     * Chooses the side from the window's left x against half the screen width. With width 1080,
     * x=600 pins right, while x=540 is not greater and takes PIN_LEFT, which switches no views.
     */
    public synchronized void pin() {
        if (mCurrentView == null) {
            return;
        }

        if (getPosition().x > (mScreenRawWidth / 2))
            pin(PIN_RIGHT);
        else
            pin(PIN_LEFT);

    }

    /**
     * Does nothing unless visible. For PIN_RIGHT the pinned view is swapped in at once. Once the
     * deferred task runs, the window moves flush to the right edge with the same vertical center
     * as before. Example: content at y=400, height 300 gives center 550; a pinned view 100 tall
     * lands at y=500.
     */
    public synchronized void pin(int side) {
        if (!mIsVisible)
            return;

        // remove the overlay,
        if (mRemoveOverlay != null) {
            if (mRemoveOverlay.isShowing())
                mRemoveOverlay.hide();
        }

        final int posY;
        final Point lastPos = getPosition();
        // Half the height of the view shown before the switch, used to preserve its vertical
        // center.
        int oppYOffset = 0;
        if (mIsRightPinned) {
            oppYOffset = mRightPinnedView.getHeight() / 2;
        } else {
            oppYOffset = mContentView.getHeight() / 2;
        }

        // Captured before the flag is reset; if the view was already pinned, the deferred task
        // skips the move and keeps its position.
        final boolean alreadyPinned = mIsRightPinned;
        mIsRightPinned = false;

        if (side == PIN_RIGHT) {
            posY = lastPos.y + oppYOffset;
            mIsRightPinned = true;
            // Deferred through ViewHelper.addOnGlobalLayoutTask so the move can use the pinned
            // view's measured height. mIsRightPinned is already true by then, so the
            // x=screen-width overshoot clamps to the edge instead of calling pin again.
            ViewHelper.addOnGlobalLayoutTask(mRightPinnedView, new Runnable() {
                @Override
                public void run() {
                    if (mRightPinnedView != null) {
                        if (!alreadyPinned) {
                            moveTo(mScreenRawWidth, posY - mRightPinnedView.getHeight() / 2);
                        }
                    }
                }
            });

            // go on and do a quick switch
            if (mRightPinnedView != null) {
                mContentView.setVisibility(View.GONE);
                mRightPinnedView.setVisibility(View.VISIBLE);
                mCurrentView = mRightPinnedView;
            }
        }

        // Zeroed so a stale offset doesn't shift the next move; a fresh ACTION_DOWN sets new ones.
        mStartDraggingY = 0;
        mStartDraggingX = 0;


    }

    /**
     * Turns a raw touch point into window x/y by subtracting the drag offsets. y is always kept on
     * screen. x is clamped only on the final touch, so mid-drag the view may slide off-screen. On
     * release, with screen 1080, width 200 and sensitivity 0.1 (20px), x=900 overshoots by 20 and
     * is clamped to 880, while x=901 overshoots by 21 and pins if pinning is enabled.
     */
    private synchronized void dragTo(int x, int y, boolean lastTouch) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

        x = Math.round(x - mStartDraggingX);
        y = Math.round(y - mStartDraggingY);

        if (mIsRightPinned && (y > x)) {
            mIsPinViewMoved = true;
        } else {
            mIsPinViewMoved = false;
        }

        // Y
        if (y < 0) {
            y = 0;
        } else if (y + mCurrentView.getHeight() >= mScreenRawHeight) {
            y = mScreenRawHeight - mCurrentView.getHeight();
        }

        if (lastTouch) {
            if (x < 0) {
                x = 0;

            } else if (x + mCurrentView.getWidth() >= mScreenRawWidth) {
                int sensitivityPx = (int) (mCurrentView.getWidth() * mRightPinSensitivity);
                if (x + mCurrentView.getWidth() - mScreenRawWidth > sensitivityPx) {
                    if (mEnableRightPinning && !mIsRightPinned) {
                        pin(PIN_RIGHT);
                        return;
                    }
                }
                x = mScreenRawWidth - mCurrentView.getWidth();
            }
        }

        lp.x = x;
        lp.y = y;

        // Layout params are updated in memory even when hidden, but only pushed to the window
        // manager while visible.
        if (mIsVisible)
            mWinManager.updateViewLayout(mCurrentView, lp);

    }

    /**
     * A handle inside a hidden window, such as the content view while pinned, is ignored, so it
     * cannot move the other window.
     */
    private synchronized void onDrag(View view, int rawX, int rawY, boolean lastTouch) {
        // Drag only if the touched view is shown.
        if (!view.isShown()) {
            return;
        }

        dragTo(rawX, rawY, lastTouch);
    }

    /**
     * Hides if needed and drops both views and all handles. show() will throw until setContentView
     * is called again.
     */
    public synchronized void release() {
        if (mIsVisible)
            hide();

        mContentView = null;
        if (mRightPinnedView != null)
            mRightPinnedView.setOnClickListener(null);
        mRightPinnedView = null;
        for (View v : mDragHandles) {
            v.setOnTouchListener(null);
        }

        mDragHandles.clear();

    }

    public void removeListener(OverlayorListener listener) {
        mOverlayorListeners.remove(listener);
    }

    /**
     * Called by show() so every showing starts unpinned, with no drag in progress and zero
     * offsets.
     */
    private void resetParams() {

        mIsRightPinned = false;
        mIsDragging = false;
        mIsPinViewMoved = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;
    }

    /**
     * Re-applies the current window position with a coarse clamp. x below 0 becomes 0, and x past
     * the screen width is right-aligned: width 1080, view 200 turns x=1100 into 880, but x=1000
     * stays partly off-screen. y is only checked against the bottom.
     */
    public void resetTouchDrag() {
        if (mCurrentView == null)
            return;

        mIsDragging = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;

        WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

        if (!mIsVisible || mCurrentView == null)
            return;

        int x = wmParams.x;
        int y = wmParams.y;
        if (x < 0) {
            x = 0;
        } else if (x > mScreenRawWidth) {
            x = mScreenRawWidth - mCurrentView.getWidth();
        }

        if (y > mScreenRawHeight) {
            y = mScreenRawHeight - mCurrentView.getHeight();
        }

        wmParams.x = x;
        wmParams.y = y;
        try {
            mWinManager.updateViewLayout(mCurrentView, wmParams);
        } catch (Exception e) {
            LogHelper.logx(e);
        }


    }

    /**
     * While visible, the new view is added with the old one's params and visibility before the old
     * one is removed, so it keeps the same place. If pinned, mCurrentView stays the pinned view
     * and the new content remains at the old visibility.
     */
    public synchronized void setContentView(ViewGroup view) {
        view.setLayerType(View.LAYER_TYPE_NONE, null);

        if (mIsVisible && view != mContentView) {
            // the new view takes the old one's place in the window
            view.setVisibility(mContentView.getVisibility());
            mWinManager.addView(view, mContentView.getLayoutParams());
            mWinManager.removeView(mContentView);
        }
        mContentView = view;
        if (mIsVisible) {
            if (!isPinned()) {
                mRightPinnedView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mCurrentView = mContentView;
            }
        }
    }

    /**
     * Drag handler for handles and, through forwarding, the pinned view. It holds the Overlayor
     * only weakly and returns false once that is collected or hidden.
     */
    private static class DragOnTouchListener implements View.OnTouchListener {
        boolean mIsDown = false;
        boolean mEnabled = true;
        WeakReference<Overlayor> outerPtr;

        public DragOnTouchListener(Overlayor outerInstance) {
            outerPtr = new WeakReference<Overlayor>(outerInstance);
            // One dp in pixels, the movement beyond which a release counts as a drag rather than a
            // click.
            CLICK_ACTION_THRESHOLD = DisplayHelper.dpToPx(outerInstance.mContext, 1);
        }

        int CLICK_ACTION_THRESHOLD;
        private float startX;
        private float startY;

        /**
         * Gates only ACTION_MOVE; down and release still run, so a release can still clamp or pin.
         */
        public void enable(boolean enable) {
            mEnabled = enable;
        }

        public boolean onTouch(View v, MotionEvent event) {
            Overlayor outer = outerPtr.get();
            if (outer == null)
                return false;


            if (!outer.isVisible())
                return false;

            final int y = (int) event.getRawY();
            final int x = (int) event.getRawX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startX = event.getRawX();
                startY = event.getRawY();

                // The offset is measured against mCurrentView's window, whichever view the touched
                // handle belongs to.
                WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) outer.mCurrentView.getLayoutParams();

                outer.mStartDraggingX = x - wmParams.x;
                outer.mStartDraggingY = y - wmParams.y;
                mIsDown = true;

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The final drag with lastTouch=true applies the x clamp or the pin. Position
                // listeners are notified on every release, even without movement.
                outer.onDrag(v, x, y, true);
                mIsDown = false;
                outer.notifyOnPositionChangedListeners();

                float diffX = event.getRawX() - startX;
                float diffY = event.getRawY() - startY;
                if (outer.mEnableCancelClickOnMove)
                    if (Math.abs(diffX) > CLICK_ACTION_THRESHOLD || Math.abs(diffY) > CLICK_ACTION_THRESHOLD) {
                        //consume event; do not allow moving also does not allow onclicks on child views
                        // to be registered
                        return true;
                    }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mIsDown && mEnabled) {
                    outer.onDrag(v, x, y, false);
                }
            }
            // Returning false lets the view's own touch handling run, so clicks on a handle still
            // work.
            return false;
        }

    }

    /**
     * Returns a new Point holding the current window's x/y, or null when nothing is shown or its
     * params are missing; pin, unpin and onScreenRotation use it without a null check.
     */
    public synchronized Point getPosition() {
        Point pos = null;
        if (mCurrentView == null)
            return pos;

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

        if (lp == null)
            return null;

        pos = new Point();
        pos.x = lp.x;
        pos.y = lp.y;

        return pos;
    }


    /**
     * On release of the pinned view, it unpins when any of these holds: the touch did not move at
     * all; it moved more than half the screen width; or the drop lands left of screen width minus
     * view width minus sensitivity. Example: 1080 wide, 120px view, 0.1 sensitivity gives a
     * threshold of 1080-120-12=948, so a drop at posX 940 unpins.
     */
    private static class UnpinTouchListener implements View.OnTouchListener {
        WeakReference<Overlayor> outerPtr;

        public UnpinTouchListener(Overlayor outerInstance) {
            outerPtr = new WeakReference<Overlayor>(outerInstance);
        }

        int mStartX = 0;
        int mStartY = 0;
        boolean mIsDown = false;
        boolean mMoved = false;

        public boolean onTouch(View v, MotionEvent event) {
            final Overlayor outer = outerPtr.get();
            if (outer == null)
                return false;


            if (!outer.isVisible())
                return false;

            final int y = (int) event.getRawY();
            final int x = (int) event.getRawX();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mStartX = x;
                mStartY = y;
                mIsDown = true;
                mMoved = false;

                WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams) outer.mCurrentView.getLayoutParams();

                outer.mStartDraggingX = x - wmParams.x;
                outer.mStartDraggingY = y - wmParams.y;

            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {

                if (mIsDown) {

                    // Horizontal and vertical distance between the down and up points; both zero
                    // counts as a tap.
                    int dx = Math.abs(Math.abs(mStartX) - Math.abs(x));
                    int dy = Math.abs(Math.abs(mStartY) - Math.abs(y));

                    if (dx == 0 && dy == 0) {
                        outer.unpin();

                    } else {
                        Size scrn = DisplayHelper.getScreenSize(outer.mContext);

                        // The window x this drop would give, using the same offset subtraction as
                        // dragTo.
                        int posX = Math.round(x - outer.mStartDraggingX);
                        if (dx > (scrn.width / 2)) {
                            outer.unpin();
                        } else if (outer.mIsRightPinned) {
                            int sensitivityPx = (int) (outer.mCurrentView.getWidth() * outer.mRightPinSensitivity);
                            if (posX < (outer.mScreenRawWidth - outer.mCurrentView.getWidth() - sensitivityPx)) {
                                outer.unpin();
                            }
                        }
                    }
                }
                mIsDown = false;
            }

            // The client listener sees the event first. Then the drag listener runs, and after an
            // unpin the pinned view is GONE, so onDrag's isShown check skips the final drag.
            if (outer.mPinnedViewTouchListener != null) {
                outer.mPinnedViewTouchListener.onTouch(v, event);
            }

            outer.mDragOnTouchListener.onTouch(v, event);
            return false;
        }
    }


    /**
     * Returns if already visible and throws if no content view is set. The pinned window is added
     * hidden, then the content window, both from the same params at (x, y). Any exception from the
     * window manager is logged, and mIsVisible stays false.
     */
    public synchronized void show(int x, int y) {
        if (mIsVisible)
            return;
        if (mContentView == null) {
            throw new RuntimeException("Content view null cannot be null");

        }

        try {
            resetParams();
            setupDragHandles();

            if (mEnableFocus)
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            else
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            if (mEnableFullscreen) {
                mOverlayLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mOverlayLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                mOverlayLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mOverlayLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            mOverlayLayoutParams.x = x;
            mOverlayLayoutParams.y = y;


            //start listening to view loaded events.
            ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                @Override
                public void run() {
                    onViewLoaded();
                }
            });

            if (mRightPinnedView != null) {
                mWinManager.addView(mRightPinnedView, mOverlayLayoutParams);
                mRightPinnedView.setVisibility(View.GONE);
            }
            mWinManager.addView(mContentView, mOverlayLayoutParams);

            mContentView.setVisibility(View.VISIBLE);
            mCurrentView = mContentView;

            mIsVisible = true;
            notifyOnShowListeners();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }


    /**
     * Example: show(1000, 100) with a 200px view on a 1080 screen clamps x to 880. dragTo then
     * finds zero overshoot, which does not exceed the sensitivity, so it keeps 880 without
     * pinning.
     */
    private void onViewLoaded() {
        Point pos = getPosition();
        if (pos != null && clampPosition(pos))
            dragTo(pos.x, pos.y, true);

        notifyViewLoadedListeners();
    }

    /**
     * Handles are made clickable so their onTouchEvent accepts ACTION_DOWN. The attached listener
     * returns false, so without this the view would not receive the following MOVE and UP events.
     */
    private void setupDragHandles() {
        if (mDragHandles != null) {
            for (View view : mDragHandles) {
                view.setClickable(true);
                view.setOnTouchListener(mDragOnTouchListener);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }

        if (mRightPinnedView != null) {
            mRightPinnedView.setClickable(true);
        }

    }

    /**
     * Only removes the touch listeners; the handle list itself is kept for a later show.
     */
    private void unsetupDragHandles() {
        Iterator<View> iter = mDragHandles.iterator();
        while (iter.hasNext()) {
            View view = iter.next();
            view.setOnTouchListener(null);
        }
    }

    /**
     * Swaps the content view back in at once. When pinned, a deferred move centers the content
     * vertically on the pinned view's center at the same x. Example: pinned at y=500, height 100
     * gives center 550; content 300 tall goes to y=400. moveTo runs while mIsRightPinned is still
     * true, so an x of 960 with a 300px view clamps to 780 instead of re-pinning.
     */
    public synchronized void unpin() {
        if (!mIsVisible)
            return;
        final Point lastPos = getPosition();

        final int posY;
        final int posX;
        if (mIsRightPinned) {
            posY = lastPos.y + mRightPinnedView.getHeight() / 2;
            posX = lastPos.x;
            ViewHelper.addOnGlobalLayoutTask(mContentView, new Runnable() {
                @Override
                public void run() {
                    if (mContentView != null) {
                        moveTo(posX, posY - mContentView.getHeight() / 2);
                        mIsRightPinned = false;
                    }

                }
            });
        }
        mRightPinnedView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
        mCurrentView = mContentView;

        notifyOnUnpinListeners();

        mStartDraggingY = 0;
        mStartDraggingX = 0;
    }


    /**
     * No-op defaults, so a listener overrides only the callbacks it needs.
     */
    public static class OverlayorListener {
        public void onRemove() {
        }

        public void onPreHide() {
        }

        public void onPostHide() {
        }

        public void onContentViewVisibilityChange(boolean visible) {
        }

        public void onHide() {
        }

        public void onPositionChanged() {
        }

        public void onShow() {
        }

        public void onScreenRotation() {
        }

        public void onUnpin() {
        }

        public void onViewLoaded() {
        }

    }


    /**
     * A view whose configuration changes are forwarded to the overlay's onScreenRotation.
     */
    static class ConfigChangeView extends View {
        private Overlayor mOverlayor;

        public ConfigChangeView(Context context, Overlayor overlayor) {
            super(context);

            mOverlayor = overlayor;
            // The listener returns false, so touches pass on to the view's normal handling.
            setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {


                    return false;
                }
            });
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mOverlayor.onScreenRotation();
        }


        /**
         * Always measures as exactly 1x1 px, whatever size its parent offers.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY);

            super.onMeasure(width, height);

        }

    }
}
