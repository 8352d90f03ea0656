/*
 * Covers the ad layer. The unpaid main screen loads ads but keeps the ad container hidden. An
 * AdManager loads whether the consent step is skipped or used. AdsPool sorts its ads, hands them
 * out in turn and empties on reset.
 */
package com.privenex.hiddenappsdetector.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.AppTestBase;
import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class AdsTest extends AppTestBase {

    @Test
    public void theUnpaidMainScreenRunsTheAdsWithoutShowingAny() {
        MainActivity activity = startMain().get();
        AdManager manager = App.getAdManager();
        // waitFor keeps running the main looper until loading reports ready.
        waitFor(manager::areAdsReady);
        // Even with ads ready, requestAd gives null here and the container stays gone.
        assertNull(manager.requestAd());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_container).getVisibility());
    }

    @Test
    public void adsLoadOnBothConsentPaths() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // The same load, wait and release cycle runs once with the consent step ignored and once
        // with it used. A new manager is used per run.
        for (boolean ignoreConsent : new boolean[]{true, false}) {
            App.settings().setIgnoreUmp(ignoreConsent);
            AdManager manager = new AdManager(activity);
            manager.load();
            waitFor(manager::areAdsReady);
            manager.release();
        }
    }

    @Test
    public void thePoolHandsOutAdsInTurnBestProviderFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AdProvider first = new AdProvider(activity);
        AdProvider second = new AdProvider(activity);
        AdResource a = new AdResource(first), b = new AdResource(second), c = new AdResource(first);

        AdsPool pool = new AdsPool();
        // An empty pool gives null rather than throwing.
        assertNull(pool.getNextAd());
        pool.enableCPMSort();
        for (AdResource ad : Arrays.asList(a, b, c))
            pool.addAd(ad);
        pool.sortAds();
        // The expected order a, c, b puts both ads of the first provider ahead of the second's,
        // keeping their insertion order.
        assertEquals(Arrays.asList(a, c, b), pool.getSortedAds());
        // getNextAd walks the sorted list and wraps around, so the fourth call returns a again.
        assertEquals(Arrays.asList(a, c, b, a), Arrays.asList(pool.getNextAd(), pool.getNextAd(), pool.getNextAd(), pool.getNextAd()));

        pool.reset();
        assertTrue(pool.getSortedAds().isEmpty());
    }
}
