/*
 * Shows a QR code for a URL passed in the intent, with the window at full brightness. onCreate
 * binds the views, then registerReceivers renders the CodeUrl extra as a bitmap. When the extra is
 * empty it hides the image and shows an alternate view instead. Tapping the code opens
 * BigQRCodeActivity with the same URL, the close icon finishes, and tapping the alternate view
 * opens PaySuccessActivity and finishes this one.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.QrCodeUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.zxing.WriterException;

/**
 * 微信二维码
 */
public class WechatQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrImage;
    private ImageView closeButton;
    private View paySuccessView;

    private String codeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr_code);
        // setupViews runs first because registerReceivers writes to qrImage and paySuccessView.
        setupViews();
        registerReceivers();
        setMaxBrightness();
    }

    /**
     * Reads the CodeUrl extra and fills the views from it; it registers no receivers.
     */
    private void registerReceivers() {
        codeUrl = getIntent().getStringExtra("CodeUrl");
        if (!CommonUtil.isEmpty(codeUrl)) {
            try {
                // The code is requested at 200 by 200.
                Bitmap bitmap = QrCodeUtils.createQrCode(codeUrl, 200, 200);
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // If encoding fails, only the stack trace is printed and the image keeps whatever
                // the layout gave it.
                e.printStackTrace();
            }
        } else {
            qrImage.setVisibility(View.GONE);
            paySuccessView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        paySuccessView = findViewById(R.id.ll_test);
        qrImage = findViewById(R.id.iv_wechatqr);
        qrImage.setOnClickListener(this);
        closeButton = findViewById(R.id.iv_nav_close_black);
        closeButton.setOnClickListener(this);
        paySuccessView.setOnClickListener(this);
    }

    /**
     * 设置屏幕亮度为最大
     */
    private void setMaxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL affects only this window's attributes, not the system
        // brightness setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechatqr:
                Intent qrIntent = new Intent();
                // Passes codeUrl on unchanged, so the larger view gets the same value, null
                // included.
                qrIntent.putExtra("CodeUrl", codeUrl);
                qrIntent.setClass(this, BigQRCodeActivity.class);
                startActivity(qrIntent);
                break;
            case R.id.iv_nav_close_black:
                finish();
                break;
            case R.id.ll_test:
                Intent intent = new Intent();
                intent.setClass(this, PaySuccessActivity.class);
                startActivity(intent);
                // Finishes after starting the success screen so back does not return to the code.
                finish();
                break;
        }
    }
}
