/*
 * Displays a web page in a MyWebView under a title, both taken from the starting intent's "IMGURL"
 * and "Title" extras, with zoom, wide viewport and scrollbars turned off. The activity ends by
 * passing a result back to its caller. tvOK2 and the hardware back key both return RESULT_OK with
 * tag "A", and tvOK returns tag "B". The back image finishes without setting any result. Both
 * result text views are hidden when the screen is built.
 */
package com.fenberel.examine.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;
import com.fenberel.examine.common.MyWebView;

public class SignActivity extends BaseActivity {

    public ImageView imvBack = null;
    public TextView tvOK;
    public String m_Barcode = "";

    public MyWebView web_Question = null;
    public String m_URL = "";

    public TextView tvOK2 = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        Bundle extras = this.getIntent().getExtras();
        // The caller stores the URL with putSerializable, so it is read back the same way and
        // cast; an absent extra gives null here.
        m_URL = (String) extras.getSerializable("IMGURL");
        String  sTitle = extras.getString("Title");

        TextView title = this.findViewById(R.id.textView2);
        title.setText(sTitle);


        imvBack = this.findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);

        tvOK = this.findViewById(R.id.tvOK);
        // Hidden from the start, though both are still wired to onClick below, so making them
        // visible is enough to enable their results.
        tvOK.setVisibility(View.GONE);
        tvOK2 = this.findViewById(R.id.tvOK2);
        tvOK2.setVisibility(View.GONE);
        tvOK.setOnClickListener(this);
        tvOK2.setOnClickListener(this);


        this.m_Barcode = getShareSetting("LBE");

        web_Question = findViewById(R.id.web_Question);

        web_Question.setBackgroundColor(Color.WHITE);

        web_Question.getSettings().setJavaScriptEnabled(true);

        web_Question.getSettings().setMediaPlaybackRequiresUserGesture(true);

                // Zoom and wide viewport are off, so the page is laid out at the screen's own
                // width instead of being scaled down from a wider layout.
                web_Question.getSettings().setSupportZoom(false);         //缩放功能
                web_Question.getSettings().setBuiltInZoomControls(false);  //缩放操作栏
                web_Question.getSettings().setUseWideViewPort(false);      //WEB文档内容适合屏幕控制
                web_Question.getSettings().setLoadWithOverviewMode(false);        //优先调入WEB文档屏宽



        web_Question.setScrollContainer(false);
        web_Question.setVerticalScrollBarEnabled(false);
        web_Question.setHorizontalScrollBarEnabled(false);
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
                // No setResult call precedes this, so the caller receives RESULT_CANCELED with no
                // data.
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
            default:
                break;
        }

    }

    @Override
    protected void onDataRecovery(Message msg) {
        // No request is sent from this screen, so reaching here only closes any progress dialog
        // left open.
        dismissProgressDlg();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the key, so the default back handling does not run; the
            // caller gets the same tag "A" result as tvOK2.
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

}
