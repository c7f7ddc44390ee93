/*
 * Covers the ID bind that a new phone member reaches after login, the privacy page the bind screen
 * opens for a result, and the profile screen that follows. It also checks local ID validation, the
 * server's already-bound refusal, the foreign-ID path and the masked ID display. The profile tests
 * cover loading, validation of name and email, saving, and a save attempted after a process
 * restart. Number 0955666777 is a new, unbound member; 0933222111 has a profile but no bound ID.
 */
package com.fenberel.examine.activity;

import android.app.Activity;
import android.content.Intent;

import com.beltatix.h2u_examine_hmc101.StartApp;
import com.fenberel.examine.R;
import com.fenberel.examine.common.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The ID bind after a new member's login, and the profile it leads to. */
public class BindAndProfileTest extends AppHarness {

    private IDCheckVerifyActivity bindScreen(String mobile) throws Exception {
        // For 0955666777 the intent that loginByPhone returns points at the bind screen, so the
        // cast holds only for a new member's number.
        return (IDCheckVerifyActivity) StartApp.open(loginByPhone(mobile));
    }

    /** Answers the privacy page that the bind screen opened with the page's own button. */
    private void answerPrivacyPage(IDCheckVerifyActivity bind, int button) throws Exception {
        // The bind screen starts the privacy page for a result; taking that intent lets the test
        // open the page and later return its answer under the same request.
        Intent page = shadowOf(bind).getNextStartedActivityForResult().intent;
        // Drops the same start from the plain started-activity queue, so later
        // getNextStartedActivity checks see only starts that come after the page.
        shadowOf(bind).getNextStartedActivity();
        WebviewActivity web = (WebviewActivity) StartApp.open(page);
        click(web, button);
        // Hands the page's result code and data back to the bind screen, as the system would once
        // the page finishes.
        shadowOf(bind).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
    }

    @Test
    public void refusingThePrivacyPageGoesHome() throws Exception {
        IDCheckVerifyActivity bind = bindScreen("0955666777");
        answerPrivacyPage(bind, R.id.tvOK2);
        // tvOK2 is the refusing button; the bind screen answers it by starting Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreedBindChecksTheIdThenStoresItAndOpensTheProfile() throws Exception {
        IDCheckVerifyActivity bind = bindScreen("0955666777");
        answerPrivacyPage(bind, R.id.tvOK);
        // After agreeing, the bind screen stays open and waits for the ID.
        assertFalse(bind.isFinishing());

        // Under the national ID checksum, F222333445 sums to 1 + 5×9 + 90 + 5 = 141, which is not
        // a multiple of ten, so it is refused on the device and nothing is sent.
        type(bind, R.id.editID, "F222333445");
        click(bind, R.id.btnLogin);
        assertEquals("請填寫正確ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bind).getNextStartedActivity());

        // A123456789 passes the checksum (1 + 120 + 9 = 130), but it is the ID already bound to
        // member 0912345678, so the refusal comes from the server's reply.
        type(bind, R.id.editID, "A123456789");
        click(bind, R.id.btnLogin);
        waitForToast("此身分證已被其他帳號綁定");

        // F222333444 sums to 140 and passes; the bind then stores LI "1" and the ID under LPP
        // before opening the profile.
        type(bind, R.id.editID, "F222333444");
        click(bind, R.id.btnLogin);
        UserInfoSetActivity profile = next(bind, UserInfoSetActivity.class);
        assertEquals("1", setting("LI"));
        assertEquals("F222333444", setting("LPP"));

        waitForReply();
        // The mask keeps the first three and last two characters and stars the five between.
        assertEquals("F22*****44", text(profile, R.id.tvidshow));
    }

    @Test
    public void foreignIdSkipsTheTaiwanCheck() throws Exception {
        IDCheckVerifyActivity bind = bindScreen("0955666777");
        answerPrivacyPage(bind, R.id.tvOK);
        // P12345678 has nine characters and would fail the Taiwan pattern, so reaching the profile
        // proves the checkbox bypasses that check.
        type(bind, R.id.editID, "P12345678");
        bind.cbisnottw.setChecked(true);
        click(bind, R.id.btnLogin);
        next(bind, UserInfoSetActivity.class);
        assertEquals("P12345678", setting("LPP"));
    }

    @Test
    public void profileLoadsRefusesABadNameOrEmailAndSaves() throws Exception {
        loginByPhone("0933222111");
        UserInfoSetActivity profile = (UserInfoSetActivity) StartApp.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoSetActivity.class));
        waitForReply();
        assertEquals("林小華", text(profile, R.id.editName));
        assertEquals("1992/11/03", text(profile, R.id.editBirth));
        assertEquals(true, profile.rbWomen.isChecked());
        // An unbound member's ID line shows hint19 in place of a masked ID.
        assertEquals(profile.getString(R.string.login_phone_hint19), text(profile, R.id.tvidshow));

        // Angle brackets count as special symbols, so the name is refused before the email is
        // checked.
        type(profile, R.id.editName, "林<小華>");
        click(profile, R.id.btnRegister);
        assertEquals("請輸入正確姓名,不包含特殊符號。", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.editName, "林華");
        type(profile, R.id.editEmail, "hua@");
        click(profile, R.id.btnRegister);
        assertEquals("請輸入正確信箱格式。", ShadowToast.getTextOfLatestToast());
        // Neither refusal may leave the screen.
        assertNull(shadowOf(profile).getNextStartedActivity());

        type(profile, R.id.editEmail, "hua@example.com");
        click(profile, R.id.btnRegister);
        next(profile, HomeActivity.class);

        // A fresh screen reloads from the server, so the matching values show the save reached it;
        // LN shows the saved name was also stored locally.
        Activity again = StartApp.open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserInfoSetActivity.class));
        waitForReply();
        assertEquals("林華", text(again, R.id.editName));
        assertEquals("hua@example.com", text(again, R.id.editEmail));
        assertEquals("林華", setting("LN"));

        // After restartProcess, with no new launch of MainActivity, the save gets the re-login
        // toast and opens nothing.
        restartProcess();
        click(again, R.id.btnRegister);
        waitForToast("請重新登入");
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
