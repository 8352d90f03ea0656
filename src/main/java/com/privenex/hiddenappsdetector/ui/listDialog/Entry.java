/*
 * Models one list row as a node in a tree. A node is either a header or an item, and holds strong
 * references to its children but only a weak reference to its parent. It also carries a selected
 * flag and a Bundle for extra per-row data.
 */
package com.privenex.hiddenappsdetector.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private boolean mIsHeader;
    private List<Entry> mEntries;
    private WeakReference<Entry> mParentPtr;
    private boolean mSelected;
    private Bundle mData;
    private String mTitle;
    private String mId;

    /**
     * Header constructor: the title doubles as the id, so two headers with the same title share
     * one id.
     */
    public Entry(String title) {
        init();
        mIsHeader = true;
        mTitle = title;
        mId = title;
    }

    public Entry(String id, String title) {
        init();
        mId = id;
        mTitle = title;
    }

    /**
     * Shared by both constructors; mSelected stays false and no parent is set.
     */
    private void init(){
        mEntries = new ArrayList<Entry>();
        mData = new Bundle();
        mIsHeader = false;
    }

    /**
     * Children are held strongly and the parent only weakly, so parent and child form no strong
     * cycle; adding the same entry twice lists it twice.
     */
    public void addEntry(Entry entry){
        entry.setParent(this);
        mEntries.add(entry);
    }

    public Bundle data(){
        return mData;
    }


    public String getId() {
        return mId;
    }

    public boolean getIsHeader(){
        return mIsHeader;
    }

    public Entry getParent(){
        if(mParentPtr == null) return null;
        return mParentPtr.get();
    }

    public List<Entry> getRootEntries(){
        return mEntries;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean hasEntries(){
        return mEntries.size() > 0;
    }

    /**
     * False both when no parent was ever set and when the parent has been garbage-collected.
     */
    public boolean hasParent(){
        return mParentPtr != null && mParentPtr.get() != null;
    }

    public void setIsHeader(boolean header){
        mIsHeader = header;
    }

    public void setParent(Entry parent) {
        mParentPtr = new WeakReference<>(parent);
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
