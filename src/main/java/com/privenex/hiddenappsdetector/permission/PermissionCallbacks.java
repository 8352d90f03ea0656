/*
 * Bundles one permission request for EasyPermissions: the requested permissions, request code,
 * rationale text, a Runnable to run once granted, and the Activity or Fragment host. The host is
 * held weakly, so getHost returns null after it is collected. On denial, the full requested list
 * and the rationale go to EasyPermissions.checkDeniedPermissionsNeverAskAgain, together with
 * settings and cancel labels.
 */
package com.privenex.hiddenappsdetector.permission;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.privenex.hiddenappsdetector.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class PermissionCallbacks implements EasyPermissions.PermissionCallbacks{
    int requestCode;
    String[] permissions;
    Runnable grantedCallback;
    String rationaleMsg;
    /**
     * Empty until setTag is called; only read back through getTag.
     */
    String mTag = "" ;



    WeakReference<Object> hostPtr;
    @Override
    public Object getHost() {
        return hostPtr.get();
    };

    public PermissionCallbacks(Activity activity, String[] reqPermissions, int code, String reqReason, Runnable callback){
        hostPtr = new WeakReference<>(activity);
        permissions = reqPermissions;
        requestCode = code;
        rationaleMsg = reqReason;
        grantedCallback = callback;
    }
    public PermissionCallbacks(Fragment fragment, String[] reqPermissions, int code, String reqReason, Runnable callback){
        hostPtr = new WeakReference<>(fragment);
        permissions = reqPermissions;
        requestCode = code;
        rationaleMsg = reqReason;
        grantedCallback = callback;
    }


    public String getTag() {
        return mTag;
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Passes the whole requested list, not only perms, with the rationale and button labels.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(
                this,
                rationaleMsg,
                R.string.perm_action_openSettings,
                R.string.perm_action_cancel,
                Arrays.asList(permissions));
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the callback only when every requested permission was granted. For example, if
        // CAMERA and LOCATION were requested but only CAMERA was granted, nothing runs. A null
        // callback is skipped.
        if (perms.containsAll(Arrays.asList(permissions))) {
            if (grantedCallback != null) {
                grantedCallback.run();
            }
        }
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
