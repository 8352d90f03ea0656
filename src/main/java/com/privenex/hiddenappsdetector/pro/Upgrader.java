/*
 * Ties UpgraderBase to the Pro product id, reading saved Pro state from App and passing state
 * changes to ProHelper.
 */
package com.privenex.hiddenappsdetector.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.hiddenappsdetector.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {
    static String TAG = "Upgrader";

    public Upgrader(AppCompatActivity activity) {
        super(activity, ProConfig.SKU_PRO);
        // Upgrading is disabled whenever App.FORCE_PRO is true.
        setEnabled(!App.FORCE_PRO);
    }

    @Override
    protected boolean getSavedProState() {
        return App.isPro();
    }

    @Override
    protected void updateProState(boolean isPro) {
        // Each reported state is logged before being passed on.
        LogHelper.log(TAG, "updateProState " + isPro);
        ProHelper.updateProState(isPro);
    }
}
