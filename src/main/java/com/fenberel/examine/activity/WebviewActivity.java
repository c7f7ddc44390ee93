/*
 * Shows a web page from the starting intent's "IMGURL" extra under its "Title" extra, and uses the
 * title text to decide which header controls appear. A WebViewClient catches links the page tries
 * to follow and either loads them in place or hands them to another app. Page script can call back
 * through an object exposed as "Android". The screen returns RESULT_OK with tag "A" from tvOK2 or
 * the back key, and tag "B" from tvOK. Where tvOK3 is shown, it opens the starting URL outside the
 * app.
 */
package com.fenberel.examine.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.ManagerDefine;

public class WebviewActivity extends BaseActivity {

    public ImageView imvBack = null;
    public TextView tvOK, tvOK2;
    public TextView tvOK3 = null;
    public String m_Barcode = "";

    public WebView web_Question = null;
    public String m_URL = "";
    public String m_sTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Bundle extras = this.getIntent().getExtras();
        m_URL = (String) extras.getSerializable("IMGURL");
        // Title is read twice, as m_sTitle for the link handler and as sTitle for the header; both
        // come from the same extra.
        m_sTitle = (String) extras.getSerializable("Title");
        Log.i("m_URL", m_URL);

        String sTitle = extras.getString("Title");

        TextView title = this.findViewById(R.id.textView2);
        title.setText(sTitle);


        imvBack = this.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);

        tvOK = this.findViewById(R.id.tvOK);
        tvOK.setVisibility(View.GONE);
        tvOK2 = this.findViewById(R.id.tvOK2);
        tvOK2.setVisibility(View.GONE);

        tvOK3 = this.findViewById(R.id.tvOK3);
        tvOK3.setVisibility(View.GONE);
        // Branches are tried in order and the first match wins. Only the exact privacy title shows
        // tvOK and tvOK2 and hides the back image. A title containing "位置" only clears tvOK3's
        // text and leaves it hidden. The listed service titles keep all three result views hidden.
        // Any title not matched gets a plain "下載" button.
        if (sTitle.equals("隱私權同意書")) {
            tvOK.setVisibility(View.VISIBLE);
            imvBack.setVisibility(View.GONE);

            tvOK2.setVisibility(View.VISIBLE);
            tvOK.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tvOK2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }else if(sTitle.contains("位置"))
        {
            tvOK3.setText("");
        }else if(sTitle.contains("輕鬆享瘦"))
        {
            imvBack.setVisibility(View.GONE);
        }else if(sTitle.contains("多年報告查詢"))
        {
            tvOK3.setVisibility(View.VISIBLE);
            tvOK3.setText("");
            tvOK3.setOnClickListener(this);
        }else if(sTitle.contains("線上預約") ||
                sTitle.contains("滿意度問卷") ||
                sTitle.contains("追蹤提醒") ||
                sTitle.contains("服務資訊") ||
                sTitle.contains("檢查需知") ||
                sTitle.contains("健檢專案") ||
                sTitle.contains("健康諮詢") ||
                sTitle.contains("東森") ||
                sTitle.contains("ET") ||
                sTitle.contains("栢馥") ||
                sTitle.equals("體檢預約")||
                sTitle.equals("早安健康")||
                sTitle.equals("個人票券"))
        {

        }else {
            tvOK3.setVisibility(View.VISIBLE);
            tvOK3.setText("下載");
            tvOK3.setBackground(null);
            tvOK3.setOnClickListener(this);
        }

        tvOK.setOnClickListener(this);
        tvOK2.setOnClickListener(this);


        this.m_Barcode = getShareSetting("LBE");

        web_Question = findViewById(R.id.web_Question);

        web_Question.setBackgroundColor(Color.WHITE);

        web_Question.getSettings().setJavaScriptEnabled(true);
	       // Page script reaches WebAppInterface under this name, as
	       // Android.sendMessageToApp(...).
	       web_Question.addJavascriptInterface(new WebAppInterface(this), "Android");


        web_Question.getSettings().setMediaPlaybackRequiresUserGesture(true);

        // Unlike SignActivity, zoom and wide viewport are on, so wide pages start zoomed out to
        // fit the screen and can be pinched.
        web_Question.getSettings().setSupportZoom(true);         //缩放功能
        web_Question.getSettings().setBuiltInZoomControls(true);  //缩放操作栏
        web_Question.getSettings().setUseWideViewPort(true);      //WEB文档内容适合屏幕控制
        web_Question.getSettings().setLoadWithOverviewMode(true);        //优先调入WEB文档屏宽

        web_Question.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true on every path stops the WebView from following links by itself.
                // With HEALTHY_VERSION "chgh" and a title containing "線上預約", the link is loaded
                // into this same view. In every other case it goes to whichever app handles
                // ACTION_VIEW for that URL.
                if (ManagerDefine.HEALTHY_VERSION.equals("chgh")) {
                    if (m_sTitle.contains("線上預約")) {
                        view.loadUrl(request.getUrl().toString());
                    }
                    else
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        try {
                            WebviewActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    // A link that no installed app opens stays on this page.
                    try {
                        WebviewActivity.this.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                }


                return true;
            }
        });

        // This runs after the title branches, so for this version tvOK3 stays hidden whatever the
        // title chose.
        if(ManagerDefine.HEALTHY_VERSION.equals("cgmh"))
        {
            tvOK3.setVisibility(View.GONE);
        }

        web_Question.loadUrl(m_URL);


        Toast.makeText(this, "Loading...", Toast.LENGTH_SHORT).show();

    }

    public void loadurlLocalMethod(final WebView view, final String url) {

        // Runs on the view's own thread, as a WebView must be called from it.
        view.post(new Runnable() {

            @Override
            public void run() {
                view.loadUrl(url);
            }

        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                finish();

                break;
            case R.id.tvOK2:
                Intent resintent1 = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putString("tag", "A");
                resintent1.putExtras(bundle1);
                setResult(RESULT_OK, resintent1);
                finish();
                break;
            case R.id.tvOK: {
                Intent resintent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "B");
                resintent.putExtras(bundle);
                setResult(RESULT_OK, resintent);
                finish();
            }
            break;

            case R.id.tvOK3: {
                // Opens m_URL, the page first loaded and not necessarily the one now shown, in
                // whatever app handles it.
                Uri uri = Uri.parse(m_URL);
                Intent downloadIntent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(downloadIntent);

            }
            break;
            default:
                break;
        }

    }

    @Override
    protected void onDataRecovery(Message msg) {
        dismissProgressDlg();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true stops the default back handling; the caller gets the same tag "A"
            // result as from tvOK2.
            case KeyEvent.KEYCODE_BACK:
                Intent resintent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("tag", "A");
                resintent.putExtras(bundle);
                setResult(RESULT_OK, resintent);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public class WebAppInterface {

        private Context mContext;

        /** Instantiate the interface and set the context */
        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendMessageToApp(String nameToast) {
            // Only the message "AccNO" has an effect, opening AccNoActivity; any other string is
            // ignored.
            if (nameToast.equals("AccNO")) {
                Toast.makeText(mContext, "請稍後...", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent();
                intent.setClass(mContext, AccNoActivity.class);
                WebviewActivity.this.startActivity(intent);
            }

        }

    }

}
