/*
 * Shows the news in a two-line list. onCreate requests it once. onDataRecovery checks the reply
 * with getReplyJson, ignores any other what, and rebuilds the rows from the data array.
 */
package com.fenberel.examine.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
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
 * The news list (A11): each item's title and text.
 */
public class NewsActivity extends BaseActivity {

    public ArrayList<Map<String, String>> m_rows = new ArrayList<>();
    public SimpleAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses AccNoActivity's layout, which has the title bar, the back button and the
        // list_accno list this screen needs.
        setContentView(R.layout.activity_accno);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((TextView) findViewById(R.id.tvTitleName)).setText("最新消息");
        findViewById(R.id.imvBack).setOnClickListener(this);
        m_adapter = new SimpleAdapter(this, m_rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.list_accno)).setAdapter(m_adapter);

        APIClient.getInstance().GetNewsListA11(m_handler.obtainMessage(ManagerDefine.FG_MSG_NEWSLIST));
        showProgressDlg("Loading...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack)
            finish();
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        JSONObject json = getReplyJson(msg);
        // getReplyJson runs before the what test, so a failed reply of any kind still shows its
        // toast.
        if (json == null || msg.what != ManagerDefine.FG_MSG_NEWSLIST)
            return;
        // Cleared even when data is absent, so such a reply empties the list.
        m_rows.clear();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            Map<String, String> row = new HashMap<>();
            // The date and the title share the first line, separated by a space; a missing date
            // leaves a leading space.
            row.put("title", item.optString("date") + " " + item.optString("title"));
            row.put("content", item.optString("content"));
            m_rows.add(row);
        }
        m_adapter.notifyDataSetChanged();
    }
}
