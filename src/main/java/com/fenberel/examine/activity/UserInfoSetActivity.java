/*
 * Lets the user view and edit a profile of name, birth date, sex and email. On creation it
 * requests the stored profile (FG_MSG_PROFILE_A5), and onDataRecovery fills the form from the
 * reply, masks the ID number when it is bound, and caches name, sex and birth. Pressing register
 * checks name and email with the static checkers and then sends an update (FG_MSG_USERPROFILE_A4).
 * A successful reply moves to HomeActivity and closes this screen. The two underlined links open
 * the terms and privacy pages in WebviewActivity.
 */
package com.fenberel.examine.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

public class UserInfoSetActivity extends BaseActivity {

    public EditText editName, editBirth;
    public EditText editEmail = null;
    public Button btndate = null;
    public Button btnRegister;
    public RadioButton rbMan;
    public RadioButton rbWomen = null;
    public TextView tvidshow;
    public TextView tvService;
    public TextView tvService2 = null;

    public ImageView imvBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        btnRegister = this.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        editName = this.findViewById(R.id.editName);
        editBirth = this.findViewById(R.id.editBirth);
        editEmail = this.findViewById(R.id.editEmail);
        tvidshow = this.findViewById(R.id.tvidshow);

        rbMan = this.findViewById(R.id.rbMan);
        rbMan.setOnClickListener(this);

        rbWomen = this.findViewById(R.id.rbWomen);
        rbWomen.setOnClickListener(this);

        // Male is the default until the profile reply sets the sex.
        rbMan.setChecked(true);


        imvBack = this.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
        // With the back image gone, its onClick case cannot be reached while it stays hidden.
        imvBack.setVisibility(View.GONE);

        btndate = this.findViewById(R.id.btndate);
        btndate.setOnClickListener(this);

        // The reply arrives as a FG_MSG_PROFILE_A5 message and is handled in onDataRecovery, which
        // also dismisses the dialog shown next.
        APIClient.getInstance().getprofileA5(m_handler.obtainMessage(ManagerDefine.FG_MSG_PROFILE_A5));
        showProgressDlg("");

        editBirth.setOnClickListener(this);
        // The birth date is not typed: editBirth is disabled and is filled only by the date picker
        // or by the profile reply.
        editBirth.setEnabled(false);

        tvService = findViewById(R.id.tvService);
        tvService.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService.setOnClickListener(this);

