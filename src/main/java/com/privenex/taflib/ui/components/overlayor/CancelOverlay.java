/*
 * Shows a tinted remove icon in a system overlay window, centered horizontally and nine tenths of
 * the way down the screen, with a normal look and a larger, differently tinted hover look. show()
 * builds the view and adds it to the WindowManager, and hide() removes it. moveTo() only
 * repositions the window while it is shown, and all three are guarded by mShowMutex and the
 * mIsShowing flag. enableHoverState() drives applyState(), which resizes the icon, recenters it on
 * the same anchor point and repaints it through updateGraphics(). getBounds() reports the icon's
 * rectangle on screen.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.GraphicsHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;

public class CancelOverlay {
    static int NORMAL_TINT_COLOR = Color.WHITE;
    static int HOVER_TINT_COLOR = Color.parseColor("#E53C37");

    static int SHADOW_COLOR = Color.parseColor("#99000000");
    static float SHADOW_SIZE_DP = 1;

    static float WIDTH_DP = 50;
    static float HEIGHT_DP = 50;

    static float EXPANDED_WIDTH_DP = 100;
    static float EXPANDED_HEIGHT_DP = 100;

    /**
     * Fractions of the screen width and height that locate the icon's center: 0.5 centers it
     * horizontally, and 0.9 puts it nine tenths of the way down.
     */
    static float HORIZONTAL_POS_FACTOR = 0.5f;
    static float VERTICAL_POS_FACTOR = 0.9f;

    Context mContext;

    ViewGroup mContentView;
    ImageView mIconView;
    private Size mSize;
    private Size mHoverSize;
    private int mColor;
    private int mHoverColor;
    boolean mEnableHoverState;
    WindowManager mWinManager;
    private WindowManager.LayoutParams mOverlayLayoutParams;
    private int mShadowSize;
    /**
     * Read and written under mShowMutex, and volatile as well, although isShowing() also takes the
     * lock.
     */
    private volatile boolean mIsShowing = false;
    private Object mShowMutex;
    View.OnClickListener mOnClickListener;

    public CancelOverlay(Context context){
        mContext = context;

        mShowMutex = new Object();
        loadDefaults();
        initWinManager();
    }


    /**
     * show() calls this each time it runs, so a listener set while hidden is attached here;
     * updateGraphics() has to follow the creation of mIconView because it paints into it.
     */
    private ViewGroup createView(){
        FrameLayout frameLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSize.width, mSize.height);

        mIconView = new ImageView(mContext);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        updateGraphics();

        frameLayout.addView(mIconView, layoutParams);

        mIconView.setClickable(true);
        if(mOnClickListener != null){
            mIconView.setOnClickListener(mOnClickListener);
        }
        return frameLayout;
    }

    /**
     * Picks the size for the current flag, resizes the icon and recenters the window so the icon's
     * center stays on the anchor point, then repaints with the matching tint; the move is skipped
     * while hidden.
     */
    public void applyState(){
        int w;
        int h;
        if(!mEnableHoverState){
             w = mSize.width;
             h = mSize.height;
        } else{
             w = mHoverSize.width;
             h = mHoverSize.height;
        }

        ViewHelper.resizeView(mIconView, w, h);
        Point point = createPosition( w,  h);
        moveTo(point.x, point.y);

        updateGraphics();
    }

    // Top-left position that centers a w x h box at the screen's anchor point
    public Point createPosition(int w, int h) {
        // Example: on a 1080 x 1920 screen with a 150 px box, x = 540 - 75 = 465 and y = 1728 - 75
        // = 1653; w/2 is integer division, so an odd width drops the half pixel.
        Point point = new Point();

        Size size = DisplayHelper.getScreenSize(mContext);

        point.x= (int) (size.width * HORIZONTAL_POS_FACTOR - w/2);
        point.y= (int) (size.height * VERTICAL_POS_FACTOR - h/2);

        return point;
    }

    public void enableHoverState(boolean enable){
        // Returning on an unchanged flag avoids a resize, a move and a re-render on every repeated
        // call.
        if(mEnableHoverState == enable) return;
        mEnableHoverState = enable;

        applyState();
    }

    public Rect getBounds(){
        return ViewHelper.getBoundsOnScreen(mIconView);
    }

    public void hide(){
        synchronized (mShowMutex) {
            if(!mIsShowing){
                return;
            }

            // Removing the view and clearing mContentView under the lock keeps moveTo() from
            // updating a window that is no longer attached.
            mWinManager.removeView(mContentView);
            mContentView = null;
            mIsShowing = false;
        }
    }

    void initWinManager(){
        mOverlayLayoutParams = new WindowManager.LayoutParams();
        // From Android O onward the overlay uses TYPE_APPLICATION_OVERLAY, and below that
        // TYPE_PHONE.
        mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window never takes focus, and touches outside it go to the windows behind it.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mWinManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);

        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, matching the
        // points from createPosition().
        mOverlayLayoutParams.gravity = Gravity.TOP| Gravity.LEFT;
        mOverlayLayoutParams.x=0;
        mOverlayLayoutParams.y=0;
    }

    public boolean isHoveringStateEnabled(){
        return mEnableHoverState;
    }

    public boolean isShowing(){
        synchronized (mShowMutex) {
            return mIsShowing;
        }
    }

    /**
     * Converts the dp constants to pixels for the current display density and starts in the
     * normal, non-hover state.
     */
    void loadDefaults(){
        int edgeSizeWidthPx = DisplayHelper.dpToPx(mContext, WIDTH_DP);
        int edgeSizeHeightPx = DisplayHelper.dpToPx(mContext, HEIGHT_DP);
        mSize = new Size(edgeSizeWidthPx, edgeSizeHeightPx);

        edgeSizeWidthPx = DisplayHelper.dpToPx(mContext, EXPANDED_WIDTH_DP);
        edgeSizeHeightPx = DisplayHelper.dpToPx(mContext, EXPANDED_HEIGHT_DP);
        mHoverSize = new Size(edgeSizeWidthPx, edgeSizeHeightPx);

        mShadowSize = DisplayHelper.dpToPx(mContext, SHADOW_SIZE_DP);

        mColor = NORMAL_TINT_COLOR;
        mHoverColor = HOVER_TINT_COLOR;

        mEnableHoverState = false;
    }

    public void moveTo(int x, int y){
        synchronized (mShowMutex) {
            if(!mIsShowing){
                return;
            }

            mOverlayLayoutParams.x=x;
            mOverlayLayoutParams.y=y;

            mWinManager.updateViewLayout(mContentView, mOverlayLayoutParams);
        }
    }

    /**
     * Only stores the tint, which appears at the next updateGraphics(), for example through
     * applyState().
     */
    public void setColor(int color){
        mColor = color;
    }

    public void setHoverColor(int color){
        mHoverColor = color;

    }

    public void setHoverSize(Size size){
        mHoverSize = size;

    }

    public void setOnClickListener(View.OnClickListener l){
        mOnClickListener = l;
        if(mIconView != null){
            mIconView.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Takes effect at the next show() or applyState(), which read mSize.
     */
    public void setSize(Size size){
        mSize = size;
    }

    /**
     * Always starts in the normal state: hover is cleared before createView() paints, and the
     * position is computed from the normal size.
     */
    public void show(){
        synchronized (mShowMutex) {
            if(mIsShowing){
                return;
            }

            mEnableHoverState = false;
            mContentView = createView();
            Point point = createPosition( mSize.width,  mSize.height);
            mOverlayLayoutParams.x=point.x;
            mOverlayLayoutParams.y=point.y;

            // mIsShowing is set only after addView() returns, so an exception there leaves it
            // false.
            mWinManager.addView(mContentView, mOverlayLayoutParams);
            mIsShowing = true;
        }
    }

    public void updateGraphics(){
        Drawable bkgDrawable = ContextCompat.getDrawable(mContext, R.drawable.overlayor_remove_bg);
        Drawable iconDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_overlayor_remove);

        Drawable bgDrawableColored;
        Drawable iconDrawableColored;
        if(mEnableHoverState){
            bgDrawableColored = GraphicsHelper.tintDrawable(bkgDrawable, mHoverColor);
            iconDrawableColored = GraphicsHelper.tintDrawable(iconDrawable, mHoverColor);
        } else{
            bgDrawableColored = GraphicsHelper.tintDrawable(bkgDrawable, mColor);
            iconDrawableColored = GraphicsHelper.tintDrawable(iconDrawable, mColor);
        }

        // The background bitmap is built from mSize in both states, while the icon's call passes
        // no size.
        BitmapDrawable newBgDrawable = new BitmapDrawable(mContext.getResources(),
                GraphicsHelper.addGlow(bgDrawableColored, SHADOW_COLOR,mShadowSize, mSize.width, mSize.height));
        BitmapDrawable newIconDrawable = new BitmapDrawable(mContext.getResources(),
                GraphicsHelper.addGlow(iconDrawableColored, SHADOW_COLOR,mShadowSize));

        ViewHelper.setBackground(mIconView, newBgDrawable);

        mIconView.setImageDrawable(newIconDrawable);

    }

}
