/*
 * Acts as the launch screen: it hides the action bar, shows the app name, restores the API
 * client's cookie store and posts message 777 to m_handler after one second. A login-state request
 * is sent from changeView or from the first button, and its reply comes back to onDataRecovery
 * tagged FG_MSG_CHECKISLOGIN_A10. That method reads the JSON and either opens HomeActivity, or
 * clears the stored login settings and opens a login screen chosen by ManagerDefine.APP_USER_TYPE.
 * The second button skips the check and opens LoginEXActivity.
 */
package com.beltatix.h2u_examine_hmc101;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.activity.BaseActivity;
import com.fenberel.examine.activity.HomeActivity;
import com.fenberel.examine.activity.LoginEXActivity;
import com.fenberel.examine.activity.LoginHospitalActivity;
import com.fenberel.examine.activity.LoginPhone_V2Activity;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    public Button btnType1 = null;
    public Button btnType2 = null;
    public TextView m_textView3 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //初始Toolbar
        if (getSupportActionBar() != null) // 若寫在子類別 ，this代表的是子類別的 Context
            getSupportActionBar().hide();

        btnType1 = findViewById(R.id.btnType1);
        btnType1.setOnClickListener(this);
        btnType2 = findViewById(R.id.btnType2);
        btnType2.setOnClickListener(this);
        m_textView3 = findViewById(R.id.textView3);
        // The layout's text for this view is replaced by the app name string resource.
        m_textView3.setText(R.string.app_name);

        APIClient.getInstance().RestoreCookieStore(this);
        // onDataRecovery in this class only reacts to FG_MSG_CHECKISLOGIN_A10, so it does nothing
        // with this 777 message itself.
        m_handler.sendEmptyMessageDelayed(777, 1000);
    }

    @Override
    protected void changeView() {
        // The cookie store is restored again right before the request, so the check goes out with
        // the state loaded here rather than with whatever onCreate loaded earlier.
        APIClient.getInstance().RestoreCookieStore(this);
        // The reply message is taken from m_handler with what set to FG_MSG_CHECKISLOGIN_A10,
        // which is the only code onDataRecovery acts on.
        APIClient.getInstance().checkisLoginA10(m_handler.obtainMessage(ManagerDefine.FG_MSG_CHECKISLOGIN_A10));
        // The dialog is opened after the request is sent and is closed as the first step of
        // onDataRecovery, whatever the reply.
        showProgressDlg("Loading...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnType1 : {
                // Unlike changeView, this path sends the check without restoring cookies first.
                APIClient.getInstance().checkisLoginA10(m_handler.obtainMessage(ManagerDefine.FG_MSG_CHECKISLOGIN_A10));
                showProgressDlg("Loading...");
                break;
            }
            case R.id.btnType2: {
                Intent newIntent = new Intent();
                newIntent.setClass(this, LoginEXActivity.class);
                startActivity(newIntent);
                // finish() removes this screen, so Back from LoginEXActivity does not return here.
                finish();
                break;
            }
        }
    }


    @Override
    protected void onDataRecovery(Message msg) {
        /* 抓各式狀態碼 */
        dismissProgressDlg();
        // Only arg1 equal to 0 is treated as a reply to parse. Any other value shows a toast
        // chosen by Android version: below N it asks the user to upgrade the system, otherwise it
        // reports server maintenance.
        if( msg.what == ManagerDefine.FG_MSG_CHECKISLOGIN_A10){
            if( msg.arg1 == 0 ){
                String strRecMsg = (String)msg.obj;
                try {
                    JSONObject jsonReader = new JSONObject(strRecMsg);
                    String strRecCode = jsonReader.getString("code");
                    String strRecMessage = jsonReader.getString("msg");
                    // Code "0" means the request succeeded. Any other code shows the server's msg
                    // text as a toast and stays on this screen.
                    if(strRecCode.equals("0")) {
                        JSONObject jsonObject = jsonReader.getJSONObject("data");
                        String strIsLogin = jsonObject.getString("islogin");
                        // islogin "0" means not logged in. For example,
                        // {"code":"0","msg":"","data":{"islogin":"0"}} clears the six settings
                        // LPP, LN, LB, LBE, LI and HBEE to "" and then opens a login screen.
                        if( strIsLogin.equals("0") == true){
                            SetShareSetting("LPP", "");
                            SetShareSetting("LN", "");
                            SetShareSetting("LB", "");
                            SetShareSetting("LBE", "");
                            SetShareSetting("LI", "");
                            SetShareSetting("HBEE", "");

                            Intent newIntent = new Intent();
                            Bundle extras = new Bundle();
                            // Both login screens get the extra Type set to "0".
                            extras.putString("Type", "0");
                            newIntent.putExtras(extras);

                            // An APP_USER_TYPE of "1" opens the phone login, and any other value
                            // opens the hospital login.
                            if(ManagerDefine.APP_USER_TYPE.equals("1")) {
                                newIntent.setClass(this, LoginPhone_V2Activity.class);
                            }else{
                                newIntent.setClass(this, LoginHospitalActivity.class);
                            }
                            startActivity(newIntent);
                            finish();
                        }else {
                            //登入成功
                            Intent newIntent = new Intent();
                            // Any islogin value other than "0" is taken as logged in and goes
                            // straight to HomeActivity.
                            newIntent.setClass(this, HomeActivity.class);
                            startActivity(newIntent);
                            finish();
                        }
                    }else{
                        Toast.makeText(this, strRecMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }else{
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    Toast.makeText(this, "請先升級Android系統", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "伺服器維護中..", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