        tvService2 = findViewById(R.id.tvService2);
        tvService2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvService2.setOnClickListener(this);
    }

    /**
     * Spaces are stripped first, so "Ann Lee" is tested as "AnnLee". An empty result passes, which
     * leaves the name optional, and more than 30 characters fails. Otherwise every character must
     * be an ASCII digit or letter or a CJK ideograph in the range u4e00 to u9fa5, so "O'Neil"
     * fails on the apostrophe. The argument must not be null.
     */
    public static boolean checkName(String name) {

        name = name.replace(" ", "");
        if (name.length() == 0) {
            return true;
        }

        if (name.length() > 30)
            return false;


        boolean IS_NAME_CHAR_VALID = name.matches("^[0-9A-Za-z\u4e00-\u9fa5]+$");

        if (IS_NAME_CHAR_VALID) {
            return true;
        }
        return false;
    }

    public static boolean checkEmail(String email) {

        if (email.length() == 0) {
            return true;
        }

        boolean match = email.matches("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");

        if (!match) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRegister: {
                String sName = editName.getText().toString();
                String sBirth = editBirth.getText().toString();
                // Anything not checked as male is sent as "F".
                String sSex = (rbMan.isChecked() ? "M" : "F");

                if (!checkName(sName)) {
                    Toast.makeText(this, "請輸入正確姓名,不包含特殊符號。", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                String sEmail = editEmail.getText().toString();

                if (!checkEmail(sEmail)) {
                    Toast.makeText(this, "請輸入正確信箱格式。", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Birth is sent exactly as editBirth shows it, either in the picker's y/M/d form
                // or as the profile reply gave it.
                APIClient.getInstance()
                        .getupdateprofileA4(m_handler.obtainMessage(ManagerDefine.FG_MSG_USERPROFILE_A4), sName, sBirth, sSex, sEmail);
                showProgressDlg("");
            }
            break;
            case R.id.rbMan: {
                // Only the selected state changes here, not the checked state. The clicked
                // button's selected flag is set opposite to its checked flag, and the other button
                // gets the reverse.
                if (rbMan.isChecked()) {
                    rbMan.setSelected(false);
                    rbWomen.setSelected(true);
                } else {
                    rbMan.setSelected(true);
                    rbWomen.setSelected(false);
                }

            }
            break;
            case R.id.rbWomen: {
                if (rbWomen.isChecked()) {
                    rbMan.setSelected(true);
                    rbWomen.setSelected(false);
                } else {
                    rbMan.setSelected(false);
                    rbWomen.setSelected(true);
                }
            }
            break;
            case R.id.imvBack:
                finish();
                break;
            case R.id.editBirth:
            case R.id.btndate: {
                /*
                 * Birthday 設置 DatePickerDialog 選擇元件與 EditText元件結合
                 */

                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's day and month, 18 years back; Calendar months run 0
                // to 11, the same base DatePickerDialog uses.
                int year = calendar.get(Calendar.YEAR)-18;    //取得西元年減18年
                int month = calendar.get(Calendar.MONTH);    //取得月份
                int day = calendar.get(Calendar.DATE);    //取得日期

                DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfoSetActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Months are zero-based, so picking 5 March 2000 arrives as month 2 and is
                        // shown as "2000/3/5", with no zero padding.
                        editBirth.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
            break;
            case R.id.tvService:

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("IMGURL", "https://service.example/public/service.html");
                bundle.putString("Title", "服務條款/免責聲明");
                intent.putExtras(bundle);
                // WebviewActivity reads the URL from "IMGURL" and chooses its header buttons from
                // "Title".
                intent.setClass(this, WebviewActivity.class);
                this.startActivity(intent);

                break;

            case R.id.tvService2: {
                Intent intent1 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putSerializable("IMGURL", "https://service.example/public/privacy.html");
                // This title must exactly equal the string WebviewActivity compares against.
                // Otherwise that screen does not show its tvOK and tvOK2 result links and keeps
                // its back image.
                bundle1.putString("Title", "隱私權同意書");
                intent1.putExtras(bundle1);
                intent1.setClass(this, WebviewActivity.class);
                // Started for a result with request code 1, because that page finishes with tag
                // "A" or "B" in its result.
                this.startActivityForResult(intent1, 1);
            }
            break;

            default:
                break;
        }

    }

    @Override
    protected void onDataRecovery(Message msg) {
        // Dismissed first, so the dialog closes whichever reply arrived and whether or not it
        // succeeded.
        dismissProgressDlg();
        if (msg.what == ManagerDefine.FG_MSG_USERPROFILE_A4) {
            // A failed save shows its error and keeps the form open.
            if (getReplyJson(msg) == null)
                return;
            Intent intent = new Intent();
            // Home is started and this activity finished, so pressing back from Home does not
            // return to this form.
            intent.setClass(UserInfoSetActivity.this, HomeActivity.class);
            UserInfoSetActivity.this.startActivity(intent);
            finish();

        } else if (msg.what == ManagerDefine.FG_MSG_PROFILE_A5) {

            // Only when arg1 is 0 is obj read as the JSON reply body; any other value shows a
            // generic error.
            if (msg.arg1 == 0) {
                String sContent = (String) msg.obj;
                try {
                    JSONObject jObj = new JSONObject(sContent);
                    String sCode = jObj.getString("code");
                    jObj.getString("msg");

                    // A code of "0" means the data object is present, and any other code is shown
                    // in a toast. Each getString below throws if its key is absent; that lands in
                    // the catch and leaves any fields already set in place.
                    if (sCode.equals("0")) {
                        JSONObject jData = jObj.getJSONObject("data");
                        String isbind = jData.getString("isbind");

                        String sName = jData.getString("name");
                        editName.setText(sName);

                        String sBirth = jData.getString("birth");
                        editBirth.setText(sBirth);

                        String sSex = jData.getString("sex");
                        if (sSex.equals("M")) {
                            rbMan.setChecked(true);
                            rbWomen.setChecked(false);
                        } else {
                            rbMan.setChecked(false);
                            rbWomen.setChecked(true);
                        }

                        // The hint text is shown first and is replaced only when isbind is "1".
                        tvidshow.setText(getString(R.string.login_phone_hint19));
                        String idno = jData.getString("idno");
                        if (isbind.equals("1")) {
                            // Mask the middle part of the ID number
                            String sIdno = idno.substring(0, 3) + "*****" + idno.substring(8);
                            tvidshow.setText(sIdno);
                        }


                        String sEmail = jData.getString("email");
                        editEmail.setText(sEmail);

                        // Cached in shared settings under these keys; email and ID number are not
                        // cached.
                        SetShareSetting("LN", sName);
                        SetShareSetting("Login_sex", sSex);

                        SetShareSetting("LB", sBirth);

                    } else {
                        Toast.makeText(this, "error code:" + sCode, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            }


        }
    }

}
