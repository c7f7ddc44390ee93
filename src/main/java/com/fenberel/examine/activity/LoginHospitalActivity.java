/*
 * Drives a login with a code the user first asks to receive. The send button checks the number
 * with Util.isMobile before calling getVerifyCodeA24. The login button checks that ID and code are
 * filled, then calls getLoginHospitalA19 with the number as typed. Both replies pass through
 * getReplyJson. An accepted login reply calls setPersistentCookieStore, opens HomeActivity and
 * finishes this screen.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.common.Util;

import org.json.JSONObject;

/**
 * Hospital login of the APP_USER_TYPE "2" build: ID, mobile number and the SMS code asked with
 * A24, sent with ProgressLogin (A19).
 */
public class LoginHospitalActivity extends BaseActivity {

    public EditText editID = null, editPhone = null, editPWD = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_hospital);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        editID = findViewById(R.id.editID);
        editPhone = findViewById(R.id.editPhone);
        editPWD = findViewById(R.id.editPWD);
        findViewById(R.id.btnsen).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read before branching because both buttons use it. Unlike the ID, the number is not
        // trimmed.
        String strPhone = editPhone.getText().toString();
        if (v.getId() == R.id.btnsen) {
            if (Util.isMobile(strPhone)) {
                APIClient.getInstance().getVerifyCodeA24(m_handler.obtainMessage(ManagerDefine.FG_MSG_GETVERIFYCODE_A24), strPhone);
                showProgressDlg("Loading...");
            } else {
                Toast.makeText(this, "請填寫正確手機號碼(十碼)", Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnLogin) {
            String strID = editID.getText().toString().trim();
            String strCode = editPWD.getText().toString();
            // The ID is checked before the code, so with both empty only the ID toast shows.
            if (strID.length() == 0) {
                Toast.makeText(this, "請填寫ID", Toast.LENGTH_SHORT).show();
            } else if (strCode.length() == 0) {
                Toast.makeText(this, "請填入驗證碼...", Toast.LENGTH_LONG).show();
            } else {
                APIClient.getInstance().getLoginHospitalA19(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGIN_HOSPITAL_A19), strID, strPhone, "", strCode);
                showProgressDlg("Loading...");
            }
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        JSONObject json = getReplyJson(msg);
        if (json == null)
            return;
        if (msg.what == ManagerDefine.FG_MSG_GETVERIFYCODE_A24) {
            // Only confirms that the request succeeded. The user types the code itself into
            // editPWD.
            Toast.makeText(this, "驗證碼已發送", Toast.LENGTH_SHORT).show();
        } else if (msg.what == ManagerDefine.FG_MSG_LOGIN_HOSPITAL_A19) {
            // Reached only after getReplyJson accepted the login reply, so a failed login never
            // sets the cookie store.
            APIClient.getInstance().setPersistentCookieStore(this);
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
