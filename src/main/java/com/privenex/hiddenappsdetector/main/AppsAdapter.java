/*
 * Shows a list of AppInfo entries in a RecyclerView, one row per app with its label, icon, start
 * date, a hidden-app notice and two action buttons. setData copies the incoming list and submits
 * it. The ListAdapter then diffs it against the previous list on a background thread using
 * DIFF_CALLBACK, and onBindViewHolder fills the changed rows. Row buttons open the system app-info
 * page or launch the app. A tap on the row itself opens the store page for non-system apps through
 * the view holder, which reaches the adapter's items by weak reference.
 */
package com.privenex.hiddenappsdetector.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.logic.SystemUtil;
import com.privenex.hiddenappsdetector.model.AppInfo;
import com.privenex.hiddenappsdetector.utils.UiUtil;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends ListAdapter<AppInfo, AppsAdapter.RecyclerViewHolder> {

    public static String TAG = AppsAdapter.class.getSimpleName();
    /**
     * Themed copy of the localized application context, used to inflate rows and to resolve
     * labels, icons and intents.
     */
    private Context mContext;

    /**
     * Adapter's own copy of the last list given to setData; the ListAdapter holds the list
     * actually shown.
     */
    private List<AppInfo> mData = new ArrayList<>();

    public static final DiffUtil.ItemCallback<AppInfo> DIFF_CALLBACK
            = new DiffUtil.ItemCallback<AppInfo>() {
        @Override
        public boolean areItemsTheSame(@NonNull AppInfo oldItem,
                                       @NonNull AppInfo newItem) {
            // Items are identified by package name
            return oldItem.getEntity().getPackage().equals(newItem.getEntity().getPackage());
        }

        @Override
        public boolean areContentsTheSame(@NonNull AppInfo oldItem,
                                          @NonNull AppInfo newItem) {
            // Rows with the same package must also match on hidden flag and start date; a change
            // in either rebinds the row in place rather than replacing it.
            return oldItem.getEntity().getPackage().equals(newItem.getEntity().getPackage())
                    && oldItem.isHidden() == newItem.isHidden() && oldItem.getStartDate() == newItem.getStartDate();

        }
    };

    public AppsAdapter(Activity activity) {
        super(DIFF_CALLBACK);
        mContext = UiUtil.getAppThemedContext(App.getLocalizedContext());
    }


    @Override
    public AppsAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View row = inflater.inflate(R.layout.row_app, parent, false);
        return new RecyclerViewHolder(row, this);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

        // Label and icon are resolved from the package name at each bind, not cached in the entry.
        final AppInfo entry = getItem(position);
        holder.appName.setText(PackageHelper.getAppLabel(mContext, entry.getPackageName()));
        holder.appIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, entry.getPackageName()));
        holder.startDate.setText(entry.getStartDateFormatted());

        // Set both ways because a recycled row keeps the visibility left by its previous app.
        if (entry.isHidden()) {
            holder.hiddenAppMsg.setVisibility(View.VISIBLE);
        } else {
            holder.hiddenAppMsg.setVisibility(View.GONE);
        }

        Drawable infoIcon = UiUtil.tintIconWhite(mContext, R.drawable.ic_app_info);
        // mutate() gives this drawable its own state, so tinting it does not alter other drawables
        // loaded from the same resource.
        Drawable startIcon = UiUtil.tintIconWhite(mContext, ContextCompat.getDrawable(mContext, R.drawable.ic_start).mutate());

        holder.startApp.setEnabled(true);

        holder.showAppInfo.setImageDrawable(infoIcon);
        holder.startApp.setImageDrawable(startIcon);


        // Listeners are replaced on each bind so they capture the entry now at this position, not
        // the one a recycled row showed before.
        holder.showAppInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.showAppInfoPage(mContext, entry.getPackageName());
            }
        });

        holder.startApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.launchApp(mContext, entry.getPackageName());
            }
        });

    }


    /**
     * A fresh list is always submitted because ListAdapter ignores a second submission of the same
     * list instance; null clears the rows. Example: setData with three apps shows three rows, then
     * setData(null) submits an empty list and all three are removed.
     */
    public void setData(List<AppInfo> data) {
        if (data != null) {
            mData.clear();
            mData.addAll(data);
            submitList(new ArrayList<>(mData));
        } else {
            mData.clear();
            submitList(new ArrayList<>());

        }
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder
            implements
            View.OnCreateContextMenuListener,
            View.OnClickListener

    {

        public static String TAG = RecyclerViewHolder.class.getSimpleName();

        public TextView appName;
        public ImageView appIcon;
        public TextView startDate;

        public View row;

        public ImageView showAppInfo;
        public ImageView startApp;

        /**
         * Weak so a holder kept by a view doesn't keep the adapter alive; onClick does nothing
         * once it has been collected.
         */
        private WeakReference<AppsAdapter> mAdapterPtr;
        private Context mContext;

        public View hiddenAppMsg;


        public RecyclerViewHolder(View rowView, AppsAdapter adapter) {
            super(rowView);

            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            // without this click will be disabled
            rowView.setClickable(true);

            rowView.setOnCreateContextMenuListener(this);
            rowView.setOnClickListener(this);

            row = rowView;


            appIcon = rowView.findViewById(R.id.app_icon);
            appName = rowView.findViewById(R.id.app_name);
            showAppInfo = rowView.findViewById(R.id.show_app_info);
            startApp = rowView.findViewById(R.id.start_app);
            startDate = rowView.findViewById(R.id.start_date);

            hiddenAppMsg = rowView.findViewById(R.id.hidden_app_message);
        }



        @Override
        public void onClick(View v) {
            AppsAdapter adapter = mAdapterPtr.get();
            if (adapter != null) {
                try {
                    // Position is read at click time; for a holder no longer bound it is -1,
                    // getItem throws, and the catch below logs it.
                    AppInfo appInfo = adapter.getItem(getAbsoluteAdapterPosition());

                    if (appInfo != null) {
                        String pkg = appInfo.getPackageName();
                        // Taps on system apps do nothing; a failed lookup counts as non-system and
                        // still opens the store page.
                        if (!SystemUtil.isSystemApp(pkg)) {
                            MarketHelper.showProductPage(mContext, pkg);
                        }
                    }
                } catch (Exception e) {
                    LogHelper.logx(TAG, e);
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        }
    }

}
