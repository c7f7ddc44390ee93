/*
 * Lists the member's questions with their answers and lets the member post a new one. onCreate
 * requests the list. Sending posts the trimmed text; once that reply is accepted, the screen
 * clears the field and requests the list again so the new question appears. Both replies go
 * through getReplyJson and are told apart by msg.what.
 */
package com.fenberel.examine.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's consult messages with their answers (A12), and a field to send a new one (A13).
 */
public class MessageActivity extends BaseActivity {

    public EditText editMessage = null;
    /**
     * Each row has two keys. message holds the time and the question joined by a space, and reply
     * holds the answer or a not-yet-answered note.
     */
    public ArrayList<Map<String, String>> m_rows = new ArrayList<>();
    public SimpleAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((TextView) findViewById(R.id.tvTitleName)).setText("線上諮詢");
        findViewById(R.id.imvBack).setOnClickListener(this);
        editMessage = findViewById(R.id.editMessage);
        editMessage.setHint("輸入諮詢內容");
        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setText("送出");
        btnSend.setOnClickListener(this);

        m_adapter = new SimpleAdapter(this, m_rows, android.R.layout.simple_list_item_2,
                new String[]{"message", "reply"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) findViewById(R.id.list_message)).setAdapter(m_adapter);

        APIClient.getInstance().GetMessageListA12(m_handler.obtainMessage(ManagerDefine.FG_MSG_MESSAGELIST));
        showProgressDlg("Loading...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack) {
            finish();
        } else if (v.getId() == R.id.btnSend) {
            String strMessage = editMessage.getText().toString().trim();
            // Input made only of whitespace trims to empty and is refused without a request.
            if (strMessage.length() == 0) {
                Toast.makeText(this, "請輸入諮詢內容", Toast.LENGTH_SHORT).show();
                return;
            }
            APIClient.getInstance().SendQuestionA13(m_handler.obtainMessage(ManagerDefine.FG_MSG_SENDQUESTION), strMessage);
            showProgressDlg("Loading...");
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        JSONObject json = getReplyJson(msg);
        if (json == null)
            return;
        if (msg.what == ManagerDefine.FG_MSG_SENDQUESTION) {
            // Cleared only after the server accepted the question, so a failed send keeps the
            // typed text.
            editMessage.setText("");
            APIClient.getInstance().GetMessageListA12(m_handler.obtainMessage(ManagerDefine.FG_MSG_MESSAGELIST));
            // onDataRecovery already closed the dialog on entry, so it is shown again for the
            // reload.
            showProgressDlg("Loading...");
        } else if (msg.what == ManagerDefine.FG_MSG_MESSAGELIST) {
            m_rows.clear();
            JSONArray data = json.optJSONArray("data");
            // A reply without a data array leaves the list empty, since the rows were cleared just
            // above.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                Map<String, String> row = new HashMap<>();
                row.put("message", item.optString("time") + " " + item.optString("message"));
                String strReply = item.optString("reply");
                // optString gives an empty string for a missing reply, which also counts as
                // unanswered; a non-empty reply gets the reply label in front.
                row.put("reply", strReply.length() > 0 ? "回覆: " + strReply : "尚未回覆");
                m_rows.add(row);
            }
            m_adapter.notifyDataSetChanged();
        }
    }
}
