/*
 * Adds this RelativeLayout to the WindowManager as an overlay window that takes no focus and
 * receives no touches, then changes that window's flags and screen orientation. One
 * WindowManager.LayoutParams object is shared by every method. show builds it afresh and adds the
 * view, while the fullscreen, orientation and screen-on methods rewrite it and push it with
 * updateViewLayout, so they take effect only after show. Each method ending in OnUI posts its
 * counterpart to the main thread, and start and stop are guarded entry points to show and hide.
 */
package com.privenex.taflib.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.WeakArrayList;

/**
 *
 * Overlay window on top of the whole screen.
 *
 */

public class AnchorOverlay extends RelativeLayout {

	public static String TAG ="AnchorOverlay";
	public static int MODE_DISPLAY = 0;
	public static int MODE_EDIT = 1;

	/**
	 * Bound to the main looper, so the OnUI methods may be called from any thread while the window
	 * and view changes still run on the UI thread.
	 */
	private Handler mUiHandler;

	  /** The view layout parameters. */
	  private WindowManager.LayoutParams mOverlayLayoutParams;


	  /**
	   * True from a successful addView in show until removeView in hide; lockOrientation,
	   * unlockOrientation and turnScreenOn do nothing while it is false.
	   */
	  private boolean mIsVisible = false;

	  /**
	   * Set at the start of show, before the view is added, and cleared in hide.
	   */
	  private boolean mIsStarted = false;

	  /** The window manager. */
	  private WindowManager mWinManager;

	  /** The context. */
	  protected Context mContext;


	  protected WeakArrayList<AnchorListener> mListeners;


	/**
	 * Instantiates a new anchor overlay.
	 * @param context the context
	 */
	public AnchorOverlay(Context context) {
	    super(context);

	    this.mContext = context;

	    mUiHandler = new Handler(Looper.getMainLooper());

	    initWinManager();
	    initView();


	    mListeners = new WeakArrayList<>();


	}

