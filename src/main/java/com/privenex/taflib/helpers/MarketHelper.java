/*
 * Opens the store page of a package, by default this app's own.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    public static void showProductPage(Context context) {
        showProductPage(context, context.getPackageName());
    }

    public static void showProductPage(Context context, String pkg) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles the market scheme, the same page is opened through the store's web
        // address instead.
        if (context.getPackageManager().resolveActivity(market, 0) == null) {
            market = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        IntentHelper.startActivity(context, market);
    }
}
