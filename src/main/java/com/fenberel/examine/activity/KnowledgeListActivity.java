/*
 * Shows health articles in a two-line list and opens one in a dialog. onCreate and an empty search
 * both request the news action, and a non-empty tag requests the search action; each call passes
 * the fixed argument "1". Tapping a row sends two requests at once, both keyed by the row's id:
 * one for the article content and one that marks it read. onDataRecovery checks each reply with
 * getReplyJson and tells them apart by msg.what. A search reply replaces the rows, and a content
 * reply opens an alert with the article text.
 */
package com.fenberel.examine.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Health knowledge from the KM server: the newest articles, a search by tag, and an article's
 * content when it is tapped.
 */
public class KnowledgeListActivity extends BaseActivity {

    public EditText editMessage = null;
    /**
     * Each row keeps the article id beside the title and summary it shows. The id is not
     * displayed, but the tap handler reads it back.
     */
    public ArrayList<Map<String, String>> m_rows = new ArrayList<>();
    public SimpleAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((TextView) findViewById(R.id.tvTitleName)).setText("健康知識");
        findViewById(R.id.imvBack).setOnClickListener(this);
        editMessage = findViewById(R.id.editMessage);
        editMessage.setHint("搜尋標籤");
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setText("搜尋");
        btnSend.setOnClickListener(this);

        m_adapter = new SimpleAdapter(this, m_rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "summary"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView list = findViewById(R.id.list_message);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the content reply is handled below. The read-mark reply matches neither
                // branch, so it just closes the dialog and shows any failure toast; whichever
                // reply arrives first closes the dialog.
                APIClient.getInstance().GetKM_Content(m_handler.obtainMessage(ManagerDefine.FG_MSG_KM_CONTENT), m_rows.get(position).get("id"));
                APIClient.getInstance().SetKmIDReadA16(m_handler.obtainMessage(ManagerDefine.FG_MSG_READKMID_A16), m_rows.get(position).get("id"));
                showProgressDlg("Loading...");
            }
        });

        APIClient.getInstance().GetKM_Search(m_handler.obtainMessage(ManagerDefine.FG_MSG_KM_SEARCH), "", "1", ManagerDefine.SERVER_KM_ACTION_NEWS);
        showProgressDlg("Loading...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack) {
            finish();
        } else if (v.getId() == R.id.btnSend) {
            // An empty search shows the newest articles again.
            String strTag = editMessage.getText().toString().trim();
            String strAction = strTag.length() > 0 ? ManagerDefine.SERVER_KM_ACTION_SEARCH : ManagerDefine.SERVER_KM_ACTION_NEWS;
            APIClient.getInstance().GetKM_Search(m_handler.obtainMessage(ManagerDefine.FG_MSG_KM_SEARCH), strTag, "1", strAction);
            showProgressDlg("Loading...");
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        JSONObject json = getReplyJson(msg);
        if (json == null)
            return;
        if (msg.what == ManagerDefine.FG_MSG_KM_SEARCH) {
            // Cleared even when data is missing; the data != null test in the loop then skips the
            // loop and leaves an empty list.
            m_rows.clear();
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                Map<String, String> row = new HashMap<>();
                // optString gives an empty string for a missing key, so a row never holds null.
                row.put("id", item.optString("id"));
                row.put("title", item.optString("title"));
                row.put("summary", item.optString("summary"));
                m_rows.add(row);
            }
            m_adapter.notifyDataSetChanged();
        } else if (msg.what == ManagerDefine.FG_MSG_KM_CONTENT) {
            JSONObject article = json.optJSONObject("data");
            // The content is HTML. Html.fromHtml parses it and toString keeps only the plain text,
            // so links and formatting are lost in the dialog.
            newAlertDialog(article.optString("title"), Html.fromHtml(article.optString("content"), Html.FROM_HTML_MODE_COMPACT).toString()).show();
        }
    }
}
