/*
 * Backs a ListView of Entry rows whose views are inflated from a chosen layout and held
 * activity-weakly. setData replaces the rows, and selectAll and deselectAll flip the selected flag
 * on every Entry in place and then redraw. getSelectedEntries reads those same flags back. getView
 * inflates each row once and caches a ViewHolder on the view's tag, so recycled rows skip the
 * lookup.
 */
package com.privenex.hiddenappsdetector.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.hiddenappsdetector.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DefaultListAdapter extends ArrayAdapter<Entry> {

    private Context mContext;
    /**
     * Held weakly so the adapter does not keep a finished activity alive; getView falls back to an
     * empty view once it is gone.
     */
    private WeakReference<Activity> mActivityPtr;

    static public int MODE_DISPLAY = 0;
    static public int MODE_SELECTION = 1;
    private int mMode;

    private int mLayoutId;

    private WeakReference<SelectableListDialog.EntryFactory> mEntryFactoryPtr;

    public DefaultListAdapter(Activity activity, int layoutId) {
        // The framework layout passed here is not used for rows, because the overridden getView
        // inflates mLayoutId instead.
        super(activity.getApplicationContext(), android.R.layout.simple_list_item_checked);

        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference<>(activity);
        mMode = MODE_DISPLAY;

        // -1 means no layout was given, so the default dialog item layout is used.
        if(layoutId != -1){
            mLayoutId = layoutId;
        }
        else {
            mLayoutId = R.layout.bean_default_list_dialog_item;
        }
    }

    public void setEntryFactory(WeakReference<SelectableListDialog.EntryFactory> entryFactory){
        mEntryFactoryPtr = entryFactory;
    }

    /**
     * Clearing first means a null list leaves the adapter empty rather than unchanged.
     */
    public void setData(List<Entry> entries){
        clear();

        if(entries != null){
            for (int i = 0; i < entries.size(); i++) {
                add(entries.get(i));
            }
        }
    }

    /**
     * Entries are changed in place, so one notifyDataSetChanged afterwards is enough to redraw
     * every row.
     */
    public void selectAll(){

        for (int i = 0; i < getCount(); i++) {
            Entry entry = getItem(i);
            entry.setSelected(true);
        }

        notifyDataSetChanged();
    }

    public void deselectAll(){
        for (int i = 0; i < getCount(); i++) {
            Entry entry = getItem(i);
            entry.setSelected(false);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns a new list in adapter order; header entries are included here if their flag is set.
     */
    public ArrayList<Entry> getSelectedEntries(){

        ArrayList<Entry> selectedApps = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            Entry entry = getItem(i);

            if(entry.getSelected()){
                selectedApps.add(entry);
            }
        }

        return selectedApps;
    }

    public void setMode(int mode){
        mMode = mode;
    }

    /**
     * Caches child views found once per inflated row, so recycled rows avoid repeated findViewById
     * calls.
     */
    static class ViewHolder {
        public ImageView endIcon;
        public ImageView start_icon;

        public TextView title;
        public CheckBox selected;

        public TextView headerTitle;

        private ViewGroup headerView;
        private ViewGroup itemView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = null;

        Activity activity = mActivityPtr.get();
        // With the activity gone there is no inflater, so a blank view built on the application
        // context stands in for the row.
        if(activity == null)
            return new View(mContext);

        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and
        // tagged with a fresh holder.
        if (convertView == null) {

            LayoutInflater inflater =   (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            rowView = inflater.inflate(mLayoutId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.headerTitle = rowView.findViewById(R.id.header_title);

            rowView.setTag(viewHolder);

        }
        else{
            rowView = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }


        return rowView;

    }

}
