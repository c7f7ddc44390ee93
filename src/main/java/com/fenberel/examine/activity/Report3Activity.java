/*
 * Shows a web report in a WebView, with a portrait or landscape layout picked from the current
 * configuration. On the first layout it asks APIClient for a web key through a handler message and
 * shows a progress dialog. onDataRecovery parses the reply, stores the key in m_strWebKey and
 * loads the report URL built from it. Because the key is kept, later SetUi calls after a
 * configuration change load the page at once with no new request. The requested orientation picks
 * the reportmultiin page for landscape and reportin for anything else, and the back button or key
 * returns to HomeActivity.
 */
package com.fenberel.examine.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

public class Report3Activity extends BaseActivity {

    public ImageView imvBack, imvChangeScreen = null;
    public String m_ID = "";
    public ConstraintLayout bkLayout = null;
    /**
     * Set to 1 by a tap on the background layout and cleared by changeView2, so it records whether
     * the screen was touched between two idle checks.
     */
    public int m_iTouch = 0;
    public TextView tvTitle = null;
    private OrientationEventListener mOrientationListener;
    private boolean mScreenPortrait = true;

    private boolean mCurrentOrient = false;
    public WebView web_Report = null;
    /**
     * Stays empty until the key request succeeds. SetUi tests its length to choose between
     * requesting a key and loading straight away, so it must keep its value across configuration
     * changes.
     */
    public String m_strWebKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetUi();
    }

    /**
     * Called from onCreate and again from onConfigurationChanged, so every view reference and
     * listener is looked up again in the layout that was just set.
     */
    public void SetUi(){
        int nOrientation = getResources().getConfiguration().orientation;
        if (nOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_report2_land);
        } else if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_report2);
        }

        // getSupportActionBar returns null when the theme has no action bar, hence the check
        // before hiding it.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
        imvChangeScreen = findViewById(R.id.imvChangeScreen);
        imvChangeScreen.setOnClickListener(this);

        bkLayout = findViewById(R.id.bkLayout);
        bkLayout.setOnClickListener(this);

        m_ID = getShareSetting("LPP");
        web_Report = findViewById(R.id.wbReport);
        web_Report.setBackgroundColor(Color.WHITE);
        // JavaScript is enabled for the report page. Wide viewport plus overview mode make the
        // page open fitted to the screen width, and pinch zoom works without the on-screen zoom
        // controls.
        web_Report.getSettings().setJavaScriptEnabled(true);
        web_Report.getSettings().setMediaPlaybackRequiresUserGesture(true);
        web_Report.getSettings().setSupportZoom(true);
        web_Report.getSettings().setBuiltInZoomControls(false);
        web_Report.getSettings().setUseWideViewPort (true);
        web_Report.getSettings().setLoadWithOverviewMode(true);
        web_Report.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                loadurlLocalMethod(view, url);
                return false;
            }
        });
        // Example: on first creation the key is empty, so a request goes out and a progress dialog
        // shows, and onDataRecovery later loads the page. After a rotation the key is already set,
        // so the URL loads directly.
        if(m_strWebKey.length()==0){
            APIClient.getInstance().GetWebKeyA18(m_handler.obtainMessage(ManagerDefine.FG_MSG_GETWEBKEY_A18));
            showProgressDlg("");
        }
        else{
            // getRequestedOrientation gives the orientation requested for the activity, not the
            // physical one. While none has been requested it is unspecified, so the reportin page
            // is used.
            if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportmultiin/" + m_strWebKey);
            }
            else {
                web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportin/" + m_strWebKey);
            }
        }
    }
    public void loadurlLocalMethod(final WebView webView, final String url) {
        new Thread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
                String strk="https://reports.example/ReportApp/AppWeb/reportin/"+m_strWebKey;
                Log.i("UrL", strk);
            }
        });
    }
    /**
     * Takes the ID in a masked field inside a dialog that cannot be cancelled by touching outside.
     * Empty input only shows a toast, and the dialog closes either way once the positive button is
     * pressed.
     */
    public void CheckDlg(){
        final EditText et = new EditText(this);
        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT)
                .setTitle("请輸入驗證密碼(身分證ID大寫)")
                .setView(et)
                .setCancelable(false)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        final String input = et.getText().toString();
                        if (input.equals("")){
                            Toast.makeText(getApplicationContext(), "請輸入(身分證ID,大寫)" + input,
                                    Toast.LENGTH_LONG).show();
                        }else{
                            vCheckID (input);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
    /**
     * Compares the entry exactly, case included, with the ID saved under LPP. An empty saved ID
     * means no stored login, so the user is asked to log in again. On a match, the same
     * orientation-dependent URL as in SetUi loads with the current key.
     */
    public void vCheckID(String strIn){
        String strID = getShareSetting("LPP");
        if (strID.equals("")){
            Toast.makeText(this, "請重新登入.", Toast.LENGTH_SHORT).show();
        }else{
            if (strIn.equals(strID)){
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                    web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportmultiin/" + m_strWebKey);
                }
                else{
                    web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportin/" + m_strWebKey);
                }
            }else{
                Toast.makeText(this, "密碼錯誤.", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Idle check: if the background was not tapped since the last check, the activity finishes.
     * Otherwise the flag is cleared and message 888 is posted for 180000 ms, three minutes, later.
     */
    @Override
    protected void changeView2() {
        if (m_iTouch == 0)
            finish();
        else{
            m_iTouch = 0;
            m_handler.sendEmptyMessageDelayed(888, 180000);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                Intent intent = new Intent();
                intent.setClass(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.bkLayout:
                m_iTouch = 1;
                break;
            case R.id.list_accno:
                break;
            // Switches the page without changing the requested orientation: a landscape request
            // loads reportin and a portrait request loads reportmultiin. When no orientation has
            // been requested, neither branch runs.
            case R.id.imvChangeScreen:
                Log.d("onConfigurationChanged", " imvChangeScreen");
                if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){

                    web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportin/" + m_strWebKey);
                }
                else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                    web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportmultiin/" + m_strWebKey);
                }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, and is replaced by starting HomeActivity and
        // finishing this screen. Every other key goes to the default handling.
        boolean  bReturnValue = true;
        // 判断是否点击的是back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();

        }else{
            bReturnValue = super.onKeyDown(keyCode, event);
        }
        return bReturnValue;
    }

    /**
     * Runs when the activity handles the configuration change itself instead of being recreated.
     * It rebuilds the matching layout through SetUi, which reuses the stored key.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("onConfigurationChanged", " Configuration.ORIENTATION_LANDSCAPE");
        } else {
            Log.d("onConfigurationChanged", " Configuration.ORIENTATION_LANDSCAPE以外");
        }
        SetUi();
    }
    @Override
    protected void onDataRecovery(Message data) {
        // The progress dialog from SetUi is dismissed for every message, before checking which one
        // arrived.
        dismissProgressDlg();

        if(data.what == ManagerDefine.FG_MSG_GETWEBKEY_A18){
            // arg1 of 0 marks a successful request. Any other value is dropped with no message to
            // the user.
            if (data.arg1 == 0){
                String strData = (String)data.obj;
                try {
                    // The reply is expected to be an object whose code is "0" and whose data
                    // object holds Key. A different code shows the server's ErrMsg. Bad JSON or a
                    // missing field throws and falls into the catch, which shows a generic failure
                    // toast.
                    JSONObject json = new JSONObject(strData);
                    if (json.getString("code").equals("0")){
                        JSONObject json2 = json.getJSONObject("data");
                        // Stored before the page loads, so later SetUi calls and the screen-change
                        // button reuse it.
                        m_strWebKey = json2.getString("Key");
                        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                            web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportmultiin/" + m_strWebKey);
                        }
                        else {
                            web_Report.loadUrl("https://reports.example/ReportApp/AppWeb/reportin/" + m_strWebKey) ;
                            Log.i("UrLA18", "https://reports.example/ReportApp/AppWeb/reportin/");
                        }

                        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(this, json.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this, "戴入失敗...", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
