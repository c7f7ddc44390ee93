/*
 * Shows the AccNoInfo passed in the "AccNoInfo" extra: its item name, its accNo as text, and accNo
 * drawn as a CODE_39 barcode bitmap of 1800 x 400 pixels. m_iTouch and changeView2 give the same
 * idle check as the check item list: a tap on bkLayout keeps the screen open, otherwise
 * changeView2 closes it.
 */
package com.fenberel.examine.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.fenberel.examine.R;
import com.fenberel.examine.common.AccNoInfo;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ImageActivity extends BaseActivity {

    public ImageView imvBack = null;
    public String m_Barcode = "";
    public TextView tvName = null;
    public TextView tvBarCode = null;
    public ImageView imageViewbar2 = null;
    public AccNoInfo m_AccNoInfo = new AccNoInfo();
    public ConstraintLayout bkLayout = null;
    /**
     * Set to 1 by a tap on bkLayout and reset to 0 by changeView2.
     */
    public int m_iTouch = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accno2);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        Bundle bundle = this.getIntent().getExtras();
        m_AccNoInfo = (AccNoInfo) bundle.getSerializable("AccNoInfo");
        tvBarCode = findViewById(R.id.tvBarCode);
        tvName = findViewById(R.id.tvName);
        imageViewbar2 = findViewById(R.id.imageViewbar2);

        tvBarCode.setText(m_AccNoInfo.accNo);
        tvName.setText(m_AccNoInfo.itemName);

        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
        try {
            // If encoding throws WriterException, the stack trace is printed and the barcode image
            // stays empty while the text fields are still shown.
            Bitmap bitmap = barcodeEncoder.encodeBitmap(m_AccNoInfo.accNo, BarcodeFormat.CODE_39, 1800, 400);
            imageViewbar2.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // 返回鍵
        imvBack = findViewById(R.id.imvBack);
        imvBack.setOnClickListener(this);
        bkLayout = findViewById(R.id.bkLayout);
        bkLayout.setOnClickListener(this);
    }

    /**
     * Without a tap since the last call the screen finishes. Otherwise the flag is cleared and
     * message 888 is queued again for 180 s.
     */
    protected void changeView2() {
        if (m_iTouch == 0) {
            finish();
        } else {
            m_iTouch = 0;
            m_handler.sendEmptyMessageDelayed(888, 1000 * 180);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == imvBack.getId()) {
            finish();
        } else if (id == bkLayout.getId()) {
            m_iTouch = 1;
        } else if (id == R.id.list_accno) {

        }
    }
}
