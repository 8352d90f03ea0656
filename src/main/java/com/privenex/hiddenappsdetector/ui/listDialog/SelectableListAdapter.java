/*
 * Feeds a RecyclerView with Entry rows through ListAdapter, so each new list goes to submitList
 * and is diffed by entry id. Header entries show only their title. Other entries show an app icon
 * looked up by their id, a title and a checkbox. Clicking a row toggles that entry's selected flag
 * in place. If the list was last set by selectAll, the click also clears allSelected and posts
 * CancelSelectAllEvent on the default EventBus for subscribers to react to. getSelectedEntries
 * reports flagged non-header entries.
 */
package com.privenex.hiddenappsdetector.ui.listDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectableListAdapter extends ListAdapter<Entry,SelectableListAdapter.RecyclerViewHolder> {
    public static String TAG = SelectableListAdapter.class.getSimpleName();
    private Context mContext;
    private WeakReference<Activity> mActivityPtr;
    /**
     * True after selectAll; false after deselectAll or after the first row click following
     * selectAll.
     */
    boolean allSelected;

    static public int MODE_DISPLAY = 0;
    static public int MODE_SELECTION = 1;

    private WeakReference<SelectableListDialog.EntryFactory> mEntryFactoryPtr;




    /**
     * Ids are compared with equals, so every entry needs a non-null id or diffing throws.
     */
    public static final DiffUtil.ItemCallback<Entry> DIFF_CALLBACK = new DiffUtil.ItemCallback<Entry>() {
        @Override
        public boolean areItemsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
            return oldItem.getId().equals(newItem.getId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Entry oldItem, @NonNull Entry newItem) {
            return oldItem.getId().equals(newItem.getId()) && oldItem.getSelected() != newItem.getSelected();
        }
    };

    public SelectableListAdapter(Activity activity) {
        super(DIFF_CALLBACK);
        mActivityPtr = new WeakReference<>(activity);
        mContext =  activity.getApplicationContext();

    }

    public void setEntryFactory(WeakReference<SelectableListDialog.EntryFactory> entryFactory) {
        mEntryFactoryPtr = entryFactory;
    }

    /**
     * submitList is handed a new list instance built from the current one; a null entry is skipped
     * but the copy is still submitted.
     */
    public void addItem(Entry entry){
        List<Entry> newList = new ArrayList(getCurrentList());
        if (entry != null) {
            newList.add(entry);
        }
        submitList(newList);
    }

    public void clear(){
        List<Entry> newList = new ArrayList();
        submitList(newList);
    }

    public void setData(List<Entry> entries) {
        submitList(entries);
    }

    public List<Entry> getData(){
        return super.getCurrentList();
    }

    /**
     * Counts the list most recently accepted from submitList.
     */
    @Override
    public int getItemCount() {
        return getData().size();

    }

    /**
     * Carries no data; it only signals that a row click ended the select-all state.
     */
    public static class CancelSelectAllEvent {

    }

    /**
     * The copy holds the same Entry objects, so flags change on the shown entries too; e.g. three
     * entries all become selected and allSelected becomes true.
     */
    public void selectAll() {
        LogHelper.log(TAG, "selectAll ");

        List<Entry> newList = new ArrayList(getCurrentList());

        for (int i = 0; i < newList.size(); i++) {
            Entry entry = newList.get(i);
            entry.setSelected(true);
        }

        allSelected = true;
        submitList(newList);

    }

    public void deselectAll() {
        List<Entry> newList = new ArrayList(getCurrentList());

        for (int i = 0; i < newList.size(); i++) {
            Entry entry = newList.get(i);
            entry.setSelected(false);
        }

        allSelected = false;
        submitList(newList);

    }



    /**
     * Headers are left out even when flagged: a header plus two items, one selected, gives a list
     * of one.
     */
    public ArrayList<Entry> getSelectedEntries() {

        ArrayList<Entry> selectedApps = new ArrayList<>();

        for (int i = 0; i < getItemCount(); i++) {
            Entry entry = getItem(i);

            if (entry.getSelected() && !entry.getIsHeader()) {
                selectedApps.add(entry);
            }
        }

        return selectedApps;
    }




    /**
     * Every row uses the same layout, and onBind switches parts on and off to show a header or an
     * item.
     */
    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivityPtr.get()).inflate(R.layout.bean_default_list_dialog_item, parent, false);
        return new RecyclerViewHolder(itemView, this);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, @SuppressLint("RecyclerView") int position) {


        Activity activity = mActivityPtr.get();
        // Without a live activity the row is left unbound.
        if (activity == null)
            return;

        Entry entry = getItem(position);



        // Visibility is set both ways because a holder that showed a header may be reused for an
        // item, and the reverse.
        if(entry.getIsHeader()){
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.start_icon.setVisibility(View.GONE);
            holder.title.setVisibility(View.GONE);
            holder.selected.setVisibility(View.GONE);

            holder.headerTitle.setText(entry.getTitle());
        }
        else {
            holder.start_icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.VISIBLE);

            holder.headerTitle.setVisibility(View.GONE);
            holder.start_icon.setImageDrawable(PackageHelper.getAppIcon(mContext, entry.getId()));
            holder.selected.setChecked(entry.getSelected());

            holder.title.setText(entry.getTitle());
        }


        // A new listener each bind replaces both the earlier one and the empty one set in the
        // holder's constructor.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The position is read at click time rather than captured at bind, because rows
                // can move after binding.
                Entry clickedEntry = getItem(holder.getAbsoluteAdapterPosition());

                if (clickedEntry != null) {
                    clickedEntry.setSelected(!clickedEntry.getSelected());
                }

                // The checkbox is set directly; no list is submitted, so no diff runs for the
                // toggle.
                holder.selected.setChecked(clickedEntry.getSelected());
                LogHelper.log(TAG, "row.setOnClickListener  allSelected "+allSelected);
                // Only the first click after selectAll posts the event, since the flag is cleared
                // here.
                if(allSelected) {
                    allSelected = false;
                    EventBus.getDefault().post(new CancelSelectAllEvent());
                }



            }
        });
    }


    /**
     * Holds one row's child views and applies the theme's selectable background so clicks give
     * visual feedback.
     */
    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public static String TAG = "RecyclerViewHolder";
        public  ImageView start_icon;
        public  TextView title;
        public CheckBox selected;
        public TextView headerTitle;

        private WeakReference<SelectableListAdapter> mAdapterPtr;
        private Context mContext;
        public View row;


        public RecyclerViewHolder(View itemView, SelectableListAdapter adapter) {
            super(itemView);

            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();
            row = itemView;

            row.setBackgroundResource(ThemeHelper.getResourceId(adapter.mActivityPtr.get() ,android.R.attr.selectableItemBackground));
            row.setClickable(true);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            });

            start_icon = itemView.findViewById(R.id.start_icon);
            title = itemView.findViewById(R.id.tv_title);
            selected = itemView.findViewById(R.id.cb_selected);

            headerTitle = itemView.findViewById(R.id.header_title);


        }


    }
}
