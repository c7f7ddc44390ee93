/*
 * Loads the check projects for the barcode kept under the shared setting "HBEE" and lists them,
 * with at most one row expanded to show its item names. onCreate sends the request, onDataRecovery
 * parses the JSON reply into CheckProjectInfo_Vec, and the inner adapter builds rows from that
 * vector and from m_iSelect. After each parsed reply, message 888 is armed for 180 s. changeView2
 * closes the screen if bkLayout was not tapped since its last run; otherwise it re-arms the same
 * delay.
 */
package com.fenberel.examine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.CheckItemInfo;
import com.fenberel.examine.common.CheckProjectInfo;
import com.fenberel.examine.common.ManagerDefine;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckItemListActivity extends BaseActivity {

    public ImageView imvBack = null;
    public String m_Barcode = "";
    /**
     * Filled only by onDataRecovery and read by the adapter, so getCount is 0 until a reply with
     * result "1" has been parsed.
     */
    public Vector<CheckProjectInfo> CheckProjectInfo_Vec = new Vector<CheckProjectInfo>();
    public ListView list_accno = null;
    public CheckProjectListAdapter m_adapter = null;
    public ConstraintLayout bkLayout = null;
    /**
     * Acts as a "touched since last check" flag: a tap on bkLayout sets it to 1 and changeView2
     * resets it to 0.
     */
    public int m_iTouch = 0;
    public TextView tvTitleName = null;
    public TextView tvTitleName2 = null;
    /**
     * Index of the single expanded row, or -1 when every row is collapsed.
     */
    public int m_iSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accno);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // 返回鍵
        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
        bkLayout = findViewById(R.id.bkLayout);
        bkLayout.setOnClickListener(this);
        tvTitleName = findViewById(R.id.tvTitleName);
        tvTitleName.setText(getString(R.string.page4_text7));
        tvTitleName2 = findViewById(R.id.tvTitleName2);
        // setFlags replaces the whole paint flag set, so underline becomes the only flag on this
        // text.
        tvTitleName2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvTitleName2.setText("檢前評估");
        tvTitleName2.setOnClickListener(this);

        m_Barcode = getShareSetting("HBEE");

        list_accno = findViewById(R.id.list_accno);
        m_adapter = new CheckProjectListAdapter(this);
        list_accno.setAdapter(m_adapter);

        // Empties the list before the request so that only this reply's projects are shown. The
        // reply comes back as FG_MSG_CHECKITEMLIST to onDataRecovery.
        CheckProjectInfo_Vec.clear();
        APIClient.getInstance().getCheckItemList(m_handler.obtainMessage(ManagerDefine.FG_MSG_CHECKITEMLIST), m_Barcode, getShareSetting("HR")
        );
        // The dialog is dismissed at the start of onDataRecovery, whichever message arrives.
        showProgressDlg("Loading...");
        Toast.makeText(CheckItemListActivity.this, "Loading...", Toast.LENGTH_SHORT).show();
    }

    /**
     * With no tap since the last call the screen finishes. Otherwise the flag is cleared and the
     * check is scheduled 180000 ms (1000 * 180) later. For example, a tap during the first 180 s
     * keeps the screen open, and no tap in the next 180 s closes it.
     */
    protected void changeView2() {
        if(m_iTouch == 0){
            finish();
        }else {
            m_iTouch = 0;
            m_handler.sendEmptyMessageDelayed(888, 1000 * 180);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == imvBack.getId()) {
            finish();
        } else if (id == bkLayout.getId()) {
            m_iTouch = 1;
        } else if (id == list_accno.getId()) {

        } else if (id == tvTitleName2.getId()) {
            //跳轉到 檢前評估
            if (getShareSetting("LI").equals("1") ) {
                Intent intent = new Intent();
                intent.setClass(CheckItemListActivity.this, QuestionActivity.class);
                startActivity(intent);
            }else{
                Toast.makeText(CheckItemListActivity.this, getString(R.string.login_phone_hint19), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        if (msg.what == ManagerDefine.FG_MSG_CHECKITEMLIST) {
            // arg1 0 means the reply text is in msg.obj. Any other value only shows the
            // load-failure toast.
            if (msg.arg1 == 0) {
                String strResult = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(strResult);
                    //顯示數據
                    String strResult2 = obj.getString("result");
                    // Projects are appended only when result is "1". Any other result still
                    // refreshes the adapter and re-arms the timer, with nothing added.
                    if (strResult2.equals("1")) {
                        JSONArray ProjdataJSONArray = obj.getJSONArray("Projdata");
                        for (int i = 0; i < ProjdataJSONArray.length(); i++) {
                            // getString and getJSONArray throw when a key is missing. Control then
                            // jumps to the catch, so the notify and the timer below are skipped,
                            // while projects added before the bad entry stay in the vector.
                            final JSONObject ItemJSONData = ProjdataJSONArray.getJSONObject(i);
                            CheckProjectInfo region = new CheckProjectInfo();
                            region.ProjNO = ItemJSONData.getString("ProjNO");
                            region.ProjName = ItemJSONData.getString("ProjName");
                            region.Type = ItemJSONData.getString("Type");
                            region.price = ItemJSONData.getString("price");
                            // Itm_Vec and ItmName_Vec are filled in step, so index j refers to the
                            // same detail item in both.
                            region.Itm_Vec.clear();
                            region.ItmName_Vec.clear();
                            JSONArray ItemJSONArray = ItemJSONData.getJSONArray("DetailItem");
                            for (int j = 0; j < ItemJSONArray.length(); j++) {
                                final JSONObject ItemJSONData1 = ItemJSONArray.getJSONObject(j);
                                CheckItemInfo item = new CheckItemInfo();
                                item.itemNO = ItemJSONData1.getString("itemNO");
                                item.itemName = ItemJSONData1.getString("itemName");
                                region.Itm_Vec.add(item);
                                region.ItmName_Vec.add(item.itemName);
                            }
                            CheckProjectInfo_Vec.add(region);
                        }
                    }

                    m_adapter.notifyDataSetChanged();
                    // The pending 888 is removed first, so only one 180 s timer is queued at a
                    // time.
                    m_handler.removeMessages(888);
                    m_handler.sendEmptyMessageDelayed(888, 1000 * 180);
                } catch (Exception e) {

                }
            } else {
                Toast.makeText(CheckItemListActivity.this, "戴入失敗...", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the activity's vector and m_iSelect directly instead of holding its own copy of the
     * data.
     */
    class CheckProjectListAdapter extends BaseAdapter {

        private LayoutInflater m_Inflater = null;

        public CheckProjectListAdapter(Context context) {
            m_Inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CheckProjectInfo_Vec.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the CheckProjectInfo at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so each row is
            // rebuilt entirely from m_iSelect.
            View view = m_Inflater.inflate(R.layout.list_check_item, null);
            CheckProjectInfo CheckProjectInfo = CheckProjectInfo_Vec.get(position);
            TextView tvName = view.findViewById(R.id.textViewbar);
            tvName.setText(CheckProjectInfo.ProjName);

            LinearLayout information = view.findViewById(R.id.linearTitle);
            LinearLayout information_detail = view.findViewById(R.id.linearItemDetail);
            information_detail.removeAllViews();

            // Only the expanded row gets children, one 18 sp TextView per entry of ItmName_Vec.
            if (m_iSelect == position) {
                for (int i = 0; i < CheckProjectInfo.ItmName_Vec.size(); i++) {
                    TextView textView = new TextView(CheckItemListActivity.this);
                    String strName = CheckProjectInfo.ItmName_Vec.get(i);
                    textView.setText(strName);
                    textView.setTextSize(18);
                    information_detail.addView(textView);
                }
            }
            // The row index is stored as a tag so the shared listener below can recover which
            // header was tapped.
            information.setTag(position);
            information.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int iPosition = (int) view.getTag();// 這里获取tag中存储的自定义对象来获取位置值
                    // Tapping the expanded header collapses it (m_iSelect 2, tap row 2 gives -1).
                    // Tapping another header moves the expansion to that row (tap row 4 gives 4).
                    if (iPosition == m_iSelect) {
                        m_iSelect = -1;
                    } else {
                        m_iSelect = iPosition;
                    }
                    m_adapter.notifyDataSetChanged();
                    // Scrolls the list to the newly chosen row after the redraw.
                    list_accno.setSelection(m_iSelect);
                }
            });

            return view;
        }
    }

}
