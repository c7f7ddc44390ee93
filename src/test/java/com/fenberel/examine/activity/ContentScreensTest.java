/*
 * Checks the server-fed list screens for consultation messages, news and knowledge articles, each
 * opened after a phone login. The tests read rows through each list's adapter and wait on the
 * screens' row collections, since replies arrive asynchronously. One test also checks that a
 * message cannot be sent empty, and another that the messages screen asks for a new login when no
 * member is logged in. The knowledge test checks that reading an article hides Home's new-article
 * badge.
 */
package com.fenberel.examine.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenberel.examine.R;
import com.fenberel.examine.common.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, news and knowledge articles from the server. */
public class ContentScreensTest extends AppHarness {

    private static String line(ListView list, int position, int id) {
        // Asks the adapter for a fresh row view (null convertView), so the text is read without
        // depending on what the ListView has laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesListTheConsultsAndSendANewOne() throws Exception {
        loginByPhone("0912345678");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        waitForReply();
        assertEquals(1, messages.m_rows.size());
        ListView list = messages.findViewById(R.id.list_message);
        // The first line joins the consult's date and time with its question; the second prefixes
        // the reply with "回覆: ".
        assertEquals("2026/11/22 09:30 總膽固醇偏高需要吃藥嗎?", line(list, 0, android.R.id.text1));
        assertEquals("回覆: 先調整飲食與運動，三個月後回診複查。", line(list, 0, android.R.id.text2));

        click(messages, R.id.btnSend);
        assertEquals("請輸入諮詢內容", ShadowToast.getTextOfLatestToast());

        type(messages, R.id.editMessage, "請問報告何時出來?");
        click(messages, R.id.btnSend);
        // Sending appends the new consult only after the server answers, so the test waits for the
        // second row.
        waitFor(() -> messages.m_rows.size() == 2);
        // Only the ending is compared because the date part is the time of sending.
        assertTrue(line(list, 1, android.R.id.text1).endsWith(" 請問報告何時出來?"));
        assertEquals("尚未回覆", line(list, 1, android.R.id.text2));
        // A successful send clears the input box.
        assertEquals("", text(messages, R.id.editMessage));
    }

    @Test
    public void messagesNeedASession() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Without loginByPhone there is no session, so loading the list brings the re-login toast.
        waitForToast("請重新登入");
    }

    @Test
    public void newsListsEachItemsTitleAndText() throws Exception {
        loginByPhone("0912345678");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        waitFor(() -> news.m_rows.size() == 2);
        ListView list = news.findViewById(R.id.list_accno);
        assertEquals("最新消息", text(news, R.id.tvTitleName));
        // Each news row's first line is the item's date and title, and the second is its text.
        assertEquals("2026/12/01 年終健檢優惠", line(list, 0, android.R.id.text1));
        assertEquals("十二月預約基本套餐享九折。", line(list, 0, android.R.id.text2));
    }

    @Test
    public void knowledgeShowsTheNewestSearchesByTagAndOpensAnArticleWhichIsThenRead() throws Exception {
        loginByPhone("0912345678");
        KnowledgeListActivity km = Robolectric.buildActivity(KnowledgeListActivity.class).setup().get();
        // With no search term the three newest articles load, most recent first.
        waitFor(() -> km.m_rows.size() == 3);
        assertEquals("脂肪肝怎麼辦", km.m_rows.get(0).get("title"));

        // A tag search for 血壓 narrows the list to two matching articles in the order the server
        // returns them.
        type(km, R.id.editMessage, "血壓");
        click(km, R.id.btnSend);
        waitFor(() -> km.m_rows.size() == 2);
        assertEquals("減鹽飲食小技巧", km.m_rows.get(0).get("title"));
        assertEquals("認識高血壓", km.m_rows.get(1).get("title"));

        ListView list = km.findViewById(R.id.list_message);
        // performItemClick needs the row views to exist, so the list is populated first under
        // Robolectric.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The article text is fetched after the click, so the test waits until a dialog titled
        // with the clicked article appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "減鹽飲食小技巧".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog article = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(article).getMessage().toString().contains("以香草與檸檬取代部分鹽巴"));

        // Article 2 is the member's unread one: Home no longer shows the 新文章 badge.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home loads its badge state asynchronously, so the test waits for the badge to become
        // hidden.
        waitFor(() -> home.tvKMread.getVisibility() == View.GONE);
    }
}
