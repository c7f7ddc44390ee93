/*
 * Shows a web page inside the app and returns a result tag to its caller. onCreate reads the
 * "IMGURL" and "Title" extras, sets up the WebView and requests a web key. onDataRecovery loads
 * the fixed schedule path with that key appended. tvOK returns tag "B", while tvOK2 and the back
 * key return tag "A", all with RESULT_OK.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.APIClient;
import com.fenberel.examine.common.ManagerDefine;

import org.json.JSONObject;

public class IDWebviewActivity extends BaseActivity {
    public ImageView imvBack = null;
    public String m_Barcode = "";
    public TextView tvOK = null;
    public WebView web_Question = null;
    public String m_URL = "";
    public TextView tvOK2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        Bundle bundle = this.getIntent().getExtras();
        // m_URL keeps the passed address, but the page actually loaded is built from the web key
        // in onDataRecovery.
        m_URL = (String) bundle.getSerializable("IMGURL");
        String strTitle = bundle.getString("Title");

        TextView tvTitle = findViewById(R.id.textView2);
        tvTitle.setText(strTitle);

        // 返回鍵
        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
        tvOK = findViewById(R.id.tvOK);
        // Both result buttons start hidden (GONE).
        tvOK.setVisibility(View.GONE);
        tvOK2 = findViewById(R.id.tvOK2);
        tvOK2.setVisibility(View.GONE);
        tvOK.setOnClickListener(this);
        tvOK2.setOnClickListener(this);

        m_Barcode = getShareSetting("LBE");

        web_Question = findViewById(R.id.web_Question);
        web_Question.setBackgroundColor(Color.WHITE);
        // JavaScript, DOM storage and database storage are enabled, and LOAD_NO_CACHE makes every
        // load fetch from the network.
        web_Question.getSettings().setJavaScriptEnabled(true);
        web_Question.getSettings().setMediaPlaybackRequiresUserGesture(true);
        web_Question.getSettings().setSupportZoom(false); //不支援縮放
        web_Question.getSettings().setBuiltInZoomControls(false);
        web_Question.getSettings().setUseWideViewPort(false);
        web_Question.getSettings().setLoadWithOverviewMode(true);
        web_Question.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用快取
        web_Question.getSettings().setDatabaseEnabled(true);
        web_Question.getSettings().setDomStorageEnabled(true);

        web_Question.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                loadurlLocalMethod(view, url);
                // Returning false lets this WebView load the clicked URL itself.
                return false;
            }
        });

        // 取得網頁金鑰
        APIClient.getInstance().GetWebKeyA18(
                m_handler.obtainMessage(ManagerDefine.FG_MSG_GETWEBKEY_A18)
        );
        // Dismissed at the start of onDataRecovery.
        showProgressDlg("");
    }

    // 建立載入網址的執行緒（未啟動）
    public void loadurlLocalMethod(final WebView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                view.loadUrl(url);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == imvBack.getId()) {
            finish();
        } else if (id == tvOK2.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("tag", "A");
            intent.putExtras(bundle);
            IDWebviewActivity.this.setResult(RESULT_OK, intent);
            finish();
        } else if (id == tvOK.getId()) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("tag", "B");
            intent.putExtras(bundle);
            IDWebviewActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key returns the same "A" result as tvOK2 and consumes the event by
            // returning true. Other keys go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "A");
                intent.putExtras(bundle);
                IDWebviewActivity.this.setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears session and persistent cookies, then sets one cookie named "Cookie" with APIClient's
     * cookie value for the given url. Any exception is only printed.
     */
    private void syncCookie(String url) {
        try {
            CookieSyncManager.createInstance(web_Question.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "Cookie=" + APIClient.getInstance().GetCookie());
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
        if (msg.what == ManagerDefine.FG_MSG_GETWEBKEY_A18) {
            // Only arg1 0 is handled. Any other value leaves the page empty with no message.
            if (msg.arg1 == 0) {
                String strResult = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(strResult);
                    String code = obj.getString("code");
                    if (code.equals("0")) {
                        JSONObject objdata = obj.getJSONObject("data");
                        // The key is appended to the schedule path, so a key "abc" loads that path
                        // followed by "abc".
                        String strKey = objdata.getString("Key");
                        web_Question.loadUrl("https://app.example/AppWeb/schedulein/" + strKey);
                    } else {
                        // If "ErrMsg" is missing, getString throws and the catch shows the generic
                        // load-failure toast instead.
                        Toast.makeText(IDWebviewActivity.this, obj.getString("ErrMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(IDWebviewActivity.this, "戴入失敗...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
