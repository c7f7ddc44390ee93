/*
 * Drives the launcher screen under Robolectric against the harness's test server. It checks the
 * logged-out route to the phone login and which saved values that route clears. It also checks
 * that a saved session survives a process restart and what the two buttons do after a failed
 * request. The last test changes the "examine.server" system property and sets it back before the
 * buttons are used.
 */
package com.beltatix.h2u_examine_hmc101;

import android.app.Activity;
import android.content.Intent;

import com.fenberel.examine.activity.BaseActivity;
import com.fenberel.examine.activity.HomeActivity;
import com.fenberel.examine.activity.LoginEXActivity;
import com.fenberel.examine.activity.LoginPhone_V2Activity;
import com.fenberel.examine.common.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: MainActivity asks isLogin a second after opening and routes by the answer. */
public class MainActivityTest extends AppHarness {

    private MainActivity launch() {
        // setup() runs the create, start and resume steps, so the delayed isLogin check is already
        // scheduled when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void loggedOutStartClearsTheLoginAndOpensThePhoneLogin() throws Exception {
        MainActivity main = launch();
        // Seeds seven keys so the test can tell which of them the logged-out route clears and
        // which it leaves alone.
        for (String key : new String[]{"LPP", "LN", "LB", "LBE", "LI", "HBEE", "HP"})
            main.SetShareSetting(key, "old");
        // Advancing 900 ms stays just under the one-second delay, so no screen may have opened
        // yet.
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull("isLogin waits a second", shadowOf(main).peekNextStartedActivity());

        // next comes from AppHarness and is typed here to return the LoginPhone_V2Activity that
        // MainActivity starts after the delay.
        LoginPhone_V2Activity login = next(main, LoginPhone_V2Activity.class);
        // Type "0" is the value the phone login carries when it is reached from the launcher.
        assertEquals("0", login.m_strType);
        for (String key : new String[]{"LPP", "LN", "LB", "LBE", "LI", "HBEE"})
            assertEquals(key, "", main.getShareSetting(key));
        // HP was seeded too but is not among the cleared six, so it must keep its old value.
        assertEquals("only the six login values are cleared", "old", main.getShareSetting("HP"));
    }

    @Test
    public void aRestartedAppWithTheSavedSessionGoesHome() throws Exception {
        // Logs in and saves the session before restartProcess, so only what was persisted can
        // route the new launch to Home.
        loginByPhone("0912345678");
        restartProcess();
        next(launch(), HomeActivity.class);
    }

    @Test
    public void aFailedRequestShowsMaintenanceAndTheButtonsAskAgainOrOpenIdLogin() throws Exception {
        // Port 1 on the loopback address is expected to refuse the connection, so isLogin's
        // request fails and the maintenance toast shows.
        System.setProperty("examine.server", "http://127.0.0.1:1");
        MainActivity main = launch();
        waitForToast("伺服器維護中..");
        // A failed request must not route anywhere; the screen stays up with its two buttons.
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The server address is set back before the click, so the request that btnType1 repeats
        // reaches the test server.
        System.setProperty("examine.server", server.url());
        click(main, R.id.btnType1);
        next(main, LoginPhone_V2Activity.class);

        click(main, R.id.btnType2);
        // btnType2 opens the examinee-ID login directly, so only the started intent's class is
        // compared.
        assertEquals(LoginEXActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
