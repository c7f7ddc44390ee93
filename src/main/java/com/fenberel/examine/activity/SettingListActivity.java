/*
 * Settings menu with a user-info entry, a logout entry and a back button. The user-info entry
 * opens UserInfoSetActivity and closes this screen. Logout signs out of Firebase Authentication,
 * sends LogoutA2 through APIClient and waits for the FG_MSG_LOGOUT_A2 reply in onDataRecovery;
 * only a code of "0" clears the persistent cookie store and closes the screen, and every other
 * outcome shows an error toast.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

public class SettingListActivity extends BaseActivity {

    public LinearLayout linearUserInfo = null;
    public LinearLayout linearLogout = null;
    public ImageView imvBack = null;

    public String m_strType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_list);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        linearUserInfo = findViewById(R.id.linearUserInfo);
        linearUserInfo.setOnClickListener(this);
        linearLogout = findViewById(R.id.linearLogout);
        linearLogout.setOnClickListener(this);

        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linearUserInfo) {
            Intent intent = new Intent();
            intent.setClass(SettingListActivity.this, UserInfoSetActivity.class);
            startActivity(intent);

            // Closing here means returning from UserInfoSetActivity does not come back to this
            // menu.
            finish();
        } else if (id == R.id.linearLogout) {
            // The Firebase sign-out happens at once, before and regardless of the server's logout
            // reply.
            FirebaseAuth.getInstance().signOut();

            // Logout A2
            APIClient.getInstance().LogoutA2(m_handler.obtainMessage(ManagerDefine.FG_MSG_LOGOUT_A2));
            showProgressDlg("Loading...");
        } else if (id == R.id.imvBack) {
            finish();
        }
    }

    @Override
    protected void onDataRecovery(Message msg)
    {
        dismissProgressDlg();

        if (msg.what == ManagerDefine.FG_MSG_LOGOUT_A2) // Logout
        {

            if (msg.arg1 == 0)// SUCCESSED
            {
                String strRet = (String)msg.obj;
                try {
                    JSONObject jobjRet = new JSONObject(strRet);

                    // Both "code" and "msg" must be present; if either is missing the exception
                    // path shows the error toast, even when code would have been "0".
                    String code = jobjRet.getString("code");
                    String msgA = jobjRet.getString("msg");

                    if(code.equals("0"))
                    {
                        // Clears the stored cookies before closing.
                        APIClient.getInstance().clearPersistentCookieStore(this);
                        finish();
                        Toast.makeText(this, "已登出!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, "error!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
