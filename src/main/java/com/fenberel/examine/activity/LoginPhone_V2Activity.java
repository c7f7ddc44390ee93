/*
 * Signs a user in either with a phone number and an SMS code or, when the checkbox is ticked, with
 * an account and a password, then opens ID verification or the home screen. onCreate brands the
 * screen from ManagerDefine.HEALTHY_VERSION, may first show a privacy page, and starts fetching a
 * Firebase messaging token that both login requests send. onClick issues APIClient requests
 * carrying messages from m_handler, and their replies come back in onDataRecovery, which parses
 * the JSON and chooses the next screen. In registration mode an SMS-code reply saves an account
 * code under "aCode", and the SMS login later sends that saved value. A countdown in m_iClickCount
 * keeps the send button disabled and holds the back key until it reaches zero.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.common.Util;

import java.util.Objects;

import org.json.JSONObject;

public class LoginPhone_V2Activity extends BaseActivity {
    private static final String TAG = "LoginPhone_V2Activity";

    
    /**
     * btnsen asks for an SMS code and also shows the countdown text while it is disabled; btnLogin
     * submits either login form.
     */
    public Button btnLogin ,btnsen = null;
    public EditText editID = null, editPWD = null;
    public TextView tvNote = null;
    /**
     * Copied from the "Type" extra. "0" takes the registration route after login and is the only
     * mode in which an SMS reply's account code is saved; any other value goes straight to
     * HomeActivity after a successful login.
     */
    public String m_strType = "0";
    public String m_strLoginToken = "";
    /**
     * m_iSendCount counts SMS requests made by this instance. m_iClickCount is the number of
     * countdown ticks left, and 0 means sending and leaving are allowed again. m_iWaitTime is the
     * value each countdown starts from.
     */
    public int m_iSendCount = 0, m_iClickCount = 0, m_iWaitTime = 90;
    public CheckBox m_checkBoxLogin = null;
    /**
     * Stays empty until the Firebase task succeeds, and stays empty for good when APP_IS_DEBUG is
     * "1"; a login sent before then carries the empty string.
     */
    public String m_firebaseMessagingToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verify);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // The starting intent must carry extras with a "Type" string, because equals is called on
        // the result with no null check.
        m_strType = getIntent().getExtras().getString("Type");
        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        if (m_strType.equals("1")) {
            tvSubTitle.setText("忘記密碼重新設定");
        }
        m_checkBoxLogin = findViewById(R.id.checkBoxLogin);
        m_checkBoxLogin.setOnClickListener(this);
        // Each listed version swaps in its own logo, and every one except sshc also hides the
        // login-mode checkbox. h2u hides the checkbox but sets no logo. Any version not listed
        // keeps the layout's defaults with the checkbox visible.
        if(ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_sshc);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("xinyi")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_222);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("cgmh")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_cgmh);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("EDH")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_eda);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("HMC101")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_hmc);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("phc")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_phc);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("chainyu")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_chainyu);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
            // chainyu is the only version that also reveals tvContext.
            TextView tv = findViewById(R.id.tvContext);
            tv.setVisibility(View.VISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("handb")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_handb);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("805")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_805);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_chgh);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("tahsda")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_tahsda);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("tah")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.logo_taian);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("h2u")) {
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        else if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
            ImageView im = findViewById(R.id.imageView7);
            im.setVisibility(View.VISIBLE);
            im.setImageResource(R.drawable.ic_launcher_nobk);
            m_checkBoxLogin.setVisibility(View.INVISIBLE);
        }
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        
        btnsen = findViewById(R.id.btnsen);
        btnsen.setOnClickListener(this);
        btnsen.setText(getString(R.string.login_phone_hint2));
        
        editID = findViewById(R.id.editID);
        editPWD= findViewById(R.id.editPWD);
        tvNote = findViewById(R.id.tvNote);
        tvNote.setOnClickListener(this);
        tvNote.setVisibility(View.INVISIBLE);

        // "PRA" is set to "1" only in onActivityResult once the user agrees. Until then every h2u
        // launch opens the privacy page with request code 1, which onActivityResult matches.
        String strTemp = getShareSetting("PRA");
        if(ManagerDefine.HEALTHY_VERSION.equals("h2u")) {
            if (!strTemp.equals("1")) {
                Intent data = new Intent();
                Bundle bd = new Bundle();
                bd.putSerializable("IMGURL", "https://portal.example/public/privacy.html");
                bd.putString("Title", "隱私權同意書");

                data.putExtras(bd);
                data.setClass(this, WebviewActivity.class);
                startActivityForResult(data, 1);
            }
        }
        // In debug builds no token is requested, so m_firebaseMessagingToken stays empty.
        if(!ManagerDefine.APP_IS_DEBUG.equals("1")) {
            getFirebaseMessagingToken();
        }
        // This restyling must come after editID, editPWD, btnsen and btnLogin have been looked up
        // above, since it changes their colours and backgrounds.
        if(ManagerDefine.HEALTHY_VERSION.equals("ETT1")) {
            ConstraintLayout constraintLayout = findViewById(R.id.LayoutBK);
            constraintLayout.setBackgroundColor(Color.parseColor("#EA5C3C"));
            editID.setTextColor(this.getResources().getColor(R.color.grey_500, null));
            editPWD.setTextColor(this.getResources().getColor(R.color.grey_500, null));
            editID.setHintTextColor(this.getResources().getColor(R.color.grey_100, null));
            editPWD.setHintTextColor(this.getResources().getColor(R.color.grey_100, null));
            editID.setBackgroundResource(R.drawable.user_login_text2);
            editPWD.setBackgroundResource(R.drawable.user_login_text2);
            btnsen.setBackgroundResource(R.drawable.btn_rectangle2);
            btnLogin.setBackgroundResource(R.drawable.btn_rectangle2);
        }

    }
    /**
     * Fetches the token asynchronously. The callback only stores a non-null result from a
     * successful task, so a failure keeps the previous value, which is the empty string at start.
     */
    public void getFirebaseMessagingToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(
                new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        if (null != task.getResult()) {
                            m_firebaseMessagingToken = Objects.requireNonNull(task.getResult());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the privacy page. A "tag" of "B" records consent, and any other tag
        // closes this screen so the user cannot log in without agreeing.
        if (requestCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if(bundle.getString("tag").equals("B")) {
                    // 使用者同意隱私權條款
                    SetShareSetting("PRA", "1");
                } else {
                    // 使用者不同意，關閉畫面
                    finish();
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    /* -----------------------------------------------------------------------*
     * 按钮触发事件
     * -----------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnLogin: {
            // editPWD holds either the password or the SMS code, depending on the checkbox. An
            // empty field only shows a toast and sends nothing.
            String strPWD = editPWD.getText().toString();
            if (strPWD.length() > 0) {
                if(m_checkBoxLogin.isChecked()) {
                    // Account mode sends the trimmed account text from editID. Both branches reply
                    // with their own message code, which onDataRecovery handles in the same
                    // branch.
                    APIClient.getInstance().getLoginV3_A25(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGIN_V3_A25), editID.getText().toString().trim(), m_firebaseMessagingToken, strPWD);
                    showProgressDlg("Loading...");
                }
                else {
                    // SMS mode does not send the typed phone number. It sends the "aCode" saved
                    // from an earlier SMS-code reply, so without a prior request in registration
                    // mode this is whatever value is already stored.
                    APIClient.getInstance().getLoginV2_A23(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGIN_V2_A23), getShareSetting("aCode"), m_firebaseMessagingToken, strPWD);
                    showProgressDlg("Loading...");
                }
            } else
                Toast.makeText(this, "請填入驗證碼...", Toast.LENGTH_LONG).show();
        }
            break;
        case R.id.btnsen: {  // 發送簡訊碼
            Log.i("md5", md5("abcd"));
            // The event log is written on every tap, before the number is checked.
            SetAppLoginEventLog();
        	String strPhone = editID.getText().toString();
            // Only numbers accepted by Util.isMobile start a request; anything else shows a toast
            // asking for a ten-digit number.
            if (Util.isMobile(strPhone))
        		startPhoneNumberVerification(strPhone);
        	else
        		Toast.makeText(this, "請填寫正確手機號碼(十碼)", Toast.LENGTH_LONG).show();
        }
            break;
            case R.id.checkBoxLogin: {
                // Switching modes clears both fields so that input typed for one form is never
                // submitted by the other. It then swaps hints, button text and input types, and
                // hides the send button in account mode because no SMS code is needed there.
                if(m_checkBoxLogin.isChecked()) {
                    editID.setText("");
                    editPWD.setText("");
                    btnsen.setVisibility(View.GONE);

                    editID.setHint("Account");
                    editPWD.setHint("Password");
                    btnLogin.setText("登入");
                    editID.setInputType(InputType.TYPE_CLASS_TEXT);
                    editPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else {
                    editID.setText("");
                    editPWD.setText("");
                    btnsen.setVisibility(View.VISIBLE);

                    editID.setHint("填入手機號碼");
                    editPWD.setHint("輸入驗證碼");
                    btnLogin.setText("下一步");
                    editID.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    editPWD.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
            }
            break;
        }
    }
    /***********************************************************
     * 啟動Phone Verification
     *********************************************************/
    private void startPhoneNumberVerification(String phoneNumber) {
        // Both branches send A24, show the progress dialog, bump the send count and start the
        // countdown. The reply arrives in onDataRecovery, and the toast at the end shows whichever
        // branch ran.
        if(m_iSendCount > 0) {
            m_iSendCount++;
            APIClient.getInstance().getVerifyCodeA24(m_handler.obtainMessage(ManagerDefine.FG_MSG_GETVERIFYCODE_A24), phoneNumber);
            showProgressDlg("Loading...");

            // The countdown restarts from m_iWaitTime (90). The first 1234 message is posted one
            // second later, and the button is made unclickable so repeated taps cannot send more
            // requests during the wait.
            m_iClickCount = m_iWaitTime;
            m_handler.sendEmptyMessageDelayed(1234, 1000);
            btnsen.setText("請稍後..." + m_iClickCount);
            btnsen.setClickable(false);
        }
        else {
            APIClient.getInstance().getVerifyCodeA24(m_handler.obtainMessage(ManagerDefine.FG_MSG_GETVERIFYCODE_A24), phoneNumber);
            showProgressDlg("Loading...");
            m_iSendCount++;

            m_iClickCount = m_iWaitTime;
            m_handler.sendEmptyMessageDelayed(1234, 1000);
            btnsen.setText("請稍後..." + m_iClickCount);
            btnsen.setClickable(false);
        }
    	Toast.makeText(this, "請稍後,發送簡訊驗證碼中...", Toast.LENGTH_LONG).show();
    }
    
    /***********************************************************
     * 倒數秒數顯示
     *********************************************************/
    @Override
    protected void changeView() {
    	// Each call with ticks left decrements the count, posts the next 1234 message one second
    	// later and updates the label. Starting from 90, the label reads 89, 88 and so on down to
    	// 0.
    	if(m_iClickCount > 0) {
            m_iClickCount--;
            m_handler.sendEmptyMessageDelayed(1234, 1000);
            btnsen.setText("請稍後..." + m_iClickCount);
    	}

        // This is a separate check rather than an else, so the same call that lowers the count
        // from 1 to 0 also restores the resend text and makes the button clickable. A later call
        // at 0 only repeats that restore.
        if(m_iClickCount == 0) {
            btnsen.setText("未收到簡訊,重新發送.");
            btnsen.setClickable(true);
        }
    }
    
    /* -----------------------------------------------------------------------*
     * OnKeyDown
     * -----------------------------------------------------------------------*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // While the countdown runs, the back key shows a warning instead of leaving. In
                // both cases the event is consumed by returning true.
                if( m_iClickCount > 0)
                    newAlertDialog("", "等候驗證中,請勿離開!").show();
                else
                    finish();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
       
    /* -----------------------------------------------------------------------*
     * 驗證Phone Number
     * -----------------------------------------------------------------------*/
    private boolean validatePhoneNumber() {
        // Only empty input fails, and it flags editID with an error; any non-empty text counts as
        // valid here.
        String phoneNumber = editID.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            editID.setError("Invalid phone number.");
            return false;
        }

        return true;
    }

    /* -----------------------------------------------------------------------*/
    @Override
    protected void onDataRecovery(Message msg) {
        Intent data;
        String msgChk = "", msgTxt = "";
        // The dialog is dismissed before any branching, so every reply closes it, including failed
        // requests and JSON that cannot be parsed.
        dismissProgressDlg();
    	// Login
    	if (msg.what == ManagerDefine.FG_MSG_LOGIN_V2_A23 ||  msg.what == ManagerDefine.FG_MSG_LOGIN_V3_A25) {
            // OK!!
            if (msg.arg1 == 0) {
                // A non-zero arg1 is treated as a failed request and only toasted. With arg1 0,
                // msg.obj is expected to hold the response JSON as a String. In that JSON, "code"
                // "0" means success and any other code shows the server's "msg".
                String strResult = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(strResult);
                    msgChk = obj.getString("code");
                    msgTxt = obj.getString("msg");
                    if (msgChk.equals("0")) {
                        APIClient.getInstance().setPersistentCookieStore(this);
                        data = new Intent();
                        if (m_strType.equals("0")) {       // 註冊
                            // In registration mode the entered phone number or account is saved
                            // under "pp". The profile fields idno, name and birth are each saved
                            // only when the "data" object contains them.
                            SetShareSetting("pp", editID.getText().toString());
                            JSONObject objdata = obj.getJSONObject("data");
                            String str = "0";
                            String strIsBind = "0";
                            if(objdata.has("isbind")) {
                                strIsBind = objdata.getString("isbind");
                            }
                            if(objdata.has("idno")) {
                                SetShareSetting("LPP", objdata.getString("idno"));
                            }
                            if(objdata.has("name")) {
                                SetShareSetting("LN", objdata.getString("name"));
                            }
                            if(objdata.has("birth")) {
                                SetShareSetting("LB", objdata.getString("birth"));
                            }
                            // 判斷是否要輸入身分證的TAG是isnew
                            if(objdata.has("isnew")) {
                                str = objdata.getString("isnew");
                            }
                            // "isnew" and "isbind" both default to "0" when absent. If isnew is
                            // "0" and isbind is "0", the user goes to IDCheckVerifyActivity with
                            // Type "0". If isnew is "0" and isbind is, for example, "1", the user
                            // goes to HomeActivity and "LI" is saved as "1". Any other isnew also
                            // goes to ID verification.
                            if(str.equals("0")) {
                                // 驗證身分證
                                if(strIsBind.equals("0")) { // 要輸入身分證
                                    Bundle bd = new Bundle();
                                    bd.putString("Type", "0");
                                    data.putExtras(bd);
                                    data.setClass(this, IDCheckVerifyActivity.class);
                                } else {
                                    data.setClass(this, HomeActivity.class);
                                    SetShareSetting("LI", strIsBind);
                                }
                            } else {
                                Bundle bd = new Bundle();
                                bd.putString("Type", "0");
                                data.putExtras(bd);
                                data.setClass(this, IDCheckVerifyActivity.class);
                            }
                        } else {
                            // Non-registration modes skip the profile handling and open the home
                            // screen directly.
                            data.setClass(this, HomeActivity.class);
                        }
                        startActivity(data);
                        // Closing this screen after starting the next one keeps the login form out
                        // of the back stack.
                        finish();
                    } else {
                        Toast.makeText(this, msgTxt, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // 回應格式錯誤時不處理
                }
            }
            else {
                Toast.makeText(this, "登入失敗!", Toast.LENGTH_SHORT).show();
                Log.i("H2UExamine", "登入失敗 - A1");
            }
        }
        // 取得驗證碼
        else if (msg.what == ManagerDefine.FG_MSG_GETVERIFYCODE_A24) {
            // OK!!
            if (msg.arg1 == 0) {
                String strResult = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(strResult);
                    msgChk = obj.getString("code");
                    msgTxt = obj.getString("msg");
                    if (msgChk.equals("0")) {
                        String str;
                        APIClient.getInstance().setPersistentCookieStore(this);
                        // Only registration mode saves "accountcode". A missing field stores an
                        // empty string, and that empty value is then what a later SMS login sends
                        // as "aCode".
                        if (m_strType.equals("0")) {       // 註冊
                            JSONObject objdata = obj.getJSONObject("data");
                            if (objdata.has("accountcode")) {
                                str = objdata.getString("accountcode");
                            } else
                                str = "";

                            SetShareSetting("aCode",  str);
                        }
                    }
                    else {
                        Toast.makeText(this, msgTxt, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // 回應格式錯誤時不處理
                }
            }
            else {
                Toast.makeText(this, "取得簡訊失敗,請檢查手機網路設定...", Toast.LENGTH_SHORT).show();
                Log.i("H2UExamine", "取得簡訊碼失敗! - A24");
                // Setting the count to 0 before calling changeView skips its decrement branch and
                // goes straight to restoring the resend button. A 1234 message that is still
                // pending then only repeats that restore.
                m_iClickCount = 0;
                changeView();
            }
        }
    }
}
