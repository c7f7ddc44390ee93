/*
 * Covers the report screen opened from Home's report tile. It checks the disclaimer, the password
 * dialog that accepts the exact ID, the grouped result rows, advice, attachments, the photo screen
 * and the idle timeout. The helpers share the report field: openReport sets it and row reads
 * through its adapter. One test feeds a crafted reply straight into the screen's handler to check
 * partial parsing.
 */
package com.fenberel.examine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltatix.h2u_examine_hmc101.StartApp;
import com.fenberel.examine.R;
import com.fenberel.examine.common.AppHarness;
import com.fenberel.examine.common.ManagerDefine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report: disclaimer, ID password, the first report's rows, advice, attachments, photos. */
public class ReportTest extends AppHarness {

    /**
     * Set by openReport and reassigned when a test builds a fresh report screen.
     */
    private Report2Activity report;

    private Report2Activity openReport() throws Exception {
        loginByPhone("0912345678");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits until Home has the function the report tile checks, since clicking earlier would
        // be refused.
        waitFor(() -> home.bGetFunction("3"));
        click(home, R.id.imvReport);
        report = next(home, Report2Activity.class);
        return report;
    }

    private void enterPassword(String password) {
        AlertDialog disclaimer = ShadowAlertDialog.getLatestAlertDialog();
        // Accepts the disclaimer only if it is the latest dialog; the idle after that lets the
        // password dialog appear.
        if (shadowOf(disclaimer).getTitle().toString().equals("聲明事項"))
            disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The password dialog's custom view is taken to be an EditText.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(password);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen act on the entered password before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        // Builds a fresh row view from the adapter so hidden headers can be read without
        // scrolling.
        return report.m_adapter.getView(position, null, report.list_accno);
    }

    private static String rowText(View row, int id) {
        TextView tv = row.findViewById(id);
        // Returns null for a hidden view, so a row that repeats the previous row's category shows
        // up as null.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    @Test
    public void passwordIsTheIdAndTheReportShowsGroupedRowsAdviceAndAttachments() throws Exception {
        openReport();
        assertEquals("1.授權取得健檢機構之健檢報告.\n2.授權同意健檢報告儲存資料分析使用.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The lowercase ID is refused, so the password comparison is case-sensitive.
        enterPassword("a123456789");
        assertEquals("密碼錯誤.", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(report, R.id.tvMoreReport));

        // A new screen is built for the second attempt; enterPassword handles it whether or not
        // the disclaimer shows again.
        report = Robolectric.buildActivity(Report2Activity.class).setup().get();
        enterPassword("A123456789");
        waitFor(() -> report.ReportInfo_Vec.size() == 4);
        assertEquals("(體檢日-2026/11/20)", text(report, R.id.tvTitle));
        assertTrue(shown(report, R.id.tvMoreReport));

        // Category headers appear only where they change: row 0 shows both, row 1 repeats both and
        // shows none, row 2 shows only its new 肝功能, and row 3 starts 影像檢查.
        assertEquals("*血液檢查", rowText(row(0), R.id.tvCat01));
        assertEquals("*血脂", rowText(row(0), R.id.tvCat02));
        assertEquals(null, rowText(row(1), R.id.tvCat01));
        assertEquals(null, rowText(row(1), R.id.tvCat02));
        assertEquals(null, rowText(row(2), R.id.tvCat01));
        assertEquals("*肝功能", rowText(row(2), R.id.tvCat02));
        assertEquals("*影像檢查", rowText(row(3), R.id.tvCat01));

        assertEquals("總膽固醇", rowText(row(0), R.id.tvItem));
        // Row 0's value is drawn in red and row 1's is not.
        assertEquals(Color.RED, ((TextView) row(0).findViewById(R.id.tvValue)).getCurrentTextColor());
        assertFalse(Color.RED == ((TextView) row(1).findViewById(R.id.tvValue)).getCurrentTextColor());
        // A row without photos keeps its photo icon invisible.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.imagePNG).getVisibility());

        assertTrue(report.m_textViewbar2.getText().toString().startsWith("血脂偏高"));
        assertEquals(1, report.attach_linear.getChildCount());
        LinearLayout attachment = (LinearLayout) report.attach_linear.getChildAt(0);
        // The attachment view's second child holds the attachment's name.
        assertEquals("心電圖報告", ((TextView) attachment.getChildAt(1)).getText().toString());
        attachment.performClick();
        // Tapping an attachment opens a viewer whose IMGURL is the viewer address followed by the
        // file's URL.
        assertEquals("https://docs.google.com/viewer?url=" + server.url() + "/files/R2611-ecg.pdf",
                shadowOf(report).getNextStartedActivity().getStringExtra("IMGURL"));

        click(report, R.id.tvMoreReport);
        assertEquals(Report3Activity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailWithoutAttachmentsOrWithAShortRowListsWhatParsedAndSaysItFailed() throws Exception {
        openReport();
        // Sends a REPORTINFO_A9 reply straight to the handler: the first item is complete, while
        // the second lacks value, ref, err and imgUrl, and the reply has no attachments.
        report.m_handler.obtainMessage(ManagerDefine.FG_MSG_REPORTINFO_A9, 0, 0, "{\"code\":\"0\",\"msg\":\"\",\"data\":{"
                + "\"report\":{\"drAdvise\":\"\",\"checkDate\":\"2026/11/20\"},\"itemdata\":["
                + "{\"checkCategory\":\"血液檢查\",\"itemCategory\":\"血脂\",\"itemNo\":\"L01\",\"itemName\":\"總膽固醇\","
                + "\"value\":\"180\",\"ref\":\"<200\",\"err\":\"0\",\"imgUrl\":\"\"},"
                + "{\"checkCategory\":\"血液檢查\",\"itemCategory\":\"肝功能\",\"itemNo\":\"L11\",\"itemName\":\"GPT\"}]}}").sendToTarget();
        ShadowLooper.idleMainLooper();
        // Only the complete item was kept before parsing failed.
        assertEquals(1, report.ReportInfo_Vec.size());
        // The list count matching the adapter count shows the list was refreshed even though
        // parsing failed.
        assertEquals("the list was told", report.list_accno.getAdapter().getCount(), report.list_accno.getCount());
        assertEquals("戴入失敗...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowWithPhotosOpensThePhotoScreen() throws Exception {
        openReport();
        enterPassword("A123456789");
        waitFor(() -> report.ReportInfo_Vec.size() == 4);
        // Row 3 has photos, so its icon is visible and clickable.
        View photoIcon = row(3).findViewById(R.id.imagePNG);
        assertEquals(View.VISIBLE, photoIcon.getVisibility());
        photoIcon.performClick();
        ReportPhotoActivity photos = next(report, ReportPhotoActivity.class);
        assertEquals("腹部超音波", text(photos, R.id.textView2));
        // The photo screen loads HTML built from the photo URLs, and each file appears as an image
        // src on the test server.
        String html = shadowOf(photos.web_Question).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("src=\"" + server.url() + "/files/R2611-us1.jpg\""));
        assertTrue(html, html.contains("src=\"" + server.url() + "/files/R2611-us2.jpg\""));
        click(photos, R.id.imvBack);
        assertTrue(photos.isFinishing());
    }

    @Test
    public void reportClosesAfterThreeIdleMinutes() throws Exception {
        openReport();
        // 179 seconds leave the screen open; one more second reaches three minutes and closes it.
        ShadowLooper.idleMainLooper(179, TimeUnit.SECONDS);
        assertFalse(report.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(report.isFinishing());
    }
}
