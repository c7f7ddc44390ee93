/*
 * Binds an ID to the account. On start it opens a privacy page for a result, and on that result
 * either stays here or moves on to HomeActivity. The login button checks the typed ID and sends it
 * with getBindA3. onDataRecovery handles the reply: on code "0" it stores "LI" as "1" and "LPP" as
 * the ID, then opens UserInfoSetActivity or just finishes, depending on the "Type" extra.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.common.Util;

import org.json.JSONObject;

public class IDCheckVerifyActivity extends BaseActivity {

    public TextView tvUserInfoOK, tvService, textView3 = null;
    public Button btnLogin, btnsen = null;
    public EditText editID, editPWD = null;
    public CheckBox cbisnottw = null;
    /**
     * From the "Type" extra. "0" leads to UserInfoSetActivity after a successful bind, and any
     * other value just finishes.
     */
    public String m_strType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when there are
        // none and this line would then throw.
        m_strType = bundle.getString("Type");

        tvUserInfoOK = findViewById(R.id.tvUserInfoOK);
        tvUserInfoOK.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserInfoOK.setOnClickListener(this);
        tvService = findViewById(R.id.tvService);
        tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService.setOnClickListener(this);
        // The extra logo is shown only when HEALTHY_VERSION is "sshc".
        if (ManagerDefine.HEALTHY_VERSION.equals("sshc")) {
            ImageView lotusImgView = findViewById(R.id.imageView9);
            lotusImgView.setVisibility(View.VISIBLE);
            lotusImgView.setImageResource(R.drawable.logo_sshc);
        }

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnsen = findViewById(R.id.btnsen);
        btnsen.setOnClickListener(this);
        cbisnottw = findViewById(R.id.cbisnottw);
        editID = findViewById(R.id.editID);
        // AllCaps upper-cases letters as they are typed, so the checks in onClick always see
        // upper-case input.
        editID.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editPWD = findViewById(R.id.editPWD);

        Intent intent = new Intent();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("IMGURL", "https://portal.example/public/privacy.html");
        bundle1.putString("Title", "隱私權同意書");
        intent.putExtras(bundle1);
        intent.setClass(IDCheckVerifyActivity.this, WebviewActivity.class);
        // Request code 1 routes the page's result to onActivityResult. tvUserInfoOK reopens the
        // same page with the same code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A returned tag of "B" leaves the user on this screen. Any other tag opens HomeActivity
        // and closes this one. A result without extras does nothing.
        if (requestCode == 1) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                String tag = bundle.getString("tag");
                if (tag.equals("B")) {

                } else {
                    Intent intent = new Intent();
                    intent.setClass(IDCheckVerifyActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == tvUserInfoOK.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("IMGURL", "https://portal.example/public/privacy.html");
            bundle.putString("Title", "隱私權同意書");
            intent.putExtras(bundle);
            intent.setClass(IDCheckVerifyActivity.this, WebviewActivity.class);
            startActivityForResult(intent, 1);
        }
        // This is a separate if rather than else-if, but the view ids differ, so only one branch
        // acts per click.
        if (id == btnLogin.getId()) {
            String strID = editID.getText().toString();
            // An empty ID is rejected before any request is sent.
            if(strID.length() == 0){
                Toast.makeText(IDCheckVerifyActivity.this, "請填寫ID", Toast.LENGTH_SHORT).show();
                return;
            }
            // When the box is checked, the format check is skipped and the ID is sent as typed.
            // Otherwise it must pass Util.checkCardId or equal the literal below.
            if(true == cbisnottw.isChecked()){  // 勾勾
                // The reply arrives as FG_MSG_BIND_A3 in onDataRecovery.
                APIClient.getInstance().getBindA3(m_handler.obtainMessage(ManagerDefine.FG_MSG_BIND_A3), strID
                );
                showProgressDlg("Loading...");
            }else {
                if(!Util.checkCardId(strID) && !strID.equals("A123456888")){
                    Toast.makeText(IDCheckVerifyActivity.this, "請填寫正確ID", Toast.LENGTH_SHORT).show();
                    return;
                }
                APIClient.getInstance().getBindA3(m_handler.obtainMessage(ManagerDefine.FG_MSG_BIND_A3), strID
                );
                showProgressDlg("Loading...");

            }
        } else if (id == btnsen.getId()) {
            // Goes to UserInfoSetActivity without binding and closes this screen.
            Intent intent = new Intent();
            intent.setClass(IDCheckVerifyActivity.this, UserInfoSetActivity.class);
            startActivity(intent);
            finish();
        } else if (id == tvService.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("IMGURL", "https://portal.example/public/Service.html");
            bundle.putString("Title", "服務條款/免責聲明");
            intent.putExtras(bundle);
            intent.setClass(IDCheckVerifyActivity.this, WebviewActivity.class);
            // Opened without a request code, so no result comes back from this page.
            startActivity(intent);
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        if (msg.what == ManagerDefine.FG_MSG_BIND_A3) {
            if (msg.arg1 == 0) {
                String strResult = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(strResult);
                    // "msg" is read before "code" is checked, so a reply without "msg" lands in
                    // the catch and reports failure even when code is "0".
                    String code = obj.getString("code");
                    String msgstr = obj.getString("msg");
                    if (code.equals("0")) {
                        SetShareSetting("LI", "1");
                        // The ID is read from the field when the reply arrives, so edits made
                        // while waiting are what gets saved.
                        SetShareSetting("LPP", editID.getText().toString());
                        if (m_strType.equals("0")) {
                            Intent intent = new Intent();
                            intent.setClass(IDCheckVerifyActivity.this, UserInfoSetActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            finish();
                        }
                        // The toast still shows, because finish does not stop the rest of this
                        // method.
                        Toast.makeText(IDCheckVerifyActivity.this, "綁定成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any code other than "0" shows the server's own message text.
                        Toast.makeText(IDCheckVerifyActivity.this, msgstr, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(IDCheckVerifyActivity.this, "綁定失敗!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(IDCheckVerifyActivity.this, "綁定失敗!", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
