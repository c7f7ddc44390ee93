/*
 * Handles Firebase Cloud Messaging messages. When the data payload is not empty, it builds a
 * notification from the title and body fields. The type field picks the activity that a tap opens,
 * and the notification is posted under fixed id 1 on channel "1", so each new message replaces the
 * previous one. Whether or not a notification was shown, the body text is then sent as message 999
 * to the static handler set through SetHandle, if there is one.
 */
package com.fenberel.examine.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.fenberel.examine.R;
import com.fenberel.examine.activity.KnowledgeListActivity;
import com.fenberel.examine.activity.MessageActivity;
import com.fenberel.examine.activity.NewsActivity;
import com.fenberel.examine.activity.Report2Activity;
import com.fenberel.examine.activity.ScheduleActivity;

import java.io.Serializable;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    public static final String Tian_NOTIFYID = "tian_notify";
    /**
     * It is static, so a handler registered by any component through SetHandle is seen by every
     * instance of this service. A null value turns off the forwarding at the end of
     * onMessageReceived.
     */
    public  static Handler m_handler = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // It stays "" when the payload is empty or has no body, and that empty string is still
        // forwarded to the handler.
        String strBody = "";

        // A message without data skips to the handler with strBody still "".
        if (remoteMessage.getData().size() > 0) {
            Log.d("HEALTHY", "Message data payload: " + remoteMessage.getData());
            Intent intent = null;
            Context context = getApplicationContext();
            CharSequence title = remoteMessage.getData().get("title");
            CharSequence body = remoteMessage.getData().get("body");
            // A missing body field becomes "" for the handler, while the notification below still
            // receives the raw, possibly null, body.
            strBody = body == null ? "" : body.toString();
            // The intent is selected by type and opens when the notification is tapped.
            if( remoteMessage.getData().get("type") != null){
                CharSequence type = remoteMessage.getData().get("type");
                // Type codes: "0" main, "1" news, "2" knowledge list, "3" schedule, "4" report,
                // "5" messages. Any other code leaves intent null, and a missing type falls back
                // to MainActivity.
                if (type.toString().equals("0")) {
                    intent = new Intent(context, MainActivity.class);
                } else if (type.toString().equals("1")) {
                    intent = new Intent(context, NewsActivity.class);
                } else if (type.toString().equals("2")) {
                    intent = new Intent(context, KnowledgeListActivity.class);
                }else if (type.toString().equals("3")) {
                    intent = new Intent(this, ScheduleActivity.class);
                }else if (type.toString().equals("4")) {
                    intent = new Intent(context, Report2Activity.class);
                }else if (type.toString().equals("5")) {
                    intent = new Intent(context, MessageActivity.class);
                }
            }else{
                intent = new Intent(context, MainActivity.class);
            }
            // On versions before O the channel id "1" is ignored. From O on it must match the
            // channel created below.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1")
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            // With an unknown type code, intent stays null and the notification is posted with no
            // tap action. setAutoCancel has no tap to react to in that case.
            if (intent != null)
                notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            // The pattern starts at once, vibrates for 100 ms, pauses 10 seconds, then vibrates
            // for 300 ms.
            long[] pattern2 = { 0, 100, 10000, 300};
            notificationBuilder.setVibrate(pattern2);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later the channel's light and vibration settings govern the notification,
            // not the builder's own settings.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("1", this.getString(R.string.app_name), importance);
                notificationChannel.setDescription(this.getString(R.string.app_name));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The fixed id means only the latest message's notification is kept on screen.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
        }

        if( m_handler != null ) {
            Message msg = new Message();
            msg.what = 999;
            msg.obj = strBody;
            // sendMessage delivers msg on the looper thread that the handler belongs to, not on
            // the thread that called onMessageReceived.
            m_handler.sendMessage(msg);
        }
    }

    /**
     * Passing null stops the body from being forwarded for later messages.
     */
    public static void SetHandle( Handler handle) {
        m_handler = handle;
    }

    /**
     * Returns "" when the key is absent. A present key's value is cast to String, so a key mapped
     * to null gives null.
     */
    private String getString(Map data, String key) {
        String str = "";
        if (data.containsKey(key)) {
            str = (String) data.get(key);
        }

        return str;
    }

    /**
     * A null msg is replaced with "", and the ticker text is the app name. Both are then passed to
     * Util_Notify.notify together with extra and three true flags.
     */
    private void showNotification(Context ctx, String title, String msg, Serializable extra) {
        String tickerTxt = ctx.getString(R.string.app_name);
        if (tickerTxt == null) {
            tickerTxt = "";
        }
        if (msg == null) {
            msg = "";
        }

        Util_Notify.notify(ctx, tickerTxt, msg, true, true, true, extra);
    }


}
