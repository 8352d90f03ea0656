/*
 * Base drawer row that holds a title and an icon resource id, where 0 means no icon. Each subclass
 * decides whether the row is a section header.
 */
package com.privenex.taflib.navigation.drawer;

public abstract class DrawerItem {
    protected String mTitle;
    protected int mIconResId;

    public DrawerItem() {
        // The no-argument form starts with an empty title rather than null.
        mTitle = "";
        mIconResId = 0;
    }

    public DrawerItem(String title) {
        mIconResId = 0;
        this.mTitle = title;
    }

    public DrawerItem(String title, int icon) {
        this.mTitle = title;
        this.mIconResId = icon;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isIconAvailable() {
        return mIconResId != 0;
    }

    /**
     * The adapter uses this to choose the row's view type and to decide whether the row can be
     * clicked.
     */
    public abstract boolean isSection();

    public void setIconResId(int id) {
        this.mIconResId = id;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
