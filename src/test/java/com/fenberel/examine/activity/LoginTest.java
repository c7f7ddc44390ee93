/*
 * Covers the three login paths: phone and SMS code or account and password, examinee ID, and the
 * hospital build. The tests read SMS codes from the test server's outbox via smsCode and check
 * toasts, started screens and saved settings. The phone-login tests begin from a logged-out state.
 * The hospital test changes the static ManagerDefine.APP_USER_TYPE and sets it back in a finally
 * block, because static fields outlive a single test in the same JVM.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.text.InputType;
import android.widget.TextView;

import com.beltatix.h2u_examine_hmc101.MainActivity;
import com.fenberel.examine.R;
import com.fenberel.examine.common.AppHarness;
import com.fenberel.examine.common.ManagerDefine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three logins: by phone and SMS code (or account), by examinee ID, and the hospital's. */
public class LoginTest extends AppHarness {

    @Test
    public void newPhoneLogsInWithTheSmsCodeAndGoesOnToBindTheId() throws Exception {
        Intent next = loginByPhone("0955666777");
        assertEquals(IDCheckVerifyActivity.class.getName(), next.getComponent().getClassName());
        // A new member reaches the bind screen with Type "0", and the number just used is saved
        // under "pp".
        assertEquals("0", next.getStringExtra("Type"));
        assertEquals("0955666777", setting("pp"));
    }

    @Test
    public void boundMemberGoesHomeAndWrongOrUsedCodesShowTheServersMessage() throws Exception {
        LoginPhone_V2Activity login = startLoggedOut();
        type(login, R.id.editID, "0912345678");
        click(login, R.id.btnsen);
        // The code request finishes when the screen stores a nonempty "aCode", and only then is
        // the SMS expected in the outbox.
        waitFor(() -> !login.getShareSetting("aCode").isEmpty());
        String code = smsCode("0912345678");

        // Picks a six-digit code that is guaranteed to differ from the real one: 111111 when the
        // real code is 000000, otherwise 000000.
        type(login, R.id.editPWD, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btnLogin);
        waitForToast("驗證碼錯誤");

        type(login, R.id.editPWD, code);
        click(login, R.id.btnLogin);
        next(login, HomeActivity.class);
        // A bound member's login stores LI "1" and the bound ID under LPP.
        assertEquals("1", login.getShareSetting("LI"));
        assertEquals("A123456789", login.getShareSetting("LPP"));

        // A new screen submits the code that has already been accepted, which the server refuses
        // as used.
        LoginPhone_V2Activity again = Robolectric.buildActivity(LoginPhone_V2Activity.class, new Intent().putExtra("Type", "0")).setup().get();
        type(again, R.id.editPWD, code);
        click(again, R.id.btnLogin);
        waitForToast("驗證碼已使用,請重新取得");
    }

    @Test
    public void codeButtonChecksTheNumberAndCountsDownNinetySeconds() throws Exception {
        LoginPhone_V2Activity login = startLoggedOut();
        // Nine digits fail the ten-digit mobile check on the device, so nothing is sent and the
        // outbox stays empty.
        type(login, R.id.editID, "091234567");
        click(login, R.id.btnsen);
        assertEquals("請填寫正確手機號碼(十碼)", ShadowToast.getTextOfLatestToast());
        assertTrue(server.outbox.isEmpty());

        type(login, R.id.editID, "0912345678");
        click(login, R.id.btnsen);
        // A valid number starts a 90-second countdown that shows on the button and disables it.
        assertEquals("請稍後...90", text(login, R.id.btnsen));
        assertFalse(login.btnsen.isClickable());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("請稍後...89", text(login, R.id.btnsen));
        // 1 second plus 89 more adds up to the full 90, after which the button offers a resend and
        // is clickable again.
        ShadowLooper.idleMainLooper(89, TimeUnit.SECONDS);
        assertEquals("未收到簡訊,重新發送.", text(login, R.id.btnsen));
        assertTrue(login.btnsen.isClickable());
    }

    @Test
    public void accountModeLogsInWithAccountAndPassword() throws Exception {
        LoginPhone_V2Activity login = startLoggedOut();
        // Two clicks return to phone mode, where both fields take only numbers.
        click(login, R.id.checkBoxLogin);
        click(login, R.id.checkBoxLogin);
        for (int field : new int[]{R.id.editID, R.id.editPWD})
            assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) login.findViewById(field)).getInputType() & InputType.TYPE_MASK_CLASS);
        // A third click switches to account mode, where the code button is hidden and free text is
        // typed.
        click(login, R.id.checkBoxLogin);
        assertFalse(shown(login, R.id.btnsen));
        type(login, R.id.editID, "ming");
        type(login, R.id.editPWD, "wrong");
        click(login, R.id.btnLogin);
        waitForToast("帳號或密碼錯誤");

        type(login, R.id.editPWD, "ming1234");
        click(login, R.id.btnLogin);
        next(login, HomeActivity.class);
    }

    @Test
    public void examineeIdLoginOpensThatExamsProgress() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        click(main, com.beltatix.h2u_examine_hmc101.R.id.btnType2);
        LoginEXActivity ex = next(main, LoginEXActivity.class);

        click(ex, R.id.btnLogin);
        assertEquals("請填寫ID", ShadowToast.getTextOfLatestToast());
        // B287654326 passes the national ID checksum (10 + 184 + 6 = 200), and the toast expected
        // is the server's no-record reply.
        type(ex, R.id.editID, "B287654326");
        click(ex, R.id.btnLogin);
        waitForToast("查無受檢資料");

        type(ex, R.id.editID, "A123456789");
        click(ex, R.id.btnLogin);
        // A matching ID opens the progress screen, stores the exam's HBEE and shows the examinee's
        // name before the room list loads.
        ScheduleActivity schedule = next(ex, ScheduleActivity.class);
        assertEquals("B26121701", ex.getShareSetting("HBEE"));
        assertEquals("王小明", text(schedule, R.id.tvUserInfo));
        waitFor(() -> schedule.RoomInfo_Vec.size() == 4);
    }

    @Test
    public void hospitalBuildLogsInWithIdPhoneAndCodeAndLogsOutWithA20() throws Exception {
        // Switches the launcher to the hospital login for this test only; the finally block
        // restores "1" for later tests.
        ManagerDefine.APP_USER_TYPE = "2";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            LoginHospitalActivity login = next(main, LoginHospitalActivity.class);
            // A four-digit phone fails the ten-digit check on the device.
            type(login, R.id.editPhone, "0912");
            click(login, R.id.btnsen);
            assertEquals("請填寫正確手機號碼(十碼)", ShadowToast.getTextOfLatestToast());
            type(login, R.id.editPhone, "0977888999");
            click(login, R.id.btnsen);
            waitForToast("驗證碼已發送");

            type(login, R.id.editID, "A123456789");
            // "x" cannot match the SMS code, so the server's wrong-code toast is expected before
            // the real code is typed.
            type(login, R.id.editPWD, "x");
            click(login, R.id.btnLogin);
            waitForToast("驗證碼錯誤");
            type(login, R.id.editPWD, smsCode("0977888999"));
            click(login, R.id.btnLogin);
            HomeActivity home = next(login, HomeActivity.class);
            waitForReply();
            assertEquals("健康健檢中心", text(home, R.id.tvHosName));

            click(home, R.id.imvLogout);
            waitFor(home::isFinishing);
            assertEquals("已登出!", ShadowToast.getTextOfLatestToast());
        } finally {
            ManagerDefine.APP_USER_TYPE = "1";
        }
    }
}
