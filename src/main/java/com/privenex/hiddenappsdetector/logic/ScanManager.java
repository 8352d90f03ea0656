/*
 * Decides whether an installed package counts as a hidden-app threat. An app is hidden when it has
 * no launcher entry or its launcher activity is disabled. A hidden app is still excused if its
 * package is on a fixed name list, or if any of its signing certificates matches one gathered from
 * system apps and from apps installed no later than the earliest system app. initialize fills both
 * lists and must run before scanApp; otherwise both lists are empty and nothing is excused by name
 * or signature.
 */
package com.privenex.hiddenappsdetector.logic;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;

import com.privenex.hiddenappsdetector.App;
import com.privenex.hiddenappsdetector.model.ThreatInfo;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

    /**
     * Holds per-instance scan state: the name list, the collected certificates and the earliest
     * system install time, all filled by initialize.
     */
    public class ScanManager {

        public static String TAG = ScanManager.class.getSimpleName();
        Context mContext;
        Handler mHandler;

        /**
         * Filled by loadPreWhitelistedApps and matched by exact package name.
         */
        List<String> mPreWhitelistedApps;
        /**
         * Certificates of system apps, of the package checked by name in initialize, and of user
         * apps installed no later than FirstSystemInstallDate.
         */
        List<Signature> mWhitelistedSignatures;


        /**
         * Earliest first-install time seen among system apps; 0 means none has been recorded yet.
         */
        long FirstSystemInstallDate = 0;

        public ScanManager(Handler handler) {
            mContext = App.getContext();
            if (handler!=null)
                mHandler = handler;
            else mHandler = new Handler();

            mPreWhitelistedApps = new ArrayList<>();
            mWhitelistedSignatures = new ArrayList<>();

        }

        /**
         * Uses only its arguments, so it works without initialize; ReadAppsTask calls it this way
         * for every stored row.
         */
        public static boolean isHidden(Context c, String pkg) {
            LogHelper.log(TAG, "isHidden");
            boolean isAppHidden = false;
            try {
                PackageManager manager = c.getPackageManager();
                Intent i = manager.getLaunchIntentForPackage(pkg);
                // A null launch intent means the package has no activity a launcher can open,
                // which counts as hidden.
                if (i == null) {
                    LogHelper.log(TAG, "Launch intent null");
                    isAppHidden = true;
                } else {
                    //loads existing values for the component

                    ComponentName cn = new ComponentName(pkg, i.getComponent().getClassName());

                    // Only an explicit DISABLED state counts; DEFAULT and ENABLED both leave the
                    // app visible.
                    int state = manager.getComponentEnabledSetting(cn);
                    if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                        LogHelper.log(TAG, "getComponentEnabledSetting disabled ");
                        isAppHidden = true;
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a launch intent without a component, is logged and the
                // app is reported as not hidden.
                LogHelper.logx(e);
            }

            return isAppHidden;
        }

        /**
         * Package names excused by name alone in scanApp, before any hidden check is made.
         */
        private void loadPreWhitelistedApps() {
            mPreWhitelistedApps.add("com.google.android.ext.shared");
            mPreWhitelistedApps.add("com.google.android.syncadapters.contacts");
            mPreWhitelistedApps.add("com.google.android.webview");
            mPreWhitelistedApps.add("com.google.android.apps.turbo");
            mPreWhitelistedApps.add("com.google.android.apps.multidevice.client");
            mPreWhitelistedApps.add("com.google.android.apps.books");
            mPreWhitelistedApps.add("com.google.android.apps.docs.editors.docs");
            mPreWhitelistedApps.add("com.google.android.apps.docs");
            mPreWhitelistedApps.add("com.google.android.apps.tachyon");
            mPreWhitelistedApps.add("com.google.android.gm.exchange");
            mPreWhitelistedApps.add("com.android.facelock");
            mPreWhitelistedApps.add("com.google.android.launcher");
            mPreWhitelistedApps.add("com.google.android.gm");
            mPreWhitelistedApps.add("com.google.android.tts");
            mPreWhitelistedApps.add("com.google.vr.vrcore");
            mPreWhitelistedApps.add("com.google.android.apps.wallpaper");
            mPreWhitelistedApps.add("com.google.android.youtube.tv.leanback");
            mPreWhitelistedApps.add("com.google.android.atv.widget");
            mPreWhitelistedApps.add("com.google.android.landscape");
            mPreWhitelistedApps.add("com.google.android.tv.voiceinput");
            mPreWhitelistedApps.add("com.google.android.leanback.ime");
            mPreWhitelistedApps.add("com.google.android.tv.remote.service.leanback");
            mPreWhitelistedApps.add("com.google.android.tvrecommendations.leanback");
            mPreWhitelistedApps.add("com.google.android.play.games.leanback");
            mPreWhitelistedApps.add("com.google.android.videos.leanback");
            mPreWhitelistedApps.add("com.google.android.gsf.notouch");
            mPreWhitelistedApps.add("com.google.android.youtube");
            mPreWhitelistedApps.add("com.google.android.street");
            mPreWhitelistedApps.add("com.google.android.apps.docs.editors.slides");
            mPreWhitelistedApps.add("com.google.android.apps.docs.editors.sheets");
            mPreWhitelistedApps.add("com.google.android.apps.tycho");
            mPreWhitelistedApps.add("com.google.android.apps.photos.vrmode");
            mPreWhitelistedApps.add("com.google.android.apps.photos");
            mPreWhitelistedApps.add("com.google.android.apps.nexuslauncher");
            mPreWhitelistedApps.add("com.google.android.nexusicons");
            mPreWhitelistedApps.add("com.google.android.apps.magazines");
            mPreWhitelistedApps.add("com.google.android.videos.vrmode");
            mPreWhitelistedApps.add("com.google.android.videos");
            mPreWhitelistedApps.add("com.google.android.markup");
            mPreWhitelistedApps.add("com.google.android.keep");
            mPreWhitelistedApps.add("com.google.android.apps.cloudprint");
            mPreWhitelistedApps.add("com.google.android.ims");
            mPreWhitelistedApps.add("com.android.chrome");
            mPreWhitelistedApps.add("com.google.android.syncadapters.calendar");
            mPreWhitelistedApps.add("com.google.android.instantapps.supervisor");
            mPreWhitelistedApps.add("com.google.android.talk");
            mPreWhitelistedApps.add("com.google.android.music");
            mPreWhitelistedApps.add("com.google.android.marvin.talkback");
            mPreWhitelistedApps.add("com.google.android.inputmethod.latin");
            mPreWhitelistedApps.add("com.google.android.deskclock");
            mPreWhitelistedApps.add("com.google.android.calculator");
            mPreWhitelistedApps.add("com.google.android.apps.walletnfcrel");
            mPreWhitelistedApps.add("com.google.android.apps.messaging");
            mPreWhitelistedApps.add("com.google.android.apps.maps");
            mPreWhitelistedApps.add("com.google.android.apps.fitness");
            mPreWhitelistedApps.add("com.google.android.apps.enterprise.dmagent");
            mPreWhitelistedApps.add("com.google.android.apps.assistant");
            mPreWhitelistedApps.add("com.google.android.marvin.intersectionexplorer");
            mPreWhitelistedApps.add("com.google.android.spotlightstories");
            mPreWhitelistedApps.add("com.google.android.katniss");
            mPreWhitelistedApps.add("com.google.android.apps.youtube.music");
            mPreWhitelistedApps.add("com.google.android.play.games");
            mPreWhitelistedApps.add("com.google.android.gms");
            mPreWhitelistedApps.add("com.google.android.feedback");
            mPreWhitelistedApps.add("com.google.android.ext.services");
            mPreWhitelistedApps.add("com.google.android.dialer");
            mPreWhitelistedApps.add("com.google.android.contacts");
            mPreWhitelistedApps.add("com.google.android.configupdater");
            mPreWhitelistedApps.add("com.google.android.carriersetup");
            mPreWhitelistedApps.add("com.google.android.backuptransport");
            mPreWhitelistedApps.add("com.google.android.as");
            mPreWhitelistedApps.add("com.google.android.apps.wellbeing");
            mPreWhitelistedApps.add("com.google.android.apps.restore");
            mPreWhitelistedApps.add("com.google.android.apps.pixelmigrate");
            mPreWhitelistedApps.add("com.google.android.apps.nexuslauncher");
            mPreWhitelistedApps.add("com.google.android.apps.mediashell.leanback");
            mPreWhitelistedApps.add("com.google.android.apps.gcs");
            mPreWhitelistedApps.add("com.google.android.androidforwork");
            mPreWhitelistedApps.add("com.android.vending.leanback");
            mPreWhitelistedApps.add("com.android.vending");
            mPreWhitelistedApps.add("com.google.android.tv.remote.service.leanback");
            mPreWhitelistedApps.add("com.google.android.tv.remotepairing");
            mPreWhitelistedApps.add("com.google.android.tv.remote");
            mPreWhitelistedApps.add("com.google.android.tv.leanback");
            mPreWhitelistedApps.add("com.google.android.tungsten.setupwraith");
            mPreWhitelistedApps.add("com.google.android.tungsten.overscan");
            mPreWhitelistedApps.add("com.google.android.tag");
            mPreWhitelistedApps.add("com.google.android.tungsten.setupwraith");
            mPreWhitelistedApps.add("com.google.android.storagemanager");
            mPreWhitelistedApps.add("com.google.android.setupwizard");
            mPreWhitelistedApps.add("com.google.android.partnersetup");
            mPreWhitelistedApps.add("com.google.android.pano.packageinstaller");
            mPreWhitelistedApps.add("com.google.android.packageinstaller");
            mPreWhitelistedApps.add("com.google.android.onetimeinitializer");
            mPreWhitelistedApps.add("com.google.android.leanbacklauncher.recommendations.leanback");
            mPreWhitelistedApps.add("com.google.android.leanbacklauncher.leanback");
            mPreWhitelistedApps.add("com.google.android.katniss.leanback");
            mPreWhitelistedApps.add("com.google.android.gsf.login");
            mPreWhitelistedApps.add("com.google.android.gsf");
            mPreWhitelistedApps.add("com.google.android.googlequicksearchbox");
            mPreWhitelistedApps.add("com.google.android.gms.setup");
            mPreWhitelistedApps.add("com.google.android.gms.leanback");

        }

        /**
         * Gathers the data that excuses hidden apps by reading install times and certificates for
         * every system app and for qualifying user apps, so scanApp can compare against lists
         * built once.
         */
        public void initialize() {
            loadPreWhitelistedApps();
            //get system apps
            List<String> systemApps = PackageHelper.getSystemApps(mContext);
            PackageManager manager = mContext.getPackageManager();


            // Each system app both narrows the earliest install time and contributes its signing
            // certificates.
            for (String pkg : systemApps) {
                long installDate = PackageHelper.getAppFirstInstallTime(mContext, pkg);
                // The first value is taken as it is; later ones replace it only when positive and
                // smaller, so times 5000, 3000, 0, 4000 give 5000, then 3000, then 3000 twice.
                if (FirstSystemInstallDate==0){
                    FirstSystemInstallDate = installDate;
                } else if (installDate > 0 && installDate < FirstSystemInstallDate) {
                    FirstSystemInstallDate = installDate;
                }

                try {
                    // GET_SIGNATURES fills packageInfo.signatures with the signing certificates,
                    // and each one is compared as a whole.
                    PackageInfo packageInfo = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
                    for (Signature sig : packageInfo.signatures) {
                        // Signature.equals compares the certificate bytes, so contains keeps one
                        // copy of a certificate shared by several apps.
                        if (!mWhitelistedSignatures.contains(sig))
                            mWhitelistedSignatures.add(sig);
                    }
                } catch (Exception e) {
                    // A package that cannot be read still counts toward the earliest time above;
                    // only its certificates are lost.
                    LogHelper.logx(e);
                }


            }

            try {
                // add google signatures, this will filter out google apps without loading there package name
                if (PackageHelper.isPackageInstalled(mContext, "com.google.android.gms")) {
                    PackageInfo packageInfo = manager.getPackageInfo("com.google.android.gms", PackageManager.GET_SIGNATURES);
                    for (Signature sig : packageInfo.signatures) {
                        if (!mWhitelistedSignatures.contains(sig))
                            mWhitelistedSignatures.add(sig);
                    }
                }
            } catch (Exception e) {
                // A failure here is logged, and the user-app pass below still runs.
                LogHelper.logx(e);
            }


            //get user apps installed no later than the earliest system app
            List<String> userApps = PackageHelper.getUserApps(mContext);
            for (String userApp : userApps) {
                long installDate = PackageHelper.getAppFirstInstallTime(mContext, userApp);
                // Uses <=, so an app installed in the same millisecond as the earliest system app
                // qualifies; if no system app was found the bound stays 0.
                if (installDate <= FirstSystemInstallDate) {
                    try {
                        PackageInfo packageInfo = manager.getPackageInfo(userApp, PackageManager.GET_SIGNATURES);
                        for (Signature sig : packageInfo.signatures) {
                            if (!mWhitelistedSignatures.contains(sig))
                                mWhitelistedSignatures.add(sig);
                        }
                    } catch (Exception e) {
                        LogHelper.logx(e);
                    }
                }


            }

        }

        /**
         * Returns an empty ThreatInfo from the no-argument constructor unless the package is
         * hidden, not on the name list and matched by no collected certificate; only then is a
         * ThreatInfo built with the package and its hidden flag.
         */
        public ThreatInfo scanApp(String pkg) {
            ThreatInfo threat = new ThreatInfo();

            // Listed packages skip even the hidden check, so they are never reported.
            if (!mPreWhitelistedApps.contains(pkg)){
                boolean hidden = isHidden(mContext, pkg);
                // Visible apps end here with the empty result; the certificate check runs only for
                // hidden ones.
                if (hidden) {
                    LogHelper.log(TAG, "Threat found " + pkg);
                    LogHelper.log(TAG, "FirstSystemInstallDate  "+ FirstSystemInstallDate);

                    PackageManager manager = mContext.getPackageManager();
                    boolean whitelisted = false;

                    try {
                        //try to get installer package
                        String installerPackage = manager.getInstallerPackageName(pkg);
                        // The installer name is only logged and plays no part in the decision.
                        LogHelper.log(TAG, "installerPackageName  " + installerPackage);
                        PackageInfo packageInfo = manager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);

                        // One matching certificate is enough; the loop stops at the first match.
                        for (Signature sig : packageInfo.signatures) {
                            if (mWhitelistedSignatures.contains(sig)) {
                                LogHelper.log(TAG, "The app is whitelisted based on signature ");
                                whitelisted = true;
                                break;
                            }
                        }

                    } catch (Exception e) {
                        // If the package info cannot be read, whitelisted stays false and the
                        // hidden app is reported as a threat.
                        LogHelper.logx(e);
                    }

                    if (!whitelisted) {
                        // The flag passed here is always true, since this branch is reached only
                        // when hidden is true.
                        threat = new ThreatInfo(pkg, hidden);
                    }
                }
            }


            return threat;
        }

    }
