/*
 * Shows the stored ignored package names as RecyclerView rows, resolving each row's label and icon
 * from the package name at bind time; tapping a row opens the system app info page for that
 * package. A row is removed either by its delete button or by the remove action of its long-press
 * menu, and both paths end in deleteItem. deleteItem deletes the database record on the supplied
 * executor and submits a copy of the current list without that position, so the row leaves the
 * screen without waiting for the write. Holders reach the adapter only through a weak reference.
 */
package com.privenex.hiddenappsdetector.main;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.db.IgnoredAppDB;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class IgnoreListAdapter extends ListAdapter<String, IgnoreListAdapter.RecyclerViewHolder> {
    public static String TAG = "IgnoreListAdapter";

    private Context mContext;
    ExecutorService executor;

    //==================================================================================
    public IgnoreListAdapter(Context context, ExecutorService executor) {
        super(DIFF_CALLBACK);
        mContext = context;
        this.executor = executor;
    }

    /**
     * Both checks use plain string equality, so a package name is both the row's identity and its
     * whole content; two equal names would look like the same row to the diff.
     */
    public static final DiffUtil.ItemCallback<String> DIFF_CALLBACK = new DiffUtil.ItemCallback<String>() {
        @Override
        public boolean areItemsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull String oldItem, @NonNull String newItem) {
            return oldItem.equals(newItem);
        }
    };

    //==================================================================================
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_ignored_app, parent, false);
        // The holder keeps the adapter weakly and reads its context during construction.
        return new RecyclerViewHolder(view, this);
    }
    //==================================================================================
    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        // The item is a package name; label and icon are looked up again on every bind rather than
        // cached.
        String entry = getItem(position);
        holder.appName.setText(PackageHelper.getAppLabel(mContext, entry));
        holder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, entry));

        UiUtil.tintIcon(mContext, R.drawable.ic_app_info);

        // row is the holder's itemView, so this listener replaces the holder's empty onClick set
        // in its constructor; it is set on each bind so the click captures the package bound here.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.showAppInfoPage(mContext, entry);
            }
        });

    }
    //==================================================================================
    public void setData(List<String> list) {
        // A new list is submitted each time because ListAdapter ignores a resubmitted identical
        // instance, and copying keeps later changes to the caller's list out of the adapter; null
        // clears every row.
        if (list != null)
            submitList(new CopyOnWriteArrayList<String>(list));
        else
            submitList(new CopyOnWriteArrayList<String>());
    }

    //==================================================================================
    static class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
        public static String TAG = "RecyclerViewHolder";
        /**
         * A weak reference keeps the holder from holding the adapter alive.
         */
        private WeakReference<IgnoreListAdapter> mAdapterPtr;
        private Context mContext;
        public TextView appName;
        public ImageView appIcon;
        public ImageView delete;
        public View row;
        //------------------------------------------------------------------------------
        public RecyclerViewHolder(View itemView, IgnoreListAdapter adapter) {
            super(itemView);

            mAdapterPtr = new WeakReference<IgnoreListAdapter>(adapter);
            // The application context is kept for tinting, not the adapter's context.
            mContext = adapter.mContext.getApplicationContext();

            // Resolves the theme's selectableItemBackground attribute to a drawable resource to
            // give the row pressed-state feedback.
            int background = ThemeHelper.getResourceId(adapter.mContext, android.R.attr.selectableItemBackground);
            itemView.setBackgroundResource(background);
            itemView.setClickable(true);
            // Registering this listener is what makes a long press open the context menu built
            // below.
            itemView.setOnCreateContextMenuListener(this);
            itemView.setOnClickListener(this);
            row = itemView;

            appIcon = itemView.findViewById(R.id.app_icon);
            appName = itemView.findViewById(R.id.app_name);

            delete = itemView.findViewById(R.id.delete);
            UiUtil.tintBackground(mContext, delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it follows any
                    // moves since the row was bound.
                    int position = getAbsoluteAdapterPosition();
                    IgnoreListAdapter adapter = mAdapterPtr.get();
                    adapter.deleteItem(position);
                }
            });
        }
        //------------------------------------------------------------------------------
        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            IgnoreListAdapter adapter = mAdapterPtr.get();
            // The menu stays empty once the adapter has been collected or has no context.
            if (adapter == null || adapter.mContext == null)
                return;
            MenuInflater inflater = new MenuInflater(adapter.mContext);
            inflater.inflate(R.menu.context_menu_whitelist, menu);
            for (int i = 0; i < menu.size(); i++) {
                // Every inflated item gets the same listener, which dispatches on the item id.
                menu.getItem(i).setOnMenuItemClickListener(mOnMyActionClickListener);
            }
        }
        //------------------------------------------------------------------------------
        @Override
        public void onClick(View v) {

        }
        //------------------------------------------------------------------------------
        private final MenuItem.OnMenuItemClickListener mOnMyActionClickListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                IgnoreListAdapter adapter = mAdapterPtr.get();
                if (adapter == null)
                    return false;
                int position = getAbsoluteAdapterPosition();
                String entry = adapter.getItem(position);


                int id = item.getItemId();

                // Only the remove action is consumed; returning false for any other id leaves it
                // to default handling.
                if (id == R.id.action_remove) {
                    adapter.deleteItem(position);
                    return true;
                }
                return false;
            }
        };
    }

        //==================================================================================
    private void deleteItem(int position) {
        // Any exception is logged instead of thrown, including the one getItem throws for a
        // position outside the current list.
        try {
        String app = getItem(position);
        if (app != null) {
            // The database delete runs only while the executor accepts work; the row is removed
            // from the display either way.
            if (executor != null && !executor.isShutdown()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        IgnoredAppDB.delete(app);
                    }
                });
            }
            // getCurrentList cannot be modified, so a copy is edited and submitted; for [a, b, c]
            // and position 1 the new list is [a, c], and the diff animates the removal.
            List<String> list = new ArrayList<String>(getCurrentList());
            list.remove(position);
            submitList(list);
        }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
