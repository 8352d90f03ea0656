package com.privenex.hiddenappsdetector.ad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The loaded ads, handed out in turn. With CPM sort the ads of the provider that delivered first
 * (the one asked first, the best paid) come before the others; otherwise they keep their order.
 * Used from the AdManager's thread and the UI thread.
 */
public class AdsPool {

    private final List<AdResource> mAds = new ArrayList<>();
    private List<AdResource> mSortedAds = new ArrayList<>();
    private boolean mCPMSort = false;
    private int mNext = 0;

    public synchronized void enableCPMSort() {
        mCPMSort = true;
    }

    public synchronized void reset() {
        mAds.clear();
        mSortedAds = new ArrayList<>();
        mNext = 0;
    }

    public synchronized void addAd(AdResource ad) {
        mAds.add(ad);
    }

    public synchronized void sortAds() {
        List<AdResource> sorted = new ArrayList<>(mAds);
        if (mCPMSort) {
            final List<AdProvider> providers = new ArrayList<>();
            for (AdResource ad : mAds) {
                if (!providers.contains(ad.getAdProvider()))
                    providers.add(ad.getAdProvider());
            }
            Collections.sort(sorted, (a, b) -> providers.indexOf(a.getAdProvider()) - providers.indexOf(b.getAdProvider()));
        }
        mSortedAds = sorted;
        mNext = 0;
    }

    public synchronized List<AdResource> getSortedAds() {
        return new ArrayList<>(mSortedAds);
    }

    /** The next ad in turn, starting again after the last; null when there is none. */
    public synchronized AdResource getNextAd() {
        if (mSortedAds.isEmpty())
            return null;
        AdResource ad = mSortedAds.get(mNext % mSortedAds.size());
        mNext = (mNext + 1) % mSortedAds.size();
        return ad;
    }
}
