/*
 * Coordinates native ad loading. load() checks the API level and connectivity, starts a
 * single-thread executor and builds a provider. After an optional consent check it queues
 * loadAdsTask, which picks a placement by days since install. The provider's callback queues
 * processLoadedAds on the same executor, which refills and sorts the pool, marks ads ready and
 * queues the listener notification. mInitialized gates most steps; release() clears it and shuts
 * down the executor, so later work is dropped. requestAd then draws from the pool.
 */
package com.privenex.hiddenappsdetector.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.privenex.hiddenappsdetector.prefs.SettingsHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdManager {
    protected WeakArrayList<AdManagerListener> mListeners;
    public static String TAG = AdManager.class.getSimpleName();

    private AdProvider mAdProvider;


    /**
     * Weak so the manager does not keep the activity alive; get() may return null, and that value
     * is passed straight to the provider constructor and the consent check.
     */
    private WeakReference<Activity> mActivityPtr;
    private Context mContext;
    private AdsPool mAdsPool;
    /**
     * Set true when loadAdsTask starts a request, and false once results are processed or the
     * request throws.
     */
    private boolean mLoadingAds = false;
    /**
     * Becomes true after processLoadedAds succeeds or deliverEmptyAds runs; release does not reset
     * it.
     */
    private boolean mAdsReady;

    protected boolean mInitialized;

    /**
     * Created in load() and null until load() passes its early checks; every queued task runs on
     * this one thread in order, so loading, processing and notification never overlap.
     */
    ExecutorService executor;
    public AdManager(Activity activity){

        LogHelper.log(TAG, "init ");
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();
        mInitialized = false;
        mAdsPool = new AdsPool();
        mLoadingAds = false;
        mAdsReady = false;
        mListeners = new WeakArrayList<>();
    }

    /**
     * True only above Q (API 29), so API 29 gives false and API 30 gives true; load() does nothing
     * when this is false.
     */
    public static boolean canLoadAds(){
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    public void addListener(AdManagerListener listener) {
        mListeners.addUnique(listener);
    }

    /**
     * Counts the pool's sorted list, which processLoadedAds fills, so this is false before the
     * first load completes and after release.
     */
    public boolean areAdsAvailable(){
        return mAdsPool.getSortedAds().size() > 0;
    }

    public boolean areAdsReady(){
        return mAdsReady;
    }

    /**
     * Requests five ads and takes test mode from AdConfig.DEBUG. If the constructor throws, null
     * is returned and load() stops; a throw in a later step returns the partly configured
     * provider.
     */
    public AdProvider createAdmobProvider(){

        LogHelper.log(TAG, "createAdmobProvider ");

        AdProvider adProvider = null;

        try {
            adProvider = new AdmobAdProvider(mActivityPtr.get());
            adProvider.setup();
            adProvider.setRequestedAdsCount(5);

            adProvider.enableTest(AdConfig.DEBUG);
            AdmobAdProvider provider = (AdmobAdProvider) adProvider;
            provider.setHideRatingIfContentIsAvailable(true);


        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return adProvider;
    }

    /**
     * Marks ads ready and sends listeners an empty list without touching the pool; the
     * notification is still dropped if the executor was never started or the manager is not
     * initialized.
     */
    public void deliverEmptyAds(){
        mLoadingAds = false;
        mAdsReady = true;
        notifyAdsReady(new ArrayList<>());
    }


    /**
     * Moves work from the provider's callback thread onto the executor, so processing is
     * serialized with loadAdsTask; callbacks after release are ignored because mInitialized is
     * false and the executor is shut down.
     */
    AdProvider.AdProviderListener mAdProviderListener =  new AdProvider.AdProviderListener() {

        @Override
        public void onAdsLoaded(AdProvider provider) {
            LogHelper.log(TAG, "onAdsLoaded");
            if(!mInitialized){
                LogHelper.log(TAG, "Not Initialized!");
                return;
            }
            if(executor != null && !executor.isShutdown()){
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processLoadedAds(provider);
                    }
                });
            }
        }

    };

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Each early return leaves mInitialized false, so a later call can retry. The executor starts
     * before the provider is created so a failed creation can shut it down again. mInitialized is
     * set before loading because loadAds and loadAdsTask refuse to run without it.
     */
    public void load() {
        LogHelper.log(TAG, "load");
        if(mInitialized){
            LogHelper.log(TAG, "Already loaded!");
            return;
        }
        if(!canLoadAds()){
            return;
        }

        if(!AdUtil.isOnline(mContext)){
            LogHelper.log(TAG, "No internet connection!");
            return;
        }
        startBackgroundThread();
        mAdsPool.enableCPMSort();
        mAdProvider = createAdmobProvider();
        if (mAdProvider == null) {
            stopBackgroundThread();
            return;
        }
        mAdProvider.addListener(mAdProviderListener);
        mInitialized = true;
        // When the setting says to ignore consent, ads are requested at once; otherwise the
        // request waits for the consent callback.
        if(SettingsHelper.i().getIgnoreUmp()){

            LogHelper.log(TAG, "IgnoreUmp ");
            loadAds();
        } else {
            UMPManager.checkForConsent(mActivityPtr.get(), new UMPManager.ConsentCallback() {
                @Override
                public void onConsentCheckCompleted() {
                    LogHelper.log(TAG, "onConsentCheckCompleted ");
                    loadAds();
                }
            });
        }

    }

    /**
     * Queues loadAdsTask; calls made before load() or after release are dropped.
     */
    public void loadAds()
    {
        if(!mInitialized){
            LogHelper.log(TAG, "Not Initialized!");
            return;
        }
        if(executor != null && !executor.isShutdown()){
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadAdsTask();
                }
            });
        }
    }

    /**
     * Chooses the placement, clears the pool and starts the provider's request; results arrive
     * later through mAdProviderListener.
     */
    public void loadAdsTask()
    {
        if(!mInitialized){
            LogHelper.log(TAG, "Not Initialized!");
            return;
        }
        mLoadingAds = true;
        try {

            long timeSinceInstall = PackageHelper.getAppFirstInstallTime(mContext,mContext.getPackageName());
            List<String> placementIds = Arrays.asList(AdConfig.ADMOB_PLACEMENT_NATIVE, AdConfig.ADMOB_PLACEMENT_NATIVE_AFTER_MONTH);

            String placementId = placementIds.get(0);
            // The install time is treated as epoch milliseconds and turned into the time elapsed
            // since install.
            timeSinceInstall = System.currentTimeMillis() - timeSinceInstall;

            // toDays truncates: 30 days and 23 hours gives 30 and keeps the first placement, while
            // 31 full days gives 31 and switches to the second.
            long daysSinceInstall = TimeUnit.MILLISECONDS.toDays(timeSinceInstall);

            if(daysSinceInstall > 30){
                // Installed for more than a month: use the second placement
                placementId = placementIds.get(1);
            }
            // Pooled ads are discarded as soon as a new request starts.
            mAdsPool.reset();
            mAdProvider.loadAds(placementId);
        } catch (Exception e) {
            // On failure only the loading flag is cleared; no onAdsReady is sent for this attempt.
            LogHelper.logx(TAG, e);
            mLoadingAds = false;
        }
    }

    /**
     * Rebuilds the pool from the provider's current list and sorts it. Listeners receive the
     * provider's list in its own order, while requestAd draws from the sorted pool.
     */
    public void processLoadedAds(AdProvider provider){
        LogHelper.log(TAG, "processLoadedAds");
        if(!mInitialized){
            LogHelper.log(TAG, "Not Initialized!");
            return;
        }

        List<AdResource> ads = provider.getAds();

        mAdsPool.reset();
        mLoadingAds = false;

        try {
            for (AdResource resource : ads) {

                mAdsPool.addAd(resource);
            }

            mAdsPool.sortAds();
            mAdsReady = true;
            notifyAdsReady(ads);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Listeners are called on the executor thread, not the UI thread, and only if the manager is
     * still initialized when the task runs.
     */
    private void notifyAdsReady(List<AdResource> ads) {
        if(executor != null && !executor.isShutdown()) executor.execute(new Runnable() {
            @Override
            public void run() {
                if(!mInitialized){
                    LogHelper.log(TAG, "Not Ready");
                    return;
                }
                for (AdManagerListener listener : mListeners) {
                    listener.onAdsReady(ads);
                }
            }
        });
    }


    /**
     * Does nothing unless load() succeeded. It detaches from the provider before releasing it,
     * then shuts down the executor; tasks already queued still run but see mInitialized false and
     * return.
     */
    public void release() {
        if(!mInitialized){
            return;
        }
        mInitialized=false;
        mListeners.clear();
        mAdsPool.reset();
        mAdProvider.removeListener(mAdProviderListener);
        mAdProvider.release();
        stopBackgroundThread();

    }

    public void removeListener(AdManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Delegates to the pool that processLoadedAds fills.
     */
    public AdResource requestAd(){
        return mAdsPool.getNextAd();
    }

    public interface AdManagerListener {

        void onAdsReady(List<AdResource> ads);
    }

    private void startBackgroundThread() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * shutdown() lets queued tasks finish but rejects new ones; the isShutdown checks before each
     * execute keep later calls from throwing.
     */
    private void stopBackgroundThread(){
        try {
            executor.shutdown();
        } catch (Exception e) {
            LogHelper.logx(TAG, e);
        }
    }
}
