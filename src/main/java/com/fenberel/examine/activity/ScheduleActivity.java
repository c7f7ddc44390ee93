/*
 * Shows an examinee's examination schedule as a column of room-number buttons, the selected room's
 * details and a QR code. onCreate reads the stored barcode, encodes it as the QR image and asks
 * APIClient for the schedule list, and for some HEALTHY_VERSION values the push message too.
 * Replies come back through m_handler into onDataRecovery, which rebuilds RoomInfo_Vec and BTN_Vec
 * in the same index order, picks the current room and re-arms a delayed handler message so the
 * request repeats. SetRoomInfo, ResetBTN and SetFinish depend on those two vectors staying
 * aligned, and changeView, changeView3 and changePush re-issue the same requests.
 */
package com.fenberel.examine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.common.RoomInfo;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleActivity extends BaseActivity {

    public static final String    Tian_NOTIFYID = "tian_notify";
    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: 120000 ms is 2 minutes between schedule
     * refreshes, and 30000 ms is 30 seconds between push-message refreshes.
     */
    public int    DELAY_REFRESH_TIME = 120000;
    public int    DELAY_REFRESH_PUSH_TIME = 30000;

    public TextView tvRegister = null;
    public TextView tvUserInfo = null;
    public TextView tvBirth = null;
    public TextView tvPushMsg = null;

    public ImageView imvrefresh= null;
    public ImageView imvBarcode= null;
    public ImageView imvInfo= null;
    public ImageView imageMap= null;
    /**
     * Filled by SetRoomInfo from the selected room; while it is empty the map icon is hidden and a
     * click on it does nothing.
     */
    public String m_strMapURL ="";
    public String m_strMapTitle ="";
    /**
     * Read from setting "HBEE"; it is both the QR content and the identifier passed to every
     * APIClient request in this class.
     */
    public String m_strBarcode = "";
    // List of room detail info.
    public Vector<RoomInfo> RoomInfo_Vec = new Vector<RoomInfo>();
    // Dynamically generated button
    public Vector<Button> BTN_Vec = new Vector<Button>();
    // Layout of dynamic generated button
    public LinearLayout linearLayoutBTN;

    public LinearLayout linearinfo = null;
    public TextView tvRoomNo = null;
    public TextView tvRoomName = null;
    public TextView tvRoomWaitNumber = null;
    public TextView tvWaitOrder = null;
    public TextView tvItemName = null;
    public TextView tvItemName2 = null;
    public Button btnAccNo= null;
    public Button btnSatisfy= null;
    public Button btnFinishClinic= null;

    public ScrollView scrollView3= null;
    /**
     * Room number of the room SetRoomInfo last showed, sent by the finish button; it stays empty
     * until a room has been shown.
     */
    public String m_selClinicNo = "";

    /**
     * Kept as a field so the Runnable posted to scrollView3 can read the offset after
     * onDataRecovery returns.
     */
    public int m_iY = 1;

    public LinearLayout linearPush;

    public int Channel_ID = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These version values and the map flag use the alternate layout, which must contain
        // linearPush and btnFinishClinic for the later lookups.
        if((ManagerDefine.HEALTHY_VERSION.equals("chgh")) || (ManagerDefine.HEALTHY_VERSION.equals("EDH")) || ManagerDefine.HEALTHY_bMapFlag) {
            setContentView(R.layout.activity_schedule_eda);
        }else {
            setContentView(R.layout.activity_schedule);
        }

        // hide action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();



        m_strBarcode = getShareSetting("HBEE");

        imvrefresh = findViewById(R.id.imvrefresh);
        imvrefresh.setOnClickListener(this);

        imvInfo = findViewById(R.id.imvInfo);
        imvInfo.setOnClickListener(this);
        imvInfo.setVisibility(View.INVISIBLE);

        imageMap = findViewById(R.id.imageMap);
        imageMap.setOnClickListener(this);

        btnAccNo = findViewById(R.id.btnAccNo);
        btnAccNo.setOnClickListener(this);

        btnSatisfy = findViewById(R.id.btnSatisfy);
        btnSatisfy.setOnClickListener(this);


        // Add dynamic button.
        linearLayoutBTN = findViewById(R.id.linearLayoutBTN);
        // Starts from an empty list and button column; onDataRecovery fills them once the schedule
        // reply arrives.
        linearLayoutBTN.removeAllViews();
        RoomInfo_Vec.clear();
        BTN_Vec.clear();

        // member Info
        tvRoomNo = findViewById(R.id.tvRoomNo);
        tvRoomName = findViewById(R.id.tvRoomName);
        tvRoomWaitNumber = findViewById(R.id.tvRoomWaitNumber);
        tvWaitOrder = findViewById(R.id.tvWaitOrder);
        tvItemName = findViewById(R.id.tvItemName);
        tvItemName2 = findViewById(R.id.tvItemName2);
        // For these versions the waiting count and order rows are hidden from the start, before
        // any room is shown.
        if(ManagerDefine.HEALTHY_VERSION.equals("handb")){
            tvRoomWaitNumber.setVisibility(View.GONE);
            tvWaitOrder.setVisibility(View.GONE);
        }
        if((ManagerDefine.HEALTHY_VERSION.equals("taian")) || (ManagerDefine.HEALTHY_VERSION.equals("EDH")) || (ManagerDefine.HEALTHY_VERSION.equals("chgh"))){
            tvRoomWaitNumber.setVisibility(View.GONE);
            tvWaitOrder.setVisibility(View.GONE);
        }

        tvUserInfo = findViewById(R.id.tvUserInfo);
        tvUserInfo.setText(getShareSetting("LN"));

        tvBirth = findViewById(R.id.tvBirth);
        tvBirth.setText(getShareSetting("LB"));

        tvPushMsg = findViewById(R.id.tvPushMsg);

        imvBarcode = findViewById(R.id.imvBarcode);
        BarcodeEncoder be = new BarcodeEncoder();
        Bitmap bitmap;

        try {
            // Renders the stored barcode string as a 400 by 400 pixel QR bitmap; on
            // WriterException the trace is printed and the image stays unset.
            bitmap = be.encodeBitmap(m_strBarcode , BarcodeFormat.QR_CODE, 400, 400);
            imvBarcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        scrollView3 =findViewById(R.id.scrollView3);

        // Restores the saved cookie store into the shared APIClient before its first request from
        // this screen.
        APIClient.getInstance().RestoreCookieStore(this);
        // The reply comes back as a FG_MSG_SCHE message and is handled in onDataRecovery, which
        // also dismisses this progress dialog.
        APIClient.getInstance().getScheList(m_handler.obtainMessage(ManagerDefine.FG_MSG_SCHE), m_strBarcode, getShareSetting("HP"));
        showProgressDlg("Loading...");

        // Only these two versions show the push area, fetch push messages and wire
        // btnFinishClinic, so btnFinishClinic stays null for every other version.
        if((ManagerDefine.HEALTHY_VERSION.equals("EDH")) || (ManagerDefine.HEALTHY_VERSION.equals("chgh")))
        {
            linearPush = findViewById(R.id.linearPush);
            linearPush.setVisibility(View.VISIBLE);

            APIClient.getInstance().RestoreCookieStore(this);
            APIClient.getInstance().getPushMSG(m_handler.obtainMessage(ManagerDefine.FG_MSG_PUSH), m_strBarcode, getShareSetting("HR"));

            btnFinishClinic =findViewById(R.id.btnFinishClinic);
            btnFinishClinic.setOnClickListener(this);

        }

    }

    // Re-request the push messages.
    @Override
    protected void changePush()
    {
        m_strBarcode = getShareSetting("HBEE");
        // Skips the request when no barcode is stored.
        if(!m_strBarcode.equals(""))
        {
            APIClient.getInstance().getPushMSG(m_handler.obtainMessage(ManagerDefine.FG_MSG_PUSH), m_strBarcode, getShareSetting("HR"));
        }
    }
    @Override
    protected void changeView()
    {
        m_strBarcode = getShareSetting("HBEE");
        if(!m_strBarcode.equals(""))
        {
            // Reloads the schedule and then the push messages, each only when a barcode is stored.
            APIClient.getInstance().getScheList(m_handler.obtainMessage(ManagerDefine.FG_MSG_SCHE), m_strBarcode, getShareSetting("HP"));
            showProgressDlg("Loading...");
        }

        changePush();
    }

    @Override
    protected void changeView3(Message msg)
    {
        m_strBarcode = getShareSetting("HBEE");
        if(!m_strBarcode.equals(""))
        {
            APIClient.getInstance().getScheList(m_handler.obtainMessage(ManagerDefine.FG_MSG_SCHE), m_strBarcode, getShareSetting("HP"));
            showProgressDlg("Loading...");
        }

        // Vibrates for 1000 ms, that is one second, then shows msg.obj, which must be a String, in
        // a dialog.
        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
        newAlertDialog("", (String) msg.obj).show();

        changePush();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imvrefresh) {
            // Manual refresh: issues the same schedule request as onCreate, and its reply also
            // re-arms the refresh timer.
            APIClient.getInstance().getScheList(m_handler.obtainMessage(ManagerDefine.FG_MSG_SCHE), m_strBarcode, getShareSetting("HP"));
            showProgressDlg("Loading...");
        } else if (id == R.id.imvInfo) {
            // imvInfo is made invisible in onCreate, so this branch only runs if something shows
            // it again.
            finish();
        } else if (id == R.id.btnAccNo) {   // 查詢報告
            Intent intent = new Intent();
            intent.setClass(ScheduleActivity.this, AccNoActivity.class);
            startActivity(intent);
        } else if (id == R.id.btnSatisfy) { // 線上調查
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The URL stored under setting "HS2" is passed to WebviewActivity under the key
            // "IMGURL", together with a fixed page title.
            bundle.putSerializable("IMGURL", getShareSetting("HS2"));
            bundle.putString("Title", "滿意度調查");

            intent.putExtras(bundle);
            intent.setClass(ScheduleActivity.this, WebviewActivity.class);
            startActivity(intent);
        } else if (id == R.id.imageMap) { // Map
            // Opens the map only when the selected room supplied a map URL.
            if(m_strMapURL.length() > 0) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("IMGURL", m_strMapURL);
                bundle.putString("Title", m_strMapTitle);
                intent.putExtras(bundle);
                intent.setClass(ScheduleActivity.this, WebviewActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.btnFinishClinic) { // 完成
            // Sends the room number saved by the last SetRoomInfo call; the reply arrives as
            // FG_MSG_FINISHCLINICNO.
            APIClient.getInstance().finishClinicItem(m_handler.obtainMessage(ManagerDefine.FG_MSG_FINISHCLINICNO), m_strBarcode, getShareSetting("HR"), m_selClinicNo );
            showProgressDlg("Loading...");
        }
    }

    // Show the details of the selected room.
    public void SetRoomInfo(int idx) {
        // idx must be a valid index into RoomInfo_Vec; it comes from a button tag or from the
        // current-room index found in onDataRecovery.
        m_selClinicNo = RoomInfo_Vec.get(idx).examRoomNo;

        // Guarded by the same version check that assigns btnFinishClinic in onCreate, so the
        // button is never touched while null.
        if ((ManagerDefine.HEALTHY_VERSION.equals("EDH")) || (ManagerDefine.HEALTHY_VERSION.equals("chgh"))){
            if (RoomInfo_Vec.get(idx).examRoomName.contains("餐廳")) {
                btnFinishClinic.setVisibility(View.VISIBLE);
            } else {
                btnFinishClinic.setVisibility(View.GONE);
            }
        }

        tvRoomNo.setText(" 診間編號 : " + RoomInfo_Vec.get(idx).examRoomNo);
        tvRoomName.setText("●診間名稱: " + RoomInfo_Vec.get(idx).examRoomName);

        // for ETT1 ,not show "..●總等待人數"
        if(ManagerDefine.HEALTHY_VERSION.equals("ETT1"))
        {
            tvRoomWaitNumber.setVisibility(View.GONE);
            tvWaitOrder.setVisibility(View.GONE);
        }else{
            tvRoomWaitNumber.setText("●總等待人數: " + RoomInfo_Vec.get(idx).examRoomWaitNumber);
        }

        String ExamWaitOrder = RoomInfo_Vec.get(idx).examineeWaitOrder;
        // A wait order of "-1" is shown as an empty value rather than as a number.
        if(ExamWaitOrder.equals("-1"))
            ExamWaitOrder = "";
        tvWaitOrder.setText("●受檢順位: " + ExamWaitOrder);

        // For this version the order line is replaced by a fixed grey notice.
        if(ManagerDefine.HEALTHY_VERSION.equals("sshc"))
        {
            tvWaitOrder.setText("[請等待診間叫號再進入診間]");
            tvWaitOrder.setTextColor(this.getResources().getColor(R.color.grey_500, null));
        }

        tvItemName2.setText("●檢查項目:");

        // examItemName holds HTML markup; API 24 and later use the flag-taking fromHtml overload,
        // and older devices the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvItemName.setText(Html.fromHtml(RoomInfo_Vec.get(idx).examItemName, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvItemName.setText(Html.fromHtml(RoomInfo_Vec.get(idx).examItemName));
        }

        String status	= RoomInfo_Vec.get(idx).examRoomStatus;
        String NPO		= RoomInfo_Vec.get(idx).NPO;
        String IsWait	= RoomInfo_Vec.get(idx).IsWait;

        // Set show Map.
        m_strMapURL	= RoomInfo_Vec.get(idx).MapURL;
        // Shows the map icon only when this room has a map URL; the title is built from the room
        // name.
        if(m_strMapURL.length() > 0) {
            imageMap.setVisibility(View.VISIBLE);
        }else{
            imageMap.setVisibility(View.GONE);
        }
        m_strMapTitle	= RoomInfo_Vec.get(idx).examRoomName + "位置";

        // Colour is set in three passes, each overriding the last: first by status, then green
        // when IsWait is "True", then red when NPO is "True", so NPO wins over both.
        if (status.equals("-1"))// 未開始/暫停
        {
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.black, null));
        }
        else if (status.equals("0"))// 叫號中
        {
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.orange, null));
        }
        else if (status.equals("1"))// 執行中
        {
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.orange, null));
        }
        else if (status.equals("2"))// 執行
        {
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.gray, null));
        }
        else if (status.equals("3"))// 開始
        {
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.colorPrimary, null));
        }

        if (IsWait.equals("True")) // 已候位
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.green2, null));

        if (NPO.equals("True"))// NPO
            tvRoomNo.setTextColor(this.getResources().getColor(R.color.red, null));
    }

    // Show that all items are done.
    public void SetFinish() {

        // Replaces the details panel with a completion message once no room is calling or in
        // progress.
        tvRoomNo.setText("所有健檢項目皆已完成!");
        tvRoomName.setText("感謝您!");
        tvRoomWaitNumber.setText("");
        tvWaitOrder.setText("");
        tvItemName.setText("");
        tvItemName2.setText("");

        // The survey button appears only when a survey URL is stored under "HS2".
        if(getShareSetting("HS2").length() > 0)
            btnSatisfy.setVisibility(View.VISIBLE);
    }

    // Close on back key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen and the event is consumed, so it is not passed to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Reset all button color.
    public void ResetBTN() {

        // Recomputes every button background from its room's data; BTN_Vec.get(i) relies on
        // onDataRecovery adding exactly one button per room, in the same order.
        for(int i = 0; i < RoomInfo_Vec.size(); i++)
        {
            Button b = BTN_Vec.get(i);

            String status	= RoomInfo_Vec.get(i).examRoomStatus;
            String NPO		= RoomInfo_Vec.get(i).NPO;
            String IsWait	= RoomInfo_Vec.get(i).IsWait;

            if (status.equals("-1"))// 未開始/暫停
            {
                if (NPO.equals("True"))// NPO
                    b.setBackgroundResource(R.drawable.btn_red);
                else
                    b.setBackgroundResource(R.drawable.btn_progress_big);
            }
            else if (status.equals("0"))// 叫號中
            {
                b.setBackgroundResource(R.drawable.btn_progress_press_big);
            }
            else if (status.equals("1"))// 執行中
            {
                b.setBackgroundResource(R.drawable.btn_progress_press_big);
            }
            else if (status.equals("2"))// 執行---已完成
            {
                b.setBackgroundResource(R.drawable.btn_progress_dis_big);
            }
            else if (status.equals("3"))// 開始
            {
                if (NPO.equals("True"))// NPO
                    b.setBackgroundResource(R.drawable.btn_red);
                else
                    b.setBackgroundResource(R.drawable.btn_progress_big);
            }
            // Unlike SetRoomInfo, a waiting room turns green here even when it is also NPO.
            if (IsWait.equals("True")) { // 已候位
                b.setBackgroundResource(R.drawable.btn_green);
            }
        }
    }

    // Get data from server response.
    @Override
    protected void onDataRecovery(Message msg)
    {
        // Every reply first dismisses the progress dialog shown when its request was sent.
        dismissProgressDlg();

        if (msg.what == ManagerDefine.FG_MSG_SCHE)
        {
            if (msg.arg1 == 0)// SUCCESSED
            {
                String strRet = (String)msg.obj;

                try {

                    // The vectors and buttons are cleared only after the array parses, so an
                    // unparseable reply keeps the old list; a required key missing from one entry
                    // throws, which leaves the entries parsed so far and an empty button column.
                    JSONArray AllInfo    = new JSONArray(strRet);

                    // Clear all member.
                    RoomInfo_Vec.clear();
                    BTN_Vec.clear();

                    // Clear all button.
                    linearLayoutBTN.removeAllViews();

                    int len = AllInfo.length();

                    for (int i = 0 ; i < len; i++) {
                        JSONObject singleObject = AllInfo.getJSONObject(i);

                        RoomInfo room	    = new RoomInfo();
                        room.examRoomUID	= singleObject.getString("examRoomUID");
                        room.examRoomNo		= singleObject.getString("examRoomNo");
                        room.examRoomName	= singleObject.getString("examRoomName");
                        room.examRoomWaitNumber	    = singleObject.getString("examRoomWaitNumber");
                        room.examRoomStatus	= singleObject.getString("examRoomStatus");
                        room.examineeWaitOrder	= singleObject.getString("examineeWaitOrder");
                        room.examItemName	= singleObject.getString("examItemName");
                        room.hasAccessionNo	= singleObject.getString("hasAccessionNo");
                        // These keys are optional; when absent the field keeps whatever RoomInfo
                        // initialises it to.
                        if (singleObject.has("NPO"))
                            room.NPO	= singleObject.getString("NPO");
                        if (singleObject.has("mapurl"))
                            room.MapURL	= singleObject.getString("mapurl");
                        if (singleObject.has("IsWait"))
                            room.IsWait	= singleObject.getString("IsWait");

                        RoomInfo_Vec.add(room);
                    }

                    // Square buttons two thirds of the container width, for example 600 by 600 for
                    // a 900 pixel wide layout; getWidth gives the measured width, so this relies
                    // on the layout having been drawn.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(linearLayoutBTN.getWidth() * 2 / 3, linearLayoutBTN.getWidth() * 2 / 3);
                    lp.setMargins(0, 0, 0, 30);

                    // Index of the room being called or in progress; it stays -1 when no room has
                    // status "0" or "1".
                    int iCurIdx = -1;

                    for(int i = 0; i < RoomInfo_Vec.size() ; i++) {

                        Button bProgress = new Button(this);
                        bProgress.setText("" + RoomInfo_Vec.get(i).examRoomNo);
                        bProgress.setTextColor(Color.WHITE);
                        bProgress.setBackgroundResource(R.drawable.btn_progress);
                        bProgress.setTextSize(24);

                        // The tag stores the room index so the shared click logic can find the
                        // room again.
                        bProgress.setTag(i);
                        BTN_Vec.add(bProgress);

                        String status	= RoomInfo_Vec.get(i).examRoomStatus;
                        String NPO		= RoomInfo_Vec.get(i).NPO;
                        String IsWait	= RoomInfo_Vec.get(i).IsWait;

                        if (status.equals("-1"))// 未開始/暫停
                        {
                            if (NPO.equals("True"))// NPO
                                bProgress.setBackgroundResource(R.drawable.btn_red);
                            else
                                bProgress.setBackgroundResource(R.drawable.btn_progress_big);
                        }
                        else if (status.equals("0"))// 叫號中
                        {
                            bProgress.setBackgroundResource(R.drawable.btn_progress_press_big);
                            // A later room with status "0" or "1" overwrites an earlier one, so
                            // the last such room becomes current; for statuses 2, 1, 0, -1 it is
                            // index 2.
                            iCurIdx = i;
                        }
                        else if (status.equals("1"))// 執行中
                        {
                            bProgress.setBackgroundResource(R.drawable.btn_progress_press_big);
                            iCurIdx = i;
                        }
                        else if (status.equals("2"))// 執行
                        {
                            bProgress.setBackgroundResource(R.drawable.btn_progress_dis_big);
                        }
                        else if (status.equals("3"))// 開始
                        {
                            if (NPO.equals("True"))// NPO
                                bProgress.setBackgroundResource(R.drawable.btn_red);
                            else
                                bProgress.setBackgroundResource(R.drawable.btn_progress_big);
                        }

                        if (IsWait.equals("True")) { // 已候位
                            bProgress.setBackgroundResource(R.drawable.btn_green);
                        }

                        // A click shows that room's details and then recolours all buttons from
                        // their data.
                        bProgress.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                int idx = (Integer)v.getTag();

                                SetRoomInfo(idx);

                                ResetBTN();
                            }
                        });

                        // Rooms with status "4" get a button in BTN_Vec to keep the indices
                        // aligned, but it is not added to the layout.
                        if(!status.equals("4")) {
                            linearLayoutBTN.addView(bProgress, lp);
                        }
                    }

                    if(-1 != iCurIdx)
                    {
                        SetRoomInfo(iCurIdx);
                        // approximate scroll offset of the current button
                        m_iY = iCurIdx * 140 - 150;
                        // Posted so the scroll runs after the newly added buttons have been laid
                        // out.
                        scrollView3.post(new Runnable(){
                            @Override
                            public void run() {
                                scrollView3.scrollTo(0, m_iY);
                            }
                        });
                    }
                    else
                    {
                        SetFinish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else
            {
                Toast.makeText(this, "Login Fail ", Toast.LENGTH_SHORT).show();
            }

            // set timer.
            if(m_handler != null){
                // Removing any pending 777 first keeps at most one such delayed message queued,
                // however often a reply arrives.
                m_handler.removeMessages(777);
                m_handler.sendEmptyMessageDelayed(777, DELAY_REFRESH_TIME);
            }

        }
        else if (msg.what == ManagerDefine.FG_MSG_LOGOUT)
        {
            if (msg.arg1 == 0)// SUCCESSED
            {
                String strRet = (String)msg.obj;
                try {
                    JSONObject jobjRet = new JSONObject(strRet);

                    String strResult = jobjRet.getString("result");
                    // Only a result of "1" closes the screen; any other value shows the server's
                    // ErrMsg text.
                    if(strResult.equals("1")) {

                        finish();
                    }else{
                        String ErrMsg = jobjRet.getString("ErrMsg");
                        Toast.makeText(this,  ErrMsg, Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    Toast.makeText(this, "Logout Fail ", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "Logout Fail ", Toast.LENGTH_SHORT).show();
            }
        }
        else if (msg.what == ManagerDefine.FG_MSG_PUSH)
        {
            if (msg.arg1 == 0)// SUCCESSED
            {
                String strRet = (String)msg.obj;
                try {
                    JSONObject jobjRet = new JSONObject(strRet);
                    // Both keys are optional; with a nurse value the two parts are joined by a
                    // newline, otherwise only clinicmsg is shown, and a parse failure leaves the
                    // text as it was.
                    String strNumber = "";
                    if(jobjRet.has("nurse")) {
                        strNumber = jobjRet.getString("nurse") ;
                    }

                    String strReady = "";
                    if(jobjRet.has("clinicmsg"))
                        strReady = jobjRet.getString("clinicmsg");


                    if(strNumber.length() > 0)
                    {
                        tvPushMsg.setText(strNumber + "\n" + strReady);
                    }else{
                        tvPushMsg.setText(strReady);
                    }

                } catch (Exception e) {
                }
            }
            else
            {
                Toast.makeText(this, "Logout Fail ", Toast.LENGTH_SHORT).show();
            }

            // set timer.
            if(m_handler != null){
                // Same single pending message pattern as the schedule timer, using code 778 and
                // the 30 second delay.
                m_handler.removeMessages(778);
                m_handler.sendEmptyMessageDelayed(778, DELAY_REFRESH_PUSH_TIME);
            }
        }

    }
}
