/*
 * Helpers for Android runtime permissions, plus two DialogFragments used around a permission
 * request. hasPermissionsGranted is true only when every listed permission is granted, while
 * shouldShowRequestPermissionRationale is true as soon as any one needs a rationale.
 * PermissionRationaleDialog keeps its permissions, request code, message and finish flag in
 * fragment arguments; OK sends the request from the fragment and Cancel can finish the host
 * activity. ErrorDialog shows a message and finishes the activity when OK is tapped.
 */
package com.privenex.hiddenappsdetector.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privenex.hiddenappsdetector.App;

/**
 * Runtime Permission utility class.
 */
public class PermissionUtil {

    /**
     * Permissions required to read and write external storage.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Returns {@code true} if permissions are granted.
     * <p>
     * A shortcut for {@link ContextCompat#checkSelfPermission(Context, String)}.
     *
     * @param context     context
     * @param permissions array of permissions
     */
    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        // Returns false at the first denied permission; an empty array yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager
                    .PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns {@code true} if external storage permissions are granted.
     */
    public static boolean hasStoragePermissionsGranted(){
        // Uses the application context, so no Activity is needed to call it.
        return hasPermissionsGranted(App.getContext(), STORAGE_PERMISSIONS);
    }

    /**
     * Returns {@code true} if a rationale should be shown for any of the given permissions.
     * <p>
     * A shortcut for {@link Fragment#shouldShowRequestPermissionRationale(String)}.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,
            String[] permissions) {
        // Stops at the first permission that needs a rationale; an empty array yields false.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dialog for error message.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static String TAG = "ErrorDialog";

        /**
         * The message goes into the arguments Bundle, which the FragmentManager restores when it
         * re-creates the fragment, so the dialog survives rotation.
         */
        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Captured when the dialog is built, so OK finishes the activity that hosted it at
            // that time.
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new OkClickListener(activity))
                    .create();
        }


        /**
         * Inner class; finishing the activity makes this error end the screen.
         */
        class OkClickListener implements  DialogInterface.OnClickListener{
            final Activity activity;

            OkClickListener(Activity activity){
                this.activity = activity;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }

    }

    /**
     * Dialog to show permission rationale.
     */
    public static class PermissionRationaleDialog extends DialogFragment {

        /**
         * Keys for the Bundle written in newInstance and read back in onCreateDialog.
         */
        static String KEY_PERMISSIONS="keyPermissions";
        static String KEY_REQUEST_CODE="keyRequestCode";
        static String KEY_MSG="keyMsg";
        static String KEY_FINISH="keyFinish";

        /**
         * finishActivity decides whether Cancel also closes the host activity.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions,
                                                     int requestCode, String message, boolean finishActivity) {
            Bundle args = new Bundle();
            args.putStringArray(KEY_PERMISSIONS, permissions);
            args.putInt(KEY_REQUEST_CODE, requestCode);
            args.putString(KEY_MSG, message);
            args.putBoolean(KEY_FINISH, finishActivity);

            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read from the arguments on every creation, so a restored fragment rebuilds the same
            // dialog.
            final String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            final int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok, new PositiveClickListener(permissions, requestCode) )
                    .setNegativeButton(android.R.string.cancel, new NegativeClickListener(getArguments().getBoolean(KEY_FINISH)))
                    .create();
        }



        class PositiveClickListener implements DialogInterface.OnClickListener{
            final String[] permissions;
            final int requestCode;
            PositiveClickListener(String[] permissions, int requestCode){
                this.permissions = permissions;
                this.requestCode = requestCode;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This is the fragment's own requestPermissions, so the outcome is delivered to
                // this fragment's onRequestPermissionsResult with requestCode.
                requestPermissions(permissions, requestCode);
            }
        }

        class NegativeClickListener implements DialogInterface.OnClickListener{
            final boolean finish;
            NegativeClickListener(boolean finish){
                this.finish = finish;
            }
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When finish is false, Cancel only dismisses the dialog and the activity stays.
                if (finish) {
                    getActivity().finish();
                }
            }
        }
    }
}
