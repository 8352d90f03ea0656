/*
 * A clickable drawer row with a title, an optional icon and an optional second icon for the
 * selected state. A resource id of 0 means that icon is absent, which the first two constructors
 * set by default.
 */
package com.privenex.taflib.navigation.drawer;

public class DrawerEntryItem extends DrawerItem {
    int mSelectedIconResId;

    public DrawerEntryItem(String title) {
        super(title);
        mSelectedIconResId = 0;
    }

    public DrawerEntryItem(String title, int icon) {
        super(title, icon);
        mSelectedIconResId = 0;
    }

    public DrawerEntryItem(String title, int icon, int selectedIcon) {
        super(title, icon);
        mSelectedIconResId = selectedIcon;
    }

    public int getSelectedIconResId() {
        return mSelectedIconResId;
    }

    /**
     * 0 is the "no selected icon" marker, so any nonzero resource id counts as available.
     */
    public boolean isSelectedIconAvailable() {
        return mSelectedIconResId != 0;
    }


    @Override
    public boolean isSection() {
        return false;
    }

    public void setSelectedIconResId(int resId) {
        this.mSelectedIconResId = resId;
    }
}
