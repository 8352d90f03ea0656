/*
 * Base type for rows in an issue list. Each hook returns an empty or neutral default, such as
 * empty strings, a null icon, false, or a no-op, and subclasses override only what they need. The
 * Context is held through a WeakReference, so getContext returns null once it has been collected.
 * Overrides that read resources rely on it still being alive.
 */
package com.privenex.hiddenappsdetector.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.privenex.hiddenappsdetector.R;

import java.lang.ref.WeakReference;

public class IssueEntry {
    private WeakReference<Context> mContext;


    public enum IssueLevel  {
        AD,
        WARNING
    }

    public IssueEntry(Context context) {
        init();
        mContext = new WeakReference<>(context);
    }

    private void init() {
    }

    public boolean canShowMoreInfo() {
        return  false;
    }


    protected Context getContext() {
        return mContext.get();
    }

    public String getDescription() {
        return "";
    }

    public Drawable getIcon() {
       return null;
    }

    /**
     * Default level for entries that do not override it.
     */
    public IssueLevel getLevel() {
       return IssueLevel.WARNING;
    }

    /**
     * Only WARNING gets the state_warning color; AD stays black.
     */
    public int getLevelColor() {
        int color = Color.BLACK;
        if (getLevel() == IssueLevel.WARNING) {
            color = ContextCompat.getColor(getContext(), R.color.state_warning);
        }

        return color;
    }

    public String getResolveLabel() {
        return "";
    }


    public String getTitle() {
        return "";
    }


    public void ignore() {

    }

    public boolean isContentClickable() {
      return false;
    }

    public void onContentClicked() {

    }

    public void onViewed() {

    }

    /**
     * Default result is false, meaning the entry was not resolved.
     */
    public boolean resolve() {
        return false;
    }


    public void showInfo() {

    }
}
