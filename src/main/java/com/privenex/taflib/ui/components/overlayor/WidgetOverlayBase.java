/*
 * Base for a widget shown through an Overlayor: show() creates a new Overlayor and hide() releases
 * it. The OnUi variants post showing, hiding and pinning to the main looper. When an attached
 * widget view reports an update, its drag handles are passed to the Overlayor and touch dragging
 * is reset.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WidgetOverlayBase implements WidgetViewBase.Listener {
    private static String TAG = "WidgetOverlayBase";

    protected Overlayor mOverlayor;
    private Context mContext;
    private Object mShowMutex;
    private Handler mUiHandler;
    private WidgetViewBase mWidgetView;
    public WidgetOverlayBase(Context context){
        mContext = context;
        init();
    }

    private void init() {
        mUiHandler = new Handler(Looper.getMainLooper());
        mShowMutex = new Object();
    }

    protected Context getContext() {
        return mContext;
    }

    public Overlayor getOverlayor() {
        return mOverlayor;
    }

    public void hide(){
        if(mOverlayor != null){
            mOverlayor.release();
        }
	}

    public void hideOnUi(){
        // Posting to the main looper lets any thread request hiding, while the window work itself
        // runs on the UI thread.
        mUiHandler.post(new Runnable() {
        @Override
        public void run() {
            hide();
        }
        });
    }

    @Override
    public void onWidgetViewUpdated() {
        // resetTouchDrag() runs whether or not a widget view is attached, and both calls use
        // mOverlayor as created by show().
        if(mWidgetView != null)
            mOverlayor.setDragHandles(mWidgetView.getDragHandles());
        mOverlayor.resetTouchDrag();
    }

    public void pinOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mOverlayor.pin();
            }
        });
    }


    /**
     * Removes this object as a listener before releasing the widget view, so later updates no
     * longer call onWidgetViewUpdated(); the Overlayor is left to hide().
     */
    protected void release(){
        if(mWidgetView != null){
            mWidgetView.removeListener(this);
            mWidgetView.release();
            mWidgetView = null;

        }

    }

    protected void setupWidgetView(WidgetViewBase widgetView) {
        mWidgetView = widgetView;
        mWidgetView.addListener(this);
    }

    public void show(){
        mOverlayor = new Overlayor(mContext);

	}

    public void showOnUi(){
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }


}
