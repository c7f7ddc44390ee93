/*
 * Lists the entries the server returns for the barcode and report values saved at login, and opens
 * a detail screen for the tapped one. onCreate builds the list and calls APIClient.getAccNo once
 * with a message taken from m_handler. BaseActivity routes the reply to onDataRecovery, which
 * refills two lists kept index for index: AccNoInfo_Vec holds the objects passed on a tap, and
 * m_rows holds the text the adapter shows. The reply uses result and ErrMsg keys instead of the
 * code and msg that getReplyJson checks, so it is parsed here by hand.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.AccNoInfo;
import com.fenberel.examine.common.ManagerDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accession numbers of the stored barcode ("HBEE"); a tap shows one as a barcode in
 * ImageActivity.
 */
public class AccNoActivity extends BaseActivity {

    /**
     * Kept in the same order as m_rows, so a list position picks the entry that row shows.
     */
    public Vector<AccNoInfo> AccNoInfo_Vec = new Vector<AccNoInfo>();
    public ArrayList<Map<String, String>> m_rows = new ArrayList<>();
    public SimpleAdapter m_adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accno);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((TextView) findViewById(R.id.tvTitleName)).setText("檢查條碼");
        findViewById(R.id.imvBack).setOnClickListener(this);
        m_adapter = new SimpleAdapter(this, m_rows, R.layout.list_check_item,
                new String[]{"name"}, new int[]{R.id.textViewbar});
        ListView list = findViewById(R.id.list_accno);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // AccNoInfo is Serializable, so the whole entry goes into the bundle under the key
                // AccNoInfo.
                bundle.putSerializable("AccNoInfo", AccNoInfo_Vec.get(position));
                intent.putExtras(bundle);
                intent.setClass(AccNoActivity.this, ImageActivity.class);
                startActivity(intent);
            }
        });

        // LoginEXActivity saves HBEE and HR from the login reply's barcode and report.
        // getShareSetting gives an empty string when a key was never saved.
        APIClient.getInstance().getAccNo(m_handler.obtainMessage(ManagerDefine.FG_MSG_ACCNO), getShareSetting("HBEE"), getShareSetting("HR"));
        showProgressDlg("Loading...");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack)
            finish();
    }

    @Override
    protected void onDataRecovery(Message msg) {
        // Closed before the what check, so any reply ends the loading dialog, even one this screen
        // ignores.
        dismissProgressDlg();
        if (msg.what != ManagerDefine.FG_MSG_ACCNO)
            return;
        if (msg.arg1 != 0) {
            Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject obj = new JSONObject((String) msg.obj);
            if (!obj.getString("result").equals("1")) {
                Toast.makeText(this, obj.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                return;
            }
            // Both lists are cleared together to keep their positions aligned for onItemClick.
            AccNoInfo_Vec.clear();
            m_rows.clear();
            JSONArray data = obj.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                AccNoInfo info = new AccNoInfo();
                info.accNo = data.getJSONObject(i).getString("accNo");
                info.itemName = data.getJSONObject(i).getString("itemName");
                AccNoInfo_Vec.add(info);
                Map<String, String> row = new HashMap<>();
                // Example: itemName CBC and accNo A001 show as "CBC  A001", with two spaces
                // between them.
                row.put("name", info.itemName + "  " + info.accNo);
                m_rows.add(row);
            }
            m_adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
        }
    }
}
