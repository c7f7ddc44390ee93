/*
 * Turns each extra of a received broadcast into its own notification. For each key it logs the
 * key/value pair and builds a notification titled with the app name and showing the value's text.
 * Every notification opens MainActivity when tapped and uses the same vibration, sound and light
 * settings. On Android O and later the channel Tian_NOTIFYID is created at high importance before
 * each post, and the post uses an id taken from the extra's key.
 */
package com.fenberel.examine.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.fenberel.examine.R;

public class FirebaseBackgroundService extends WakefulBroadcastReceiver {

    private static final String TAG = "FirebaseService";

    public static final String Tian_NOTIFYID = "tian_notify";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "I'm in!!!");

        // A broadcast with no extras produces no notification at all.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                Log.e("FirebaseDataReceiver", "Key: " + key + " Value: " + value);
                String contextTitle = context.getString(R.string.app_name);
                // The body is the value's string form, so an extra holding the number 42 shows
                // "42".
                String notificationBody  = value.toString();
                // Request code 1 with FLAG_UPDATE_CURRENT means every pass reuses the same
                // PendingIntent to MainActivity instead of creating a new one.
                PendingIntent pendingIntent = PendingIntent
                        .getActivity(context, 1, new Intent(context, MainActivity.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                // The builder gets no channel id here; on O and later one is set below, and on
                // earlier versions no channel is needed.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher_round)
                        .setTicker("EFFECT")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(contextTitle)
                        .setContentIntent(pendingIntent)
                        .setContentText(notificationBody);

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The first entry is a delay and the entries then alternate between vibrating and
                // pausing. Here that gives a 1000 ms delay, then bursts of 500, 400 and 300 ms
                // with 1000 ms gaps, then a 200 ms burst, a 1000 ms gap and a final 100 ms burst.
                long[] pattern2 = { 1000, 500, 1000, 400, 1000, 300, 1000, 200, 1000, 100};
                notificationBuilder.setVibrate(pattern2);
                Uri path = Uri.parse("android.resource://com.veer.healthy/raw/clapping_short");
                notificationBuilder.setSound(path);
                // The green light is on for 1000 ms and off for 1000 ms.
                notificationBuilder.setLights(Color.GREEN, 1000, 1000);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CharSequence drivername = context.getString(R.string.app_name);
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    // Creating a channel whose id already exists does not change its importance,
                    // so repeating this for each key keeps the settings from the first creation.
                    NotificationChannel mChannel = new NotificationChannel(Tian_NOTIFYID, drivername, importance);

                    notificationBuilder.setChannelId(Tian_NOTIFYID);
                    notificationManager.createNotificationChannel(mChannel);
                }

                // One notification per extra, each under its own id.
                Notification notification =  notificationBuilder.build();
                // A later broadcast that carries the same key replaces the earlier notification,
                // because it gets the same id.
                notificationManager.notify(key.hashCode(), notification);
            }
        }
    }
}
