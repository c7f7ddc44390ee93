/*
 * Logs an examinee in by ID alone, hiding the shared layout's checkbox, send button, editPWD field
 * and note. Tapping login sends the trimmed ID with getLoginEX and a message whose what is
 * FG_MSG_SELF2. When the reply's result is "1", onDataRecovery saves the examinee's fields under
 * short preference keys, opens ScheduleActivity and finishes this screen. Any other outcome leaves
 * the user here with a toast.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

/**
 * Examinee login by ID (AppLoginEx). The reply gives the examinee's exam, and the screen goes on to
 * that exam's progress.
 */
public class LoginEXActivity extends BaseActivity {

    public Button btnLogin = null;
    public EditText editID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_verify);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        TextView tvSubTitle = findViewById(R.id.tvSubTitle);
        tvSubTitle.setText("受檢者登入");
        // Only the ID field and the login button stay visible.
        findViewById(R.id.checkBoxLogin).setVisibility(View.GONE);
        findViewById(R.id.btnsen).setVisibility(View.GONE);
        findViewById(R.id.editPWD).setVisibility(View.GONE);
        findViewById(R.id.tvNote).setVisibility(View.GONE);

        editID = findViewById(R.id.editID);
        editID.setHint("身分證字號");
        // Replaces whatever input type the layout gave editID with plain text.
        editID.setInputType(InputType.TYPE_CLASS_TEXT);
        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setText("登入");
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            String strID = editID.getText().toString().trim();
            // The ID is trimmed first, so one made only of spaces is refused here without a
            // request.
            if (strID.length() == 0) {
                Toast.makeText(this, "請填寫ID", Toast.LENGTH_SHORT).show();
                return;
            }
            // Debug builds fetch no push token, so the token is empty.
            APIClient.getInstance().getLoginEX(m_handler.obtainMessage(ManagerDefine.FG_MSG_SELF2), strID, "");
            showProgressDlg("Loading...");
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        if (msg.what == ManagerDefine.FG_MSG_SELF2) {
            if (msg.arg1 == 0) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if (obj.getString("result").equals("1")) {
                        SetShareSetting("LN", obj.getString("name"));
                        SetShareSetting("LB", obj.getString("birthday"));
                        // The barcode is stored twice, under LBE and HBEE. AccNoActivity reads
                        // HBEE, and it also reads HR, saved just below.
                        SetShareSetting("LBE", obj.getString("barcode"));
                        SetShareSetting("HBEE", obj.getString("barcode"));
                        SetShareSetting("HP", obj.getString("process"));
                        SetShareSetting("HR", obj.getString("report"));
                        Intent intent = new Intent();
                        intent.setClass(this, ScheduleActivity.class);
                        startActivity(intent);
                        // finish takes the login screen off the back stack, so back from
                        // ScheduleActivity does not return here.
                        finish();
                    } else {
                        Toast.makeText(this, obj.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key among name, birthday, barcode, process or report throws inside
                    // the try, after earlier keys were already saved, and leads here.
                    Toast.makeText(this, "登入失敗!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "登入失敗!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
