/*
 * Exercises the home screen after a phone login. It checks the hospital values stored in shared
 * settings, the tiles that open a screen or refuse with a hint depending on the hospital's
 * functions and the member's bound ID, and logout from both Home and the settings menu. The
 * helpers share the home field set by loginHome, so they must run after it.
 */
package com.fenberel.examine.activity;

import android.app.Activity;
import android.content.Intent;

import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: the hospital's values, the tiles' gates and routes, the logouts. */
public class HomeTest extends AppHarness {

    /**
     * Set by loginHome and read by assertOpens and assertRefused.
     */
    private HomeActivity home;

    private HomeActivity loginHome(String mobile) throws Exception {
        loginByPhone(mobile);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the first sign that Home's replies have arrived, either the badge becoming
        // visible or the function list filling, and then lets the remaining replies finish.
        waitFor(() -> home.tvKMread.getVisibility() == android.view.View.VISIBLE || !home.Function_Vec.isEmpty());
        waitForReply();
        return home;
    }

    private void assertOpens(int tile, Class<? extends Activity> screen) {
        click(home, tile);
        // getNextStartedActivity also removes the intent from the queue, so each assertOpens sees
        // only its own tile's start.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private void assertRefused(int tile, int hint) {
        click(home, tile);
        // A refused tile starts nothing and shows the given hint string as a toast.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hospitalValuesAreStoredAndEachTileIsGatedByTheHospitalsFunctions() throws Exception {
        loginHome("0912345678");
        assertEquals("健康健檢中心", text(home, R.id.tvHosName));
        assertEquals("B26121701", home.getShareSetting("HBEE"));
        // The hospital's function list is stored as a comma-separated string of codes.
        assertEquals("1,2,3,5,6,8", home.getShareSetting("Hf"));
        // HP and HR are built on the test server's address, which is why they are compared against
        // server.url().
        assertEquals(server.url() + "/legacy/QueryClinicListByBarcode?barcodeStr=", home.getShareSetting("HP"));
        assertEquals(server.url() + "/legacy/", home.getShareSetting("HR"));
        waitFor(() -> shown(home, R.id.tvKMread));
        // The ID bind tile is hidden for a member whose ID is already bound.
        assertFalse("a bound member needs no ID bind tile", shown(home, R.id.imvSetting));

        assertOpens(R.id.imvSch, ScheduleActivity.class);
        assertOpens(R.id.imvschlist, CheckItemListActivity.class);
        assertOpens(R.id.imvQuestion, QuestionActivity.class);
        assertOpens(R.id.imvMessage, MessageActivity.class);
        assertOpens(R.id.imvOrder, NewsActivity.class);
        assertOpens(R.id.imvUserInfo, UserInfoSetActivity.class);
        assertOpens(R.id.imvReport, Report2Activity.class);
        // These three tiles are refused with hint22 for this hospital, while the seven tiles above
        // open.
        assertRefused(R.id.imvNews, R.string.login_phone_hint22);
        assertRefused(R.id.imvHRA, R.string.login_phone_hint22);
        assertRefused(R.id.imvNews2, R.string.login_phone_hint22);
    }

    @Test
    public void memberWithoutHospitalGetsEveryFunctionButUnboundTilesAskForTheId() throws Exception {
        loginHome("0933222111");
        // A member without hospital data gets this toast, and Home then fills all 13 function
        // codes.
        waitForToast("尚未有體檢院所資料");
        assertEquals(13, home.Function_Vec.size());
        assertEquals("", home.getShareSetting("HP"));
        assertTrue(shown(home, R.id.imvSetting));

        // Tiles that need a bound ID refuse with hint19 even though every function is allowed.
        assertRefused(R.id.imvSch, R.string.login_phone_hint19);
        assertRefused(R.id.imvReport, R.string.login_phone_hint19);
        assertRefused(R.id.imvMessage, R.string.login_phone_hint19);
        assertRefused(R.id.imvHealthSave, R.string.login_phone_hint22);
        assertOpens(R.id.imvSetting, IDCheckVerifyActivity.class);
    }

    @Test
    public void logoutClearsTheHospitalValuesAndTheSavedSession() throws Exception {
        loginHome("0912345678");
        click(home, R.id.imvLogout);
        // Logout finishes Home after its request, so the test waits for finishing before it reads
        // the toast and the cleared values.
        waitFor(home::isFinishing);
        assertEquals("已登出!", ShadowToast.getTextOfLatestToast());
        assertEquals("", home.getShareSetting("HBEE"));
        assertEquals("", home.getShareSetting("HP"));

        restartProcess();
        // After a restart, restoring the cookie store finds nothing, which shows that logout also
        // cleared the saved session.
        APIClient.getInstance().RestoreCookieStore(home);
        assertTrue("nothing to bring back", APIClient.getInstance().cookies.isEmpty());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // With no session to bring back, the launcher routes to the phone login.
        next(main, LoginPhone_V2Activity.class);
    }

    @Test
    public void settingsMenuOpensTheProfileAndLogsOut() throws Exception {
        loginByPhone("0912345678");
        SettingListActivity settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        click(settings, R.id.linearUserInfo);
        assertEquals(UserInfoSetActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A new settings screen is built because the first one has already started the profile.
        settings = Robolectric.buildActivity(SettingListActivity.class).setup().get();
        click(settings, R.id.linearLogout);
        waitFor(settings::isFinishing);
        assertEquals("已登出!", ShadowToast.getTextOfLatestToast());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        next(main, LoginPhone_V2Activity.class);
    }
}
