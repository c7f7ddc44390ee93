/*
 * Feeds push messages straight into the app's messaging service and background receiver, then
 * reads what was posted through the NotificationManager shadow. The first test also keeps a
 * schedule screen in front. There the body is expected as an alert dialog with a short vibration.
 * Pausing that screen must leave MyFcmListenerService.m_handler null.
 */
package com.fenberel.examine.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.fenberel.examine.activity.HomeActivity;
import com.fenberel.examine.activity.ScheduleActivity;
import com.fenberel.examine.common.AppHarness;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: the notification and its screen, and the body forwarded to the screen in front. */
public class PushTest extends AppHarness {

    /**
     * Builds a RemoteMessage from a plain Bundle of title, body and type. It hands the message to
     * a service created through Robolectric, so the service has a context set up.
     */
    private static void push(String title, String body, String type) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("type", type);
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushReachesTheOpenScheduleAndItsNotificationOpensTheSchedule() throws Exception {
        loginByPhone("0912345678");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.bGetFunction("1"));
        ActivityController<ScheduleActivity> controller = Robolectric.buildActivity(ScheduleActivity.class).setup();
        waitFor(() -> controller.get().BTN_Vec.size() == 4);
        waitForReply();

        push("健檢通知", "請至205抽血室", "3");
        // Id 1 is the notification id these pushes are expected to use.
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals("請至205抽血室", shadowOf(posted).getContentText().toString());
        // The notification's PendingIntent is read back through its shadow's saved intent to see
        // which screen a tap opens.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(ScheduleActivity.class.getName(), opens.getComponent().getClassName());

        waitFor(() -> "請至205抽血室".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow keeps the length of the last vibration; a short buzz means one second or
        // less.
        assertTrue("a short buzz", shadowOf(vibrator).getMilliseconds() <= 1000);

        // Pausing the schedule must clear the service's static handler.
        controller.pause();
        assertNull("a screen that left the front gets no push", MyFcmListenerService.m_handler);
    }

    /**
     * A push with a null body must still post its notification, titled with the push title.
     */
    @Test
    public void pushWithoutABodyStillPostsItsNotification() {
        push("健檢通知", null, "1");
        Notification posted = shadowOf(notifications()).getNotification(1);
        assertEquals("健檢通知", shadowOf(posted).getContentTitle().toString());
    }

    /**
     * The background receiver is called directly with a RECEIVE intent. Its two string extras, "a"
     * and "b", must give two notifications, one per text.
     */
    @Test
    public void backgroundPushPostsOneNotificationPerExtra() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("a", "第一則").putExtra("b", "第二則");
        new FirebaseBackgroundService().onReceive(RuntimeEnvironment.getApplication(), intent);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(notifications()).getAllNotifications())
            texts.add(shadowOf(n).getContentText().toString());
        assertEquals(2, texts.size());
        assertTrue(texts.contains("第一則") && texts.contains("第二則"));
    }
}
