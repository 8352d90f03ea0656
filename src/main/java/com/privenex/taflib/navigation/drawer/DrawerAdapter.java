/*
 * Adapts a list of drawer items for a list view. It tells the list which rows are section headers
 * and which are entries, keeps headers from being clicked, and stores the selected index and the
 * row colors. The two-layout constructor first runs the one-layout constructor, which uses the
 * entry layout for both kinds of row, and then replaces the section layout.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    public static int MODE_DEFAULT = 0;
    public static int MODE_DYNAMIC = 1;
    private int mMode;

    private int mNormalColor;
    private int mSelectedColor;
    List<DrawerItem> drawerItemList;
    int mSectionLayoutResID;
    int mEntryLayoutResID;
    Context mContext;

    private int mSelectedItem = 0;

    /**
     * Baseline values applied before the constructor arguments, so both colors start as black and
     * the mode starts as MODE_DEFAULT.
     */
    private void loadDefaults() {
        mEntryLayoutResID = 0;
        mSectionLayoutResID = 0;
        mSelectedItem = 0;
        mNormalColor = Color.BLACK;
        mSelectedColor = Color.BLACK;
        mMode = MODE_DEFAULT;
    }

    /**
     * Chains to the shorter constructor first, so the section layout is the only value that
     * differs from what it sets.
     */
    public DrawerAdapter(Context context, int entryLayout, int sectionLayout, List<DrawerItem> drawerItemList) {
        this(context, entryLayout, drawerItemList);


        mSectionLayoutResID = sectionLayout;
    }

    public DrawerAdapter(Context context, int entryLayout, List<DrawerItem> drawerItemList) {
        super(context, entryLayout, drawerItemList);
        loadDefaults();
        this.mContext = context;
        this.drawerItemList = drawerItemList;
        mEntryLayoutResID = entryLayout;
        // With only one layout given, section rows reuse the entry layout.
        mSectionLayoutResID = entryLayout;
    }

    public void setSelectedColor(int selectedColor) {
        this.mSelectedColor = selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.mNormalColor = normalColor;
    }

    /**
     * Only stores the index; nothing in this method redraws the list.
     */
    public void setSelectedItem(int index) {
        this.mSelectedItem = index;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    @Override
    public int getItemViewType(int position) {
        DrawerItem item = getItem(position);
        // Sections are view type 0, entries view type 1
        return item.isSection() ? 0 : 1;
    }

    /**
     * One count per RowType constant gives two row kinds, so the list keeps a separate pool of
     * recycled views for sections and for entries.
     */
    @Override
    public int getViewTypeCount() {
        return RowType.values().length;
    }

    /**
     * Section rows return false, so the list ignores clicks on them.
     */
    @Override
    public boolean isEnabled(int position) {
        DrawerItem item = getItem(position);
        return !item.isSection();
    }

    private static enum RowType {
        ENTRY,
        SECTION
    }

}
