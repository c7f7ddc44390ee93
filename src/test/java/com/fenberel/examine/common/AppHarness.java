package com.fenberel.examine.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.beltatix.h2u_examine_hmc101.StartApp;
import com.fenberel.examine.activity.LoginPhone_V2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stub server in this process, with the app's setting pointing at
 * it, and as a freshly started app process (no session in APIClient).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        System.setProperty("examine.server", server.url());
        restartProcess();
    }

    @After
    public void stopServer() {
        System.clearProperty("examine.server");
        server.stop();
    }

    /** What a new app process starts with: APIClient holds no cookies in memory. */
    protected static void restartProcess() {
        APIClient client = APIClient.getInstance();
        client.mHttpClient.getCookieStore().clear();
        client.cookies = null;
        client.myCookieStore = null;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out", StartApp.runUntil(condition));
    }

    /** Waits for the screen that activity starts next and opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity activity, Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (T) StartApp.open(intent);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the latest toast says text. */
    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the screen's progress dialog is gone, that is until the reply was handled. */
    protected static void waitForReply() throws InterruptedException {
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof android.app.ProgressDialog && d.isShowing())
                    return false;
            return true;
        });
    }

    /** A value the app stored in its settings. */
    protected static String setting(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ManagerDefine.HEALTHY_SETTING, 0).getString(key, "");
    }

    /** The last SMS code the server sent to mobile. */
    protected String smsCode(String mobile) {
        String line = null;
        for (String sms : server.outbox)
            if (sms.startsWith("SMS to " + mobile + ": "))
                line = sms;
        assertNotNull("no SMS to " + mobile, line);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** The app's start, logged out: the phone login screen it opens. */
    protected static LoginPhone_V2Activity startLoggedOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        return next(main, LoginPhone_V2Activity.class);
    }

    /**
     * The phone login from the app's start as a person does it: send the code, type it from the
     * SMS, log in. Returns the intent of the screen the login opened.
     */
    protected Intent loginByPhone(String mobile) throws Exception {
        LoginPhone_V2Activity login = startLoggedOut();
        type(login, com.fenberel.examine.R.id.editID, mobile);
        click(login, com.fenberel.examine.R.id.btnsen);
        waitFor(() -> !setting("aCode").isEmpty());
        type(login, com.fenberel.examine.R.id.editPWD, smsCode(mobile));
        click(login, com.fenberel.examine.R.id.btnLogin);
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
