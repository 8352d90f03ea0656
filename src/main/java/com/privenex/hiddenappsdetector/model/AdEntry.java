/*
 * Represents a sponsored-app row among the issue entries. It wraps an AdResource and reports the
 * AD level, so the base class leaves its color black.
 */
package com.privenex.hiddenappsdetector.model;

import android.content.Context;

import com.privenex.hiddenappsdetector.R;
import com.privenex.hiddenappsdetector.ad.AdResource;

public class AdEntry extends IssueEntry {
    public static String TAG = AdEntry.class.getSimpleName();

    AdResource mAd;


    public AdEntry(Context context, AdResource ad) {
        super(context);
        mAd = ad;
    }

    public AdResource getAd() {
        return mAd;
    }

    @Override
    public IssueLevel getLevel() {
        return IssueLevel.AD;
    }


    @Override
    public String getResolveLabel() {
        return "this is an ad";
    }

    @Override
    public String getTitle() {
        // Reads resources through the weakly held Context, so the Context must still be alive.
        return  getContext().getResources().getString(R.string.sponsored_app);
    }
}
