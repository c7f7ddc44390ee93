/*
 * Drives the exam screens through the app's own UI against the server that AppHarness starts. Most
 * tests log in by phone, open the home screen and wait for its reply, then tap through to the
 * schedule, accession-number, barcode or check-item screen. They check texts, button backgrounds
 * and started intents there. Screens fed by network replies are polled with waitFor, which runs
 * the main looper until a condition holds. The timeout tests instead move the looper clock forward
 * with ShadowLooper. The one static value a test changes, HEALTHY_VERSION, is put back in a
 * finally block.
 */
package com.fenberel.examine.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fenberel.examine.R;
import com.fenberel.examine.common.AccNoInfo;
import com.fenberel.examine.common.AppHarness;
import com.fenberel.examine.common.ManagerDefine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exam's progress, its accession numbers and barcodes, and the check-item list. */
public class ScheduleTest extends AppHarness {

    /**
     * Logs in first so the home screen has a session. The test then waits until bGetFunction("1")
     * turns true, taken as the sign that the home screen's reply arrived, before any caller taps
     * its buttons.
     */
    private HomeActivity home() throws Exception {
        loginByPhone("0912345678");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> home.bGetFunction("1"));
        return home;
    }

    /**
     * Opens the schedule as a person does, from the home screen's schedule icon. It returns only
     * once four room buttons exist, the room count every schedule test here is written against.
     */
    private ScheduleActivity schedule() throws Exception {
        HomeActivity home = home();
        click(home, R.id.imvSch);
        ScheduleActivity schedule = next(home, ScheduleActivity.class);
        waitFor(() -> schedule.BTN_Vec.size() == 4);
        return schedule;
    }

    /**
     * Backgrounds are compared by the drawable resource id Robolectric recorded when the drawable
     * was created, since two drawable objects for the same resource are not equal.
     */
    private static int background(Button button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    /**
     * Button 0 is the current room and shows the pressed background. Button 1 carries the red NPO
     * background, and button 3, a room not yet reached, shows the plain one. Tapping button 2
     * moves the detail panel to room 310. That room's map link opens the web screen with the
     * server base plus the room's map path under IMGURL.
     */
    @Test
    public void roomButtonsShowEachRoomsStatusAndTheCurrentRoomsDetails() throws Exception {
        ScheduleActivity schedule = schedule();
        assertNotNull(((BitmapDrawable) schedule.imvBarcode.getDrawable()).getBitmap());
        assertEquals("101", schedule.BTN_Vec.get(0).getText().toString());
        assertEquals(R.drawable.btn_progress_press_big, background(schedule.BTN_Vec.get(0)));
        assertEquals("NPO", R.drawable.btn_red, background(schedule.BTN_Vec.get(1)));
        assertEquals(R.drawable.btn_progress_big, background(schedule.BTN_Vec.get(3)));

        assertEquals(" 診間編號 : 101", text(schedule, R.id.tvRoomNo));
        assertEquals("●診間名稱: 報到櫃台", text(schedule, R.id.tvRoomName));
        assertEquals("●檢查項目:", text(schedule, R.id.tvItemName2));
        assertEquals("報到\n更衣", text(schedule, R.id.tvItemName).trim());

        schedule.BTN_Vec.get(2).performClick();
        assertEquals(" 診間編號 : 310", text(schedule, R.id.tvRoomNo));
        assertEquals("腹部超音波", text(schedule, R.id.tvItemName).trim());
        assertTrue(shown(schedule, R.id.imageMap));
        click(schedule, R.id.imageMap);
        assertEquals(server.url() + "/web/map?room=310", shadowOf(schedule).getNextStartedActivity().getStringExtra("IMGURL"));
    }

    /**
     * Finishes two rooms, then checks that the screen takes the change only at its two-minute
     * refresh. After the refresh both rooms show as done, and the current room and push text move
     * on.
     */
    @Test
    public void finishedRoomShowsAsDoneAtTheTwoMinuteRefreshWithThePushText() throws Exception {
        // HEALTHY_VERSION is static and outlives this test, so the finally block restores HMC101
        // for the tests that follow. The finish-clinic button is exercised under the EDH value.
        ManagerDefine.HEALTHY_VERSION = "EDH";
        try {
            ScheduleActivity schedule = schedule();
            // The push-message line holds the server's clinic message, which names the first
            // unfinished room in the exam's order: 101 at the start.
            waitFor(() -> schedule.tvPushMsg.getText().toString().equals("請至101 報到櫃台報到"));
            // With room 101 selected, the finish button stays hidden; it is expected to appear
            // once button 3's room is selected.
            assertFalse(shown(schedule, R.id.btnFinishClinic));

            schedule.BTN_Vec.get(3).performClick();
            assertTrue("the restaurant can be finished", shown(schedule, R.id.btnFinishClinic));
            // Finishes button 3's room, then goes back to room 101 and finishes it too. Each
            // finish waits for its progress dialog to close, so the server has recorded the room
            // before the next request.
            click(schedule, R.id.btnFinishClinic);
            waitForReply();
            schedule.BTN_Vec.get(0).performClick();
            click(schedule, R.id.btnFinishClinic);
            waitForReply();

            // Advances the clock by the two minutes this test expects between refreshes, so the
            // screen asks the server again. Before that, the buttons keep their old look.
            ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
            // The server reports "2" as the status of a finished room, so this waits for the
            // refreshed list rather than for a fixed delay.
            waitFor(() -> schedule.RoomInfo_Vec.get(0).examRoomStatus.equals("2"));
            waitForReply();
            // The disabled background goes to the rooms the server lists as finished: buttons 0
            // and 3, the two finished above.
            assertEquals(R.drawable.btn_progress_dis_big, background(schedule.BTN_Vec.get(0)));
            assertEquals(R.drawable.btn_progress_dis_big, background(schedule.BTN_Vec.get(3)));
            // With 101 and button 3's room done, the first unfinished room in order is 205, so it
            // becomes the current room. The clinic message follows the same rule: "請至" + 205 + " "
            // + 抽血室 + "報到" gives "請至205 抽血室報到".
            assertEquals(" 診間編號 : 205", text(schedule, R.id.tvRoomNo));
            waitFor(() -> schedule.tvPushMsg.getText().toString().equals("請至205 抽血室報到"));
        } finally {
            ManagerDefine.HEALTHY_VERSION = "HMC101";
        }
    }

    /**
     * Opens the accession numbers from the schedule and expects two entries. The first, ACC310001,
     * belongs to room 310's 腹部超音波. Tapping it opens the barcode screen with that number, its name
     * and a drawn barcode bitmap.
     */
    @Test
    public void accessionNumbersOpenTheirBarcode() throws Exception {
        ScheduleActivity schedule = schedule();
        click(schedule, R.id.btnAccNo);
        AccNoActivity accno = next(schedule, AccNoActivity.class);
        waitFor(() -> accno.AccNoInfo_Vec.size() == 2);
        ListView list = accno.findViewById(R.id.list_accno);
        // Robolectric's ListView builds no rows until populateItems, so without it
        // performItemClick(0) would find no row to click.
        shadowOf(list).populateItems();
        assertTrue(shadowOf(list).performItemClick(0));
        ImageActivity image = next(accno, ImageActivity.class);
        assertEquals("ACC310001", text(image, R.id.tvBarCode));
        assertEquals("腹部超音波", text(image, R.id.tvName));
        assertNotNull(((BitmapDrawable) image.imageViewbar2.getDrawable()).getBitmap());
    }

    /**
     * Two barcode screens share one intent, and only one is touched. After 180 s the untouched one
     * is finishing and the touched one is not. The touched one finishes 180 s later, so a touch
     * restarts the three-minute countdown rather than cancelling it.
     */
    @Test
    public void barcodeScreenClosesAfterThreeIdleMinutesUnlessTouched() {
        AccNoInfo info = new AccNoInfo();
        info.accNo = "ACC1";
        // The screen is built straight from an intent carrying one AccNoInfo, without login,
        // because only its idle timeout is under test.
        android.content.Intent intent = new android.content.Intent().putExtra("AccNoInfo", info);
        ImageActivity idle = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        ImageActivity touched = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        click(touched, R.id.bkLayout);
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertTrue(idle.isFinishing());
        assertFalse(touched.isFinishing());
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertTrue(touched.isFinishing());
    }

    /**
     * The check-item list behaves as an accordion tracked by m_iSelect. Tapping a project's title
     * fills its detail rows (three for row 0, two for row 1), and tapping another title empties
     * the first. Tapping the open title again leaves no row selected (-1). The second title button
     * opens QuestionActivity.
     */
    @Test
    public void checkItemsExpandAndCollapseOnTap() throws Exception {
        HomeActivity home = home();
        click(home, R.id.imvschlist);
        CheckItemListActivity items = next(home, CheckItemListActivity.class);
        waitFor(() -> items.CheckProjectInfo_Vec.size() == 2);
        assertEquals("檢查項目", text(items, R.id.tvTitleName));
        // getView with a null convertView inflates a new row each time, so every call reflects the
        // adapter's current selection rather than a view kept from before.
        View row0 = items.m_adapter.getView(0, null, items.list_accno);
        assertEquals("基本健檢套餐", ((android.widget.TextView) row0.findViewById(R.id.textViewbar)).getText().toString());
        assertEquals(0, ((android.view.ViewGroup) row0.findViewById(R.id.linearItemDetail)).getChildCount());

        row0.findViewById(R.id.linearTitle).performClick();
        assertEquals(3, ((android.view.ViewGroup) items.m_adapter.getView(0, null, items.list_accno).findViewById(R.id.linearItemDetail)).getChildCount());
        items.m_adapter.getView(1, null, items.list_accno).findViewById(R.id.linearTitle).performClick();
        assertEquals(0, ((android.view.ViewGroup) items.m_adapter.getView(0, null, items.list_accno).findViewById(R.id.linearItemDetail)).getChildCount());
        assertEquals(2, ((android.view.ViewGroup) items.m_adapter.getView(1, null, items.list_accno).findViewById(R.id.linearItemDetail)).getChildCount());
        items.m_adapter.getView(1, null, items.list_accno).findViewById(R.id.linearTitle).performClick();
        assertEquals(-1, items.m_iSelect);

        click(items, R.id.tvTitleName2);
        assertEquals(QuestionActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Same idle rule as the barcode screen: a touch on the background at time 0 keeps the list
     * open at 180 s, and it is finishing by 360 s.
     */
    @Test
    public void checkItemsStayOpenThreeMinutesAfterATouch() throws Exception {
        HomeActivity home = home();
        click(home, R.id.imvschlist);
        CheckItemListActivity items = next(home, CheckItemListActivity.class);
        waitFor(() -> items.CheckProjectInfo_Vec.size() == 2);
        click(items, R.id.bkLayout);
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertFalse(items.isFinishing());
        ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
        assertTrue(items.isFinishing());
    }
}
