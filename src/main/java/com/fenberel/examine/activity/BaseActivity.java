/*
 * Gives each screen the same plumbing: a main-looper handler that turns messages into hook calls,
 * one reused progress dialog, one private preferences file, and helpers for dialogs, logcat events
 * and MD5 hex. A screen starts a request with a message from m_handler, shows the dialog, and
 * reads the reply in its onDataRecovery, often through getReplyJson. The handler is handed to
 * MyFcmListenerService while the screen is resumed, and all its queued messages are dropped on
 * destroy.
 */
package com.fenberel.examine.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberel.examine.common.ManagerDefine;
import com.fenberel.examine.fcm.MyFcmListenerService;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * Base of every screen: the reply handler for APIClient, the progress dialog, the shared settings
 * and the alert builders.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 777 and 1234 call changeView, 778 changePush, 888 changeView2 (the idle check), 999
     * changeView3 (a push); every other what is a reply and goes to onDataRecovery.
     */
    public Handler m_handler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so every branch, onDataRecovery included, runs on the UI
        // thread and may touch views and toasts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 777:
                case 1234:
                    changeView();
                    break;
                case 778:
                    changePush();
                    break;
                case 888:
                    changeView2();
                    break;
                case 999:
                    changeView3(msg);
                    break;
                default:
                    onDataRecovery(msg);
                    break;
            }
        }
    };

    /**
     * Created on first use by showProgressDlg and reused for every later call.
     */
    private ProgressDialog m_progressDlg = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The idle check: screens that override changeView2 close after three minutes untouched.
        m_handler.sendEmptyMessageDelayed(888, 180000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes go to the screen in front.
        MyFcmListenerService.SetHandle(m_handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the registration only while it still points at this handler, so a pause cannot
        // remove a handler that another screen has set.
        if (MyFcmListenerService.m_handler == m_handler)
            MyFcmListenerService.SetHandle(null);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window is not left on a finished
        // activity.
        dismissProgressDlg();
        // A null token removes all pending messages, including the delayed 888 idle check and any
        // queued reply, so none of them reaches this screen after it is destroyed.
        m_handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * These hooks do nothing here. A screen overrides only the ones it handles, and messages for
     * the rest are dropped.
     */
    protected void changeView() {
    }

    protected void changePush() {
    }

    protected void changeView2() {
    }

    protected void changeView3(Message msg) {
    }

    protected void onDataRecovery(Message msg) {
    }

    public void showProgressDlg(String strMsg) {
        if (m_progressDlg == null) {
            m_progressDlg = new ProgressDialog(this);
            // Not cancelable, so back or an outside touch cannot close it; dismissProgressDlg has
            // to.
            m_progressDlg.setCancelable(false);
        }
        m_progressDlg.setMessage(strMsg);
        m_progressDlg.show();
    }

    public void dismissProgressDlg() {
        if (m_progressDlg != null && m_progressDlg.isShowing())
            m_progressDlg.dismiss();
    }

    /**
     * The reply to an A request as JSON when it arrived with code "0". Otherwise the server's msg,
     * or for a failed request or a reply that does not parse a failure, is shown in a toast, and
     * null is returned.
     */
    protected JSONObject getReplyJson(Message msg) {
        if (msg.arg1 != 0) {
            Toast.makeText(this, "連線失敗,請檢查網路設定...", Toast.LENGTH_SHORT).show();
            return null;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            // A missing code or msg key throws JSONException, which the catch turns into the
            // load-failure toast.
            if (json.getString("code").equals("0"))
                return json;
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    public String getShareSetting(String key) {
        return getSharedPreferences(ManagerDefine.HEALTHY_SETTING, MODE_PRIVATE).getString(key, "");
    }

    public void SetShareSetting(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(ManagerDefine.HEALTHY_SETTING, MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // getShareSetting right after sees the new value.
        editor.apply();
    }

    public AlertDialog.Builder newAlertDialog(String title, String msg) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("確定", null);
    }

    public AlertDialog.Builder newAlertDialog2(String title, String msg, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        return new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("同意", positive).setNegativeButton("取消", negative);
    }

    public void SetAppSelectContentEventLog(String phone, String hospital, String view) {
        Log.i("AppEvent", "select_content phone=" + phone + " hospital=" + hospital + " view=" + view);
    }

    public void SetAppLoginEventLog() {
        Log.i("AppEvent", "login");
    }

    public String md5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            // %02x prints each byte as two lowercase hex digits and prints negative bytes
            // unsigned: -1 gives ff and 10 gives 0a, so the 16-byte digest becomes 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
