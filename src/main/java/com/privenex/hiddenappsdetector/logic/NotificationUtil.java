/*
 * Builds the app's low-priority notification and posts, replaces or cancels it through the system
 * NotificationManager. Both public builders go through createNotificationBuilder. That method
 * first makes sure the channel exists on API 26 and later, then attaches a tap action that opens
 * MainActivity. The notification ID is a static computed once per process, so the cancel overload
 * without an id only reaches a notification posted with the current process's value.
 */
package com.privenex.hiddenappsdetector.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.privenex.hiddenappsdetector.MainActivity;
import com.privenex.hiddenappsdetector.R;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {

    public static String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Computed once when the class loads: a clock reading ending in 4321 ms gives 4321 % 10000 +
     * 100 = 4421, so values fall in 100 to 10099 and can differ between processes.
     */
    public static final int NOTIFICATION_ID = ((int) (System.currentTimeMillis() % 10000)) + 100;

    /**
     * Every notification built here uses this channel; createChannel looks it up by this ID, so a
     * different ID would register a second channel rather than change the existing one.
     */
    private static final String CHANNEL_ID = "my_channel_01";

    /**
     * Added to 2 when creating the tap PendingIntent, giving request code 1002; with
     * FLAG_UPDATE_CURRENT each build reuses and updates that one PendingIntent.
     */
    static int REQUEST_CODE_BASE =  1000;


    public static Notification buildEmptyNotification(Context context) {
        // Passes false so the listener hook is skipped; otherwise it builds the same notification
        // as buildNotification.
        NotificationCompat.Builder notifBuilder = createNotificationBuilder(context, false);

        return notifBuilder.build();
    }

    public static Notification buildNotification(Context context) {
        NotificationCompat.Builder notifBuilder = createNotificationBuilder(context, true);

        return notifBuilder.build();
    }

    public static void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static void cancelNotification(Context context ) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches only a notification posted with the ID computed in this process, since
        // NOTIFICATION_ID is recomputed each time the class is loaded.
        notificationManager.cancel(NOTIFICATION_ID);
    }

    public static void cancelNotification(Context context , int id ) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
// the NotificationChannel class is new and not in the support library
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Returning early when the channel already exists makes every later build a simple lookup.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }
        CharSequence name = context.getResources().getString(R.string.app_name);
        String description = name+" Channel";
        // Low importance posts without sound; badges, lights and vibration are switched off below
        // as well.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.setShowBadge(false);
        channel.enableLights(false);
        channel.enableVibration(false);
// Register the channel with the system; you can't change the importance
// or other notification behaviors after this

        notificationManager.createNotificationChannel(channel);

    }

    private static NotificationCompat.Builder createNotificationBuilder(Context context, boolean setupListeners) {
        NotificationCompat.Builder notifBuilder = null;

        try {
            // Channels exist only from API 26; on older releases the builder ignores CHANNEL_ID
            // and setPriority below sets the ranking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
// Create the NotificationChannel
                createChannel(context);
            }

            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = null;
            // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
            // there; both branches otherwise build the same intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // CLEAR_TOP together with SINGLE_TOP hands the intent to an existing MainActivity
                // at the top of its task through onNewIntent instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 2,
                        intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                pendingIntent = PendingIntent.getActivity(context, REQUEST_CODE_BASE + 2,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            notifBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setSmallIcon(R.drawable.ic_notif_app_icon)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(context.getResources().getString( R.string.app_name))
                    .setContentText(context.getResources().getString( R.string.notification_description))
                    .setColor(ContextCompat.getColor(context, R.color.lightTheme_accent))
                    .setAutoCancel(false);

            if (setupListeners){
                setupListeners(context, notifBuilder, AppService.class);
            }

        } catch (Exception e) {
            // A failure in any step above is only logged; the method then returns null, or the
            // builder if the failure came after it was assigned.
            LogHelper.logx(e);
        }
        return notifBuilder;

    }

    private static void setupListeners(Context context, NotificationCompat.Builder notifBuilder, Class serviceClass) {
    }

    public static void updateNotification(Context context,int id, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with an ID that is already shown replaces that notification in place.
        notificationManager.notify(id, notification);

    }
}
