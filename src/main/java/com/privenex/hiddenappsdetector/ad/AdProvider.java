/*
 * Base class for ad providers. It keeps a weak activity reference, the application context, the
 * loaded ad list and a listener set, and leaves loadAds, renderView and releaseView as empty hooks
 * for subclasses. setup() must run first, because notifyAdsLoaded returns while mIsSetup is false;
 * release() clears that flag and the listeners again.
 */
package com.privenex.hiddenappsdetector.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdProvider {
    protected WeakReference<Activity> mActivityPtr;
    protected Context mContext;
    protected List<AdResource> mAdList;
    protected boolean mIsSetup;
    protected boolean mIsLoading;
    protected boolean mTestEnabled;
    protected Handler mUiHandler;
    protected boolean mAdsLoaded;
    protected WeakArrayList<AdProviderListener> mListeners;
    public static String TAG = AdProvider.class.getSimpleName();


    /**
     * Defaults to 1; AdManager sets it to 5 before loading.
     */
    protected int mRequestedAdsCount = 1;

    public boolean areAdsLoaded() {
        return mAdsLoaded;
    }

    /**
     * Filled through AdViewer's setters and passed to renderView and releaseView; adView is what
     * AdViewer adds to its content group.
     */
    public static class AdViewHolder {
        public View adView;
        public View callToActionView;
        public ImageView iconView;
        public TextView headlineView;
        public TextView bodyView;
        public View starRatingView;
        public View storeView;
    }

    public interface AdProviderListener {

        void onAdsLoaded(AdProvider provider);
    }

    public AdProvider(Activity activity){
        mIsLoading = false;

        mActivityPtr = new WeakReference<Activity>(activity);
        // Only the application context is held strongly, so the activity can be collected while
        // the provider lives.
        mContext = activity.getApplicationContext();
        init();
    }

    private void init() {
        mListeners = new WeakArrayList<>();
        mAdList = new ArrayList<>();
        mIsSetup = false;
        mTestEnabled = false;
        mAdsLoaded = false;
    }

    public void addListener(AdProviderListener listener) {
        mListeners.addUnique(listener);
    }
    public void enableTest(boolean enable){
        mTestEnabled = enable;
    }

    /**
     * Derived from the icon URL through AdUtil.md5, so two ads with the same icon URL get the same
     * key.
     */
    protected String generateAdKey(AdResource nativeAd){
        return AdUtil.md5(nativeAd.getIconUrl());
    }
    protected Activity getActivity() {
        return mActivityPtr.get();
    }
    public List<AdResource> getAds() {
        return mAdList;
    }
    public boolean isSetup() {
        return mIsSetup;
    }
    /**
     * No-op here; subclasses override it to start a request for the given placement.
     */
    public void loadAds(String placementId) {
    }

    /**
     * Listeners run synchronously on the calling thread; no list is passed, so they read results
     * through getAds().
     */
    protected void notifyAdsLoaded(){

        if(!mIsSetup) return;
        mIsLoading=false;
        if(Gtaf.isDebug())LogHelper.log(TAG, "notifyAdsLoaded");
        for (AdProviderListener listener : mListeners){
            listener.onAdsLoaded(this);
        }
    }

    /**
     * mAdList and mAdsLoaded are left as they are.
     */
    public void release() {
        mIsSetup=false;
        mListeners.clear();
        mIsLoading=false;
        mTestEnabled = false;

    }

    public void releaseView(AdViewHolder holder){

    }
    public void removeListener(AdProviderListener listener) {
        mListeners.remove(listener);
    }
    public void renderView(AdResource resource, AdViewHolder adView){

    }
    public void setRequestedAdsCount(int count) {
        mRequestedAdsCount = count;
    }
    /**
     * Uses the activity's main looper, or the process main looper once the activity has been
     * collected; both give the main thread's looper.
     */
    public void setup() {
        Activity activity = mActivityPtr.get();
        if(activity != null){
            mUiHandler = new Handler(activity.getMainLooper());
        } else{
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        mIsSetup = true;
    }

    public boolean supportsAppAds(){
        return false;
    }
}
