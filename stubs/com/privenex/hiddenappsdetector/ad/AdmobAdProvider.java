/*
 * STAND-IN for the provider that wraps Google's mobile ad network, which is not rebuilt here.
 * It delivers no ads: loadAds reports, on the main thread, that loading finished with none.
 */
package com.privenex.hiddenappsdetector.ad;

import android.app.Activity;

public class AdmobAdProvider extends AdProvider {

    public AdmobAdProvider(Activity activity) {
        super(activity);
    }

    public void setHideRatingIfContentIsAvailable(boolean hide) {
    }

    @Override
    public void loadAds(String placementId) {
        if (!mIsSetup)
            return;
        mIsLoading = true;
        mAdList.clear();
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdsLoaded = true;
                notifyAdsLoaded();
            }
        });
    }
}
