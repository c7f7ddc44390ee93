/*
 * Opens the stored questionnaire address in an in-app WebView, or leaves at once with a toast when
 * none is stored.
 */
package com.fenberel.examine.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.fenberel.examine.R;

/**
 * The hospital's pre-exam questionnaire: the survey page that UserHospital stored as "HS".
 */
public class QuestionActivity extends BaseActivity {

    public WebView web_Question = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String strURL = getShareSetting("HS");
        // Checked before setContentView, so with no address no layout is inflated. onDestroy drops
        // the idle message that super.onCreate already queued.
        if (strURL.equals("")) {
            Toast.makeText(this, "院所尚未提供問卷", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_question);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        ((TextView) findViewById(R.id.textView2)).setText("健檢問卷");
        findViewById(R.id.imvBack).setOnClickListener(this);
        web_Question = findViewById(R.id.web_Question);
        // JavaScript and DOM storage are turned on for the page. The plain WebViewClient keeps
        // link navigation inside this WebView instead of handing it to a browser.
        web_Question.getSettings().setJavaScriptEnabled(true);
        web_Question.getSettings().setDomStorageEnabled(true);
        web_Question.setWebViewClient(new WebViewClient());
        web_Question.loadUrl(strURL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack)
            finish();
    }
}