	void initView(){

	    setLayoutParams(new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.MATCH_PARENT,
	        LinearLayout.LayoutParams.MATCH_PARENT));

	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    setClickable(true);
	}

	void initWinManager(){

	    mOverlayLayoutParams = new WindowManager.LayoutParams();


	      // TYPE_APPLICATION_OVERLAY is the overlay type required from Android O on, and
	      // TYPE_PHONE is used below it; both need the draw-over-other-apps permission.
	      mOverlayLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
	          ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

	      mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
	      mOverlayLayoutParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
	      mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

	      // Not focusable and not touchable, so key and touch events go to the windows underneath;
	      // every later rewrite of flags in this class keeps these two bits.
	      mOverlayLayoutParams.flags =   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

	      mWinManager = (WindowManager) mContext
	          .getSystemService(Context.WINDOW_SERVICE);

	      // Anchored to the top-left corner, so x and y are offsets from that corner.
	      mOverlayLayoutParams.gravity =  Gravity.LEFT| Gravity.TOP;
	      mOverlayLayoutParams.x = 0;
	      mOverlayLayoutParams.y = 0;

	      mWinManager = (WindowManager) mContext
	          .getSystemService(Context.WINDOW_SERVICE);

	}

	public void addListener(AnchorListener listener){
		mListeners.addUnique(listener);
	}

	public void removeListener(AnchorListener listener){
		mListeners.remove(listener);
	}

	protected void notifyHotspotTouchDownListeners() {
		for (AnchorListener listener : mListeners) {
		}
	}

	protected void notifyHotspotClickedListeners() {
		for (AnchorListener listener : mListeners) {
		}
	}




	/**
	 * Hide.
	 */
	public synchronized void hide() {
	    // Removes the view only when it was added, so a second hide does nothing instead of
	    // calling removeView on a view the window manager does not hold.
	    if (mIsVisible) {
	      mWinManager.removeView(this);
	      mIsVisible = false;
	      mIsStarted = false;
	    }
	  }


	/**
	 * Applies the immersive sticky flags to the view and adds FLAG_FULLSCREEN to the window
	 * params, which isFullscreen later reads; it must run after show, because updateViewLayout
	 * fails for a view that is not attached to the window manager.
	 */
	public void hideSystemUI(){
		if (Gtaf.isDebug())LogHelper.log("hideSystemUI");

		setSystemUiVisibility(
		    SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		        | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		        | SYSTEM_UI_FLAG_HIDE_NAVIGATION
		        | SYSTEM_UI_FLAG_FULLSCREEN
		        | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);



				// Replaces the whole flags word rather than OR-ing into it, so any screen-on flags
				// set by turnScreenOn are dropped here.
				mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
				mWinManager.updateViewLayout(this, mOverlayLayoutParams);
	}

	public void hideSystemUIOnUI(){
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				hideSystemUI();
			}
		});
	}


	public boolean isFullscreen(){
		// Tests the FLAG_FULLSCREEN bit. After hideSystemUI the flags are FULLSCREEN,
		// NOT_FOCUSABLE and NOT_TOUCHABLE, the mask keeps FULLSCREEN and the result is true. After
		// showSystemUI or turnScreenOn the bit is gone and the result is false.
		boolean isFullscreen = (mOverlayLayoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)
		== WindowManager.LayoutParams.FLAG_FULLSCREEN;
		return isFullscreen;
	}


	/**
	 * Checks if is started.
	 * @return true if the overlay has been started
	 */
	public synchronized boolean isStarted() {
	    return mIsStarted;
	  }

	public void lockOrientation(){
		if (!mIsVisible){
			return;
		}
	   // Pins the window to the orientation DisplayHelper reports for the screen now, so the
	   // overlay stays there until unlockOrientation.
	   int orientation = DisplayHelper.getScreenOrientation(mContext);
		mOverlayLayoutParams.screenOrientation =orientation;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);
	}
	public void lockOrientationOnUI(){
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

		// Runs when the window manager detaches the view, for example after the removeView in
		// hide.
		onViewUnloaded();


	}

	private void onViewLoaded() {
		if (Gtaf.isDebug())LogHelper.log(TAG, "onViewLoaded");

	}
	private void onViewUnloaded() {
		if (Gtaf.isDebug())LogHelper.log(TAG, "onViewUnloaded");


	}


	public void setFullscreen(boolean enable){

		if (enable){
			hideSystemUI();
		}else {
			showSystemUI();
		}
	}


	/**
	 * Show.
	 */
	public synchronized void show() {

	    // Returns early when already added, so several start calls queued through showOnUI add the
	    // view only once.
	    if (mIsVisible) {
	      return;
	    }
	    mIsStarted = true;
	    final AnchorOverlay overlay = this;

	    // Registered before addView so that the first layout pass after attaching is seen; the
	    // listener removes itself, so onViewLoaded fires once per show.
	    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					ViewHelper.removeOnGlobalLayoutListener(overlay, this);


					onViewLoaded();
				}
			});

	    mOverlayLayoutParams.x = 0;
	    mOverlayLayoutParams.y = 0;
	    // Rebuilds the params from scratch, so flags and orientation set before a hide are not
	    // carried into the new window.
	    initWinManager();

	    // add the view to the window.
	    mWinManager.addView(this, mOverlayLayoutParams);
	    mIsVisible = true;

	}

	public void showOnUI() {
		AppHelper.postOnUi(mContext, new Runnable() {
			@Override
			public void run() {
				show();
			}
		});
	}

	public void showSystemUI(){
		if (Gtaf.isDebug())LogHelper.log("showSystemUI");

		// Zero clears every system UI flag that hideSystemUI set.
		setSystemUiVisibility(0);

		mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);

	}

	public void showSystemUIOnUI(){
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				showSystemUI();
			}
		});
	}

	/**
	 * Start the overlay. Shows the view on the UI thread as long as it's not
	 * already displayed.
	 */
	public synchronized void start() {
	    // show runs later on the UI thread, so mIsVisible can still be false when a second start
	    // arrives first; the check inside show keeps the view from being added twice.
	    if (!mIsVisible) {
	      showOnUI();
	    }
	  }

	/**
	 * Stop the overlay. Removes the view from the window.
	 */
	public synchronized void stop() {

	    if (mIsVisible) {
	      hide();
	    }
	  }

	public void toggleFullscreen(){
		// The params from initWinManager lack FLAG_FULLSCREEN, so the first toggle enters
		// fullscreen.
		setFullscreen(!isFullscreen());
	}
	public void toggleFullscreenOnUI(){

		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				toggleFullscreen();
			}
		});
	}

	public void turnScreenOn(){
		if (!mIsVisible) return;
		// Replaces the previous flags, so FLAG_FULLSCREEN is cleared and isFullscreen returns
		// false afterwards, while the view's system UI visibility is left as it was.
		mOverlayLayoutParams.flags =
		    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
		    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
		    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
		    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		    | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
		    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);
	}

	public synchronized void unlockOrientation(){
		if (!mIsVisible){
			return;
		}
		// -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose the
		// orientation again.
		mOverlayLayoutParams.screenOrientation =-1;
		mWinManager.updateViewLayout(this, mOverlayLayoutParams);


	}
	public void unlockOrientationOnUI(){
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				unlockOrientation();
			}
		});
	}

	public static class AnchorListener {
	}

}
