/*
 * Posts one status-bar notification whose tap opens MainActivity with the caller's Serializable
 * under the "extra" key. The ticker also serves as the title and, on Android O and later, as the
 * channel's name. The three booleans pick which system defaults apply.
 */
package com.fenberel.examine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.fenberel.examine.R;

import java.io.Serializable;

/**
 * Posts a notification that opens the launcher with the given extra.
 */
public class Util_Notify {

    public static void notify(Context ctx, String ticker, String msg, boolean sound, boolean vibrate, boolean lights, Serializable extra) {
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("extra", extra);
        // Each true flag adds one default bit: sound and lights true with vibrate false gives
        // DEFAULT_SOUND | DEFAULT_LIGHTS, and all three false gives 0, so no defaults apply.
        int defaults = (sound ? NotificationCompat.DEFAULT_SOUND : 0) | (vibrate ? NotificationCompat.DEFAULT_VIBRATE : 0) | (lights ? NotificationCompat.DEFAULT_LIGHTS : 0);
        // Request code 2 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and swaps in the
        // newest extras, so an older notification still showing would deliver the latest extra
        // when tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, MyFcmListenerService.Tian_NOTIFYID)
                .setSmallIcon(R.drawable.ic_launcher_round)
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(msg)
                .setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the channel id used by the builder must be
        // registered before notify, and registering the same id again on later calls is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(MyFcmListenerService.Tian_NOTIFYID, ticker, NotificationManager.IMPORTANCE_DEFAULT));
        // The fixed id 2 makes each new notification replace the previous one instead of adding
        // another.
        manager.notify(2, builder.build());
    }
}
