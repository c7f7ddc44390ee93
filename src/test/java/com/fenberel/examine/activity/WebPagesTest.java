/*
 * Opens each web-page screen directly from an intent carrying IMGURL and Title, then checks what
 * follows from them. The checks cover which controls the title turns on and which URL the WebView
 * loaded. They also cover the result tag the screen sets and the screen it starts next. Pages that
 * need a session log in by phone first and wait for the web-key reply before reading the loaded
 * URL. The consent answer is read back from the result intent's "tag" extra.
 */
package com.fenberel.examine.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fenberel.examine.R;
import com.fenberel.examine.common.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page screens: consent tags, title rules, the JS bridge and the keyed pages. */
public class WebPagesTest extends AppHarness {

    /**
     * Starts a screen with the two extras these screens read: the address to load under IMGURL and
     * the heading under Title.
     */
    private static <T extends Activity> T page(Class<T> type, String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("IMGURL", url).putExtra("Title", title);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The answer the screen passed to setResult, read through the shadow because the screen was
     * not started for a result.
     */
    private static String tag(Activity page) {
        return shadowOf(page).getResultIntent().getStringExtra("tag");
    }

    /**
     * On a consent page both answer buttons show and the back arrow is hidden. The only ways out
     * are agree, which gives tag "B", refuse, which gives tag "A", or the back key. The back key
     * gives "A" as well and closes the page.
     */
    @Test
    public void consentPageAnswersBForAgreeAndAForRefuseOrBack() {
        WebviewActivity web = page(WebviewActivity.class, "https://portal.example/public/privacy.html", "隱私權同意書");
        assertTrue(shown(web, R.id.tvOK) && shown(web, R.id.tvOK2));
        assertFalse(shown(web, R.id.imvBack));
        assertEquals("https://portal.example/public/privacy.html", shadowOf(web.web_Question).getLastLoadedUrl());
        click(web, R.id.tvOK);
        assertEquals("B", tag(web));

        web = page(WebviewActivity.class, "https://portal.example/public/privacy.html", "隱私權同意書");
        click(web, R.id.tvOK2);
        assertEquals("A", tag(web));

        web = page(WebviewActivity.class, "https://portal.example/public/privacy.html", "隱私權同意書");
        // onKeyDown is called directly with a back-key press, as the system would deliver it.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("A", tag(web));
        assertTrue(web.isFinishing());
    }

    /**
     * The title decides the controls. A report attachment gets a "下載" button that hands its URL to
     * another app with ACTION_VIEW. The booking and blood-room titles show no download button.
     * 輕鬆享瘦 hides the back arrow, and on a booking page the arrow finishes the screen.
     */
    @Test
    public void titleDecidesTheBackAndDownloadControls() {
        WebviewActivity web = page(WebviewActivity.class, "https://x.example/a.pdf", "健檢報告附件");
        assertEquals("下載", text(web, R.id.tvOK3));
        click(web, R.id.tvOK3);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://x.example/a.pdf", download.getDataString());

        assertFalse(shown(page(WebviewActivity.class, "https://x.example/", "體檢預約"), R.id.tvOK3));
        assertFalse(shown(page(WebviewActivity.class, "https://x.example/", "抽血室位置"), R.id.tvOK3));
        WebviewActivity slim = page(WebviewActivity.class, "https://x.example/", "輕鬆享瘦");
        assertFalse(shown(slim, R.id.imvBack));
        WebviewActivity plain = page(WebviewActivity.class, "https://x.example/", "體檢預約");
        click(plain, R.id.imvBack);
        assertTrue(plain.isFinishing());
    }

    @Test
    public void aLinkThatNoAppOpensLeavesThePageOpen() {
        WebviewActivity web = page(WebviewActivity.class, "https://x.example/", "體檢預約");
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device with no app for market links. The link must still be consumed (true) without
        // closing the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // WebResourceRequest is an interface, so a dynamic proxy stands in for it. Only getUrl
        // answers, with a market link; every other method returns null.
        WebResourceRequest link = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse("market://details?id=x") : null);
        assertTrue(shadowOf(web.web_Question).getWebViewClient().shouldOverrideUrlLoading(web.web_Question, link));
        assertFalse(web.isFinishing());
    }

    /**
     * Only the exact message "AccNO" from the page's JavaScript starts AccNoActivity; "other"
     * starts nothing.
     */
    @Test
    public void javascriptAccNoMessageOpensTheAccessionNumbers() {
        WebviewActivity web = page(WebviewActivity.class, "https://x.example/", "體檢預約");
        web.new WebAppInterface(web).sendMessageToApp("other");
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        web.new WebAppInterface(web).sendMessageToApp("AccNO");
        assertEquals(AccNoActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With a session, the calendar page swaps its portal host for app.example, drops the /app
     * segment and appends a web key of at least eight hex digits. The report and partner screens
     * load their fixed report paths plus the key they fetched.
     */
    @Test
    public void healthCalendarAndReportPagesLoadWithTheSessionsWebKey() throws Exception {
        loginByPhone("0912345678");
        IDWebviewActivity calendar = page(IDWebviewActivity.class, "https://app-portal.example/app/AppWeb/schedulein/", "我的健康行事曆");
        waitForReply();
        String url = shadowOf(calendar.web_Question).getLastLoadedUrl();
        // The loaded URL is the failure message, so a mismatch shows the actual address.
        assertTrue(url, url.matches("https://app\\.example/AppWeb/schedulein/[0-9a-f]{8,}"));

        Report3Activity report = Robolectric.buildActivity(Report3Activity.class).setup().get();
        waitForReply();
        // The key is read from the screen itself because the server issues a new random key on
        // each GetWebKey request.
        assertFalse(report.m_strWebKey.isEmpty());
        assertEquals("https://reports.example/ReportApp/AppWeb/reportin/" + report.m_strWebKey, shadowOf(report.web_Report).getLastLoadedUrl());

        Report4Activity partner = Robolectric.buildActivity(Report4Activity.class).setup().get();
        waitForReply();
        assertEquals("https://reports.example/ReportApp/AppWeb/partnerin/" + partner.m_strWebKey, shadowOf(partner.web_Report).getLastLoadedUrl());
    }

    /**
     * The sign screen shows the Title in textView2 and loads IMGURL in its web view. Agreeing
     * returns tag "B", as on the consent page.
     */
    @Test
    public void signPageShowsTheConsentOnMyWebView() {
        SignActivity sign = page(SignActivity.class, "https://portal.example/sign.html", "同意書");
        assertEquals("同意書", text(sign, R.id.textView2));
        assertEquals("https://portal.example/sign.html", shadowOf((WebView) sign.web_Question).getLastLoadedUrl());
        click(sign, R.id.tvOK);
        assertEquals("B", tag(sign));
    }

    /**
     * Before any login the questionnaire screen closes at once with a toast that no survey exists.
     * After login, and once the HS setting has been stored, the home screen's questionnaire icon
     * opens it. It then loads the survey URL the server built from the exam barcode B26121701.
     */
    @Test
    public void questionnaireOpensTheStoredSurveyOrSaysThereIsNone() throws Exception {
        QuestionActivity none = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("院所尚未提供問卷", ShadowToast.getTextOfLatestToast());

        loginByPhone("0912345678");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !setting("HS").isEmpty());
        click(home, R.id.imvQuestion);
        QuestionActivity question = next(home, QuestionActivity.class);
        assertEquals(server.url() + "/web/survey?barcode=B26121701", shadowOf(question.web_Question).getLastLoadedUrl());
    }
}
