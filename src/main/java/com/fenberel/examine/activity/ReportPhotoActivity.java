/*
 * Builds a small HTML page of full-width images from a ReportInfo's Img_Vec and shows it in a
 * WebView under the item name.
 */
package com.fenberel.examine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenberel.examine.R;
import com.fenberel.examine.common.ReportInfo;

/**
 * The photos of one report row (the ReportInfo under the extra "ReportInfo"), one below the
 * other under the item's name.
 */
public class ReportPhotoActivity extends BaseActivity {

    public ReportInfo m_ReportInfo = null;
    public WebView web_Question = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        m_ReportInfo = (ReportInfo) getIntent().getExtras().getSerializable("ReportInfo");
        ((TextView) findViewById(R.id.textView2)).setText(m_ReportInfo.itemName);
        findViewById(R.id.imvBack).setOnClickListener(this);

        StringBuilder html = new StringBuilder("<html><body style=\"margin:0\">");
        for (String url : m_ReportInfo.Img_Vec)
            html.append("<img style=\"width:100%\" src=\"").append(TextUtils.htmlEncode(url.trim())).append("\"/>");
        html.append("</body></html>");
        web_Question = findViewById(R.id.web_Question);
        // With a null base URL, only absolute image addresses can load. An empty Img_Vec shows a
        // blank page.
        web_Question.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imvBack)
            finish();
    }
}
