/*
 * Shows a RecyclerView list of issue entries, in which entries whose level is AD are drawn as ad
 * rows and all other entries as issue rows with resolve, ignore, info and open-content actions.
 * The entry list is the single source for item count, view type and binding, and it is changed
 * through addEntry, setData, deleteItem or the row buttons. The owning activity is held weakly: it
 * supplies the UI thread for refreshes and the inflater for rows, and once it is gone, binding and
 * UI-thread refreshes stop. Ad viewers made during binding pile up until the adapter is detached,
 * which releases them all.
 */
package com.privenex.hiddenappsdetector.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.ad.AdViewer;
import com.privenex.hiddenappsdetector.model.AdEntry;
import com.privenex.hiddenappsdetector.model.IssueEntry;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static String TAG = IssuesAdapter.class.getSimpleName();
    /**
     * Application context from the activity, so that ad viewers and view holders never hold the
     * activity itself.
     */
    private Context mContext;
    /**
     * The two view type codes link getItemViewType to onCreateViewHolder and decide whether a row
     * is an AdViewHolder or an IssueViewHolder.
     */
    static int VIEW_TYPE_NORMAL = 0;
    static int VIEW_TYPE_AD = 1;

    private List<IssueEntry> mData;
    /**
     * Each ad viewer created while binding, kept only so that onDetachedFromRecyclerView can
     * release it.
     */
    private List<AdViewer> mAdViewers;
    /**
     * Weak, so the adapter does not keep the activity alive; every use must handle a null
     * referent.
     */
    private WeakReference<Activity> mActivityPtr;

    public IssuesAdapter(Activity activity) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();

        mData = new ArrayList<>();
        mAdViewers = new ArrayList<>();
    }

    /**
     * getData returns the live list, so the entry is appended in place; setData then stores the
     * same list again and posts a full refresh on the UI thread.
     */
    public void addEntry(IssueEntry entry) {
        List<IssueEntry> ls = getData();
        ls.add(entry);
        setData(ls);
    }

    /**
     * Removes the entry and tells the RecyclerView which row went away and that the rows from that
     * point on moved; for example, deleting position 2 of 5 leaves 4 entries, so the range call
     * starts at 2 and is given 4.
     */
    public void deleteItem(int position) {
        LogHelper.log(TAG, "deleteItem " + position);
        mData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size());
    }

    public List<IssueEntry> getData() {
        return mData;
    }

    /**
     * Returns null instead of throwing for any position outside 0 to size minus 1.
     */
    public IssueEntry getItem(int position) {
        if (position < 0 || position >= getData().size())
            return null;

        return getData().get(position);
    }


    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry whose level is AD must be an AdEntry, because the ad branch of onBindViewHolder
        // casts it.
        if (getItem(position).getLevel() == IssueEntry.IssueLevel.AD) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_NORMAL;
        }

    }

    public IssueEntry getLastItem() {
        if (getData().size() > 0)
            return getData().get(getData().size() - 1);
        return null;
    }

    /**
     * Full refresh posted to the UI thread, so it can be called from a background thread; it does
     * nothing once the activity has been collected.
     */
    public void notifyDataSetChangedOnUi() {
        if (mActivityPtr.get() == null)
            return;
        mActivityPtr.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView")final int position) {
        // With no activity left there is nothing to draw into, so binding stops early.
        Activity ctx = mActivityPtr.get();
        if (ctx == null)
            return;

        LogHelper.log(TAG, "onBindViewHolder " + position);

        if (position < 0 || position >= getData().size())
            return;

        final IssueEntry entry = getData().get(position);

        if (getItemViewType(position) == VIEW_TYPE_AD) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // A fresh ad viewer is made on every bind, including rebinds of a recycled holder, and
            // is wired to the row's views before the ad is shown.
            AdViewer adViewer = new AdViewer(mContext);

            adViewer.setAdContainer(adViewHolder.adContainer);
            // The same container view is passed both as the ad container and as the ad content.
            adViewer.setAdContent(adViewHolder.adContainer);
            adViewer.setAdView(adViewHolder.adView);
            adViewer.setTitleView(adViewHolder.adTitle);
            adViewer.setIconView(adViewHolder.adIcon);
            adViewer.setActionButton(adViewHolder.adAction);
            adViewer.setBody(adViewHolder.adBody);


            adViewer.showAd(((AdEntry) entry).getAd());
            adViewer.show();

            mAdViewers.add(adViewer);

        } else {

            if (holder instanceof IssueViewHolder) {
                final IssueViewHolder genericHolder = (IssueViewHolder) holder;

                genericHolder.icon.setImageDrawable(entry.getIcon());
                genericHolder.description.setText(entry.getDescription());
                genericHolder.resolve.setText(entry.getResolveLabel());

                // Both branches set clickability, background and visibility because holders are
                // recycled, and a row once bound as clickable would otherwise keep those settings
                // for a non-clickable entry.
                if (!entry.isContentClickable()) {
                    genericHolder.contentSection.setClickable(false);
                    genericHolder.contentSection.setBackground(null);
                    genericHolder.openContent.setVisibility(View.GONE);
                } else {
                    genericHolder.openContent.setVisibility(View.VISIBLE);

                    genericHolder.contentSection.setClickable(true);
                    genericHolder.contentSection.setBackgroundResource(R.drawable.highlight_bg_lighttheme);

                    genericHolder.contentSection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entry.onContentClicked();

                        }
                    });
                }

                // Hidden or shown on every bind for the same recycling reason; the listener is
                // attached only when the entry offers more info.
                if (!entry.canShowMoreInfo()) {
                    genericHolder.showInfo.setVisibility(View.GONE);
                } else {
                    genericHolder.showInfo.setVisibility(View.VISIBLE);
                    genericHolder.showInfo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            entry.showInfo();
                        }
                    });
                }

                genericHolder.resolve.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position captured when the row was bound is checked against the
                        // current list size before removing, so a click cannot index past the end
                        // of a list that has shrunk since then.
                        if (!mData.isEmpty() && position < mData.size()) {
                            // Only a resolve that reports success removes the row; on failure the
                            // entry stays listed.
                            if (entry.resolve()) {
                                mData.remove(position);
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, mData.size());
                            }
                        }
                    }
                });
                genericHolder.ignore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mData.isEmpty() && position < mData.size()) {
                            // Unlike resolve, ignoring always removes the row after telling the
                            // entry.
                            entry.ignore();
                            mData.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, mData.size());
                        }
                    }
                });
            }

            // Runs for every non-ad entry that is bound, each time it is bound, even when the
            // holder is not an IssueViewHolder.
            entry.onViewed();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        Activity activity = mActivityPtr.get();

        if (viewType == VIEW_TYPE_AD) {
            // Inflated with the activity, and with attachToRoot false because the RecyclerView
            // attaches the row itself.
            inflater = LayoutInflater.from(activity);
            View adView = inflater.inflate(R.layout.row_ad, parent, false);
            return new AdViewHolder(adView, this);
        }

        inflater = LayoutInflater.from(activity);
        View normalView = inflater.inflate(R.layout.row_issue, parent, false);
        return new IssueViewHolder(normalView, this);
    }


    /**
     * Looks up the views of an issue row once, when the holder is created, so that each bind only
     * fills them in.
     */
    static class IssueViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public static String TAG = IssueViewHolder.class.getSimpleName();

        public ImageView icon;
        public TextView description;
        public Button resolve;
        public ImageView showInfo;
        public Button ignore;

        public View leftPanel;
        public ImageView levelIcon;
        public ViewGroup contentSection;
        public View openContent;

        private WeakReference<IssuesAdapter> mAdapterPtr;
        private Context mContext;

        public IssueViewHolder(View v, IssuesAdapter adapter) {
            super(v);
            mAdapterPtr = new WeakReference<>(adapter);
            // Keeps only the application context and a weak adapter reference, so a holder keeps
            // neither the activity nor the adapter alive.
            mContext = adapter.mContext.getApplicationContext();

            row = v;
            icon = v.findViewById(R.id.issue_icon);
            description = v.findViewById(R.id.issue_description);
            ignore = v.findViewById(R.id.ignore);
            resolve = v.findViewById(R.id.resolve);
            showInfo = v.findViewById(R.id.show_info);

            leftPanel = v.findViewById(R.id.left_panel);
            levelIcon = v.findViewById(R.id.level_icon);
            contentSection = v.findViewById(R.id.content_section);

            openContent = v.findViewById(R.id.open_content);

        }

    }

    /**
     * Looks up the views of an ad row once so that each bind can hand them to a new AdViewer.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public static String TAG = AdViewHolder.class.getSimpleName();

        public ViewGroup adContainer;
        public View adView;
        public TextView adTitle;
        public ImageView adIcon;
        public Button adAction;
        public TextView adBody;

        private WeakReference<IssuesAdapter> mAdapterPtr;
        private Context mContext;

        public AdViewHolder(View v, IssuesAdapter adapter) {
            super(v);

            mAdapterPtr = new WeakReference<>(adapter);
            mContext = adapter.mContext.getApplicationContext();

            row = v;

            adContainer = v.findViewById(R.id.ad_container);
            adView = v.findViewById(R.id.ad_view);
            adTitle = v.findViewById(R.id.ad_title);
            adIcon = v.findViewById(R.id.ad_icon);
            adAction = v.findViewById(R.id.ad_call_to_action);
            adBody = v.findViewById(R.id.ad_body);

        }

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        LogHelper.log(TAG, "onDetachedFromRecyclerView");
        super.onDetachedFromRecyclerView(recyclerView);
        // Ad viewers created while binding are released together with the list
        for (AdViewer adViewer : mAdViewers) {
            adViewer.release();
        }
        // Clearing after the release keeps a later detach from releasing the same viewers a second
        // time.
        mAdViewers.clear();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes made by the caller to that list
     * show up at the next refresh or bind.
     */
    public void setData(List<IssueEntry> data) {
        mData = data;
        notifyDataSetChangedOnUi();
    }


}
