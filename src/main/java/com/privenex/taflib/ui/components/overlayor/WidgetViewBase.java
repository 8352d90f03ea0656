/*
 * Base for the content of a floating widget. Subclasses supply the root view, the views that drag
 * it, the background colour, alpha updates, setup and release. The base holds the context, the
 * current alpha and background colour, and a list of update listeners.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The content of a floating widget that a WidgetOverlayBase shows through its Overlayor. */
public abstract class WidgetViewBase {

    public interface Listener {
        void onWidgetViewUpdated();
    }

    protected Context mContext;
    protected float mAlpha = 1;
    protected int mBackgroundColor;
    /**
     * CopyOnWriteArrayList lets the list be iterated while listeners are added or removed.
     * addListener skips a listener already present, so each one is held once.
     */
    protected List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public WidgetViewBase(Context context, WidgetOverlayBase widget) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public abstract List<View> getDragHandles();

    public abstract ViewGroup getView();

    public abstract void release();

    public abstract void setBackgroundColor(int color);

    public abstract void setup();

    public abstract void updateAlpha(float alpha);
}
