/*
 * Shows one ad at a time in views the caller supplies. Callers register the container, an optional
 * content group and an attached view, plus the ad's child views held in mHolder. showAd then lets
 * the ad's provider render into mHolder and places mHolder.adView in the content group. mCurrentAd
 * marks the viewer busy until recycle asks the provider to release the views and clears the
 * holder. release also hides everything and drops all view references, while show and hide only
 * change visibility.
 */
package com.privenex.hiddenappsdetector.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

public class AdViewer{
    private Context mContext;
    Boolean mEnabled;
    ViewGroup mAdContainer;
    ViewGroup mAdContent;
    /**
     * Extra view whose visibility follows the container in show() and hide().
     */
    View mAttachedView;
    private AdResource mCurrentAd;
    public static String TAG = AdViewer.class.getSimpleName();

    AdProvider.AdViewHolder mHolder;

    public AdViewer(Context context){
        mEnabled = true;
        mContext = context;
        mHolder = new AdProvider.AdViewHolder();
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    public ViewGroup getAdContent() {
        return mAdContent;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public AdProvider.AdViewHolder getViewHolder() {
        return mHolder;
    }
    public  void hide(){

        if(mAdContainer != null) mAdContainer.setVisibility(View.GONE);
        if(mAttachedView!= null) mAttachedView.setVisibility(View.GONE);

    }
    /**
     * True once either group is set; setAdContainer also fills the content group when it is empty.
     */
    public boolean isSetup(){
        return (mAdContainer != null|| mAdContent != null);
    }

    public boolean isShowing(){
        return (mCurrentAd != null);
    }

    /**
     * No-op when nothing is shown. It nulls every holder field, so the view setters must be called
     * again before the next showAd.
     */
    public void recycle(){
        try {
            if(!isShowing()) return;

            AdProvider provider = mCurrentAd.getAdProvider();
            if(provider != null) provider.releaseView(mHolder);
            else LogHelper.log(TAG, "ad provider is null");

            mHolder.adView = null;
            mHolder.iconView = null;
            mHolder.callToActionView = null;
            mHolder.headlineView = null;
            mHolder.bodyView = null;
            mHolder.starRatingView = null;
            mHolder.storeView = null;
            mCurrentAd = null;

        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public  void release(){

        if(Gtaf.isDebug())LogHelper.log(TAG, "release");

        hide();
        // Hides first, then releases the current ad; the holder fields are cleared again below
        // because recycle is skipped when nothing is shown.
        if(isShowing()) recycle();


        mAttachedView = null;
        mAdContainer = null;
        mAdContent = null;
        mHolder.adView = null;
        mHolder.iconView = null;
        mHolder.callToActionView = null;
        mHolder.headlineView = null;
        mHolder.bodyView = null;
        mHolder.starRatingView = null;
        mHolder.storeView = null;

    }

    public void setActionButton(View button){
        mHolder.callToActionView = button;
    }

    /**
     * The content group defaults to the container only when none is set, so setAdContent called
     * earlier keeps its group and called later overrides it.
     */
    public void setAdContainer(ViewGroup container){
        mAdContainer = container;
        if(mAdContent == null) mAdContent = mAdContainer;
    }

    public void setAdContent(ViewGroup view){
        mAdContent = view;
    }

    public void setAdView(View view){
        mHolder.adView = view;
    }
    public void setAttachedView(View view){
        mAttachedView = view;
    }
    public void setBody(TextView tv){
        mHolder.bodyView = tv;
    }

    public void setEnabled(boolean enabled){
        mEnabled = enabled;
    }
    public void setIconView(ImageView iv){
        mHolder.iconView = iv;
    }

    public void setRatingBar(RatingBar ratingBar){
        mHolder.starRatingView = ratingBar;
    }
    public void setTitleView(TextView tv){
        mHolder.headlineView = tv;
    }
    /**
     * Unlike hide(), this also makes the content group visible.
     */
    public void show(){

        if(mAdContainer != null) mAdContainer.setVisibility(View.VISIBLE);
        if(mAttachedView != null) mAttachedView.setVisibility(View.VISIBLE);
        if(mAdContent != null) mAdContent.setVisibility(View.VISIBLE);

    }


    /**
     * Ignored while another ad is shown. mCurrentAd is set before rendering, so even when the
     * provider is gone or rendering throws, the viewer stays busy until recycle().
     */
    public void showAd(AdResource adData) {

        if(Gtaf.isDebug())LogHelper.log(TAG, "showAd");

        try {
            if(mCurrentAd != null){
                if(Gtaf.isDebug())LogHelper.log(TAG, "The ad view is being used");
                return;
            }

            mCurrentAd = adData;

            AdProvider provider = mCurrentAd.getAdProvider();
            if(provider != null) provider.renderView(mCurrentAd, mHolder);
            else LogHelper.log(TAG, "ad provider is null");

            // Clears earlier children so only this ad's view remains; a null content group throws
            // here, and the catch below logs it.
            mAdContent.removeAllViews();
            mAdContent.addView(mHolder.adView);

        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

}
