/*
 * Full-screen view of a QR code: onCreate reads the CodeUrl intent extra, initView renders it into
 * the image view, the window brightness is raised to the maximum, and a tap on the image closes
 * the screen.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.QrCodeUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.zxing.WriterException;

/**
 * 查看大的二维码
 */
public class BigQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView qrImageView; //生成的二维码
    private String codeUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_qrcode);
        codeUrl = getIntent().getStringExtra("CodeUrl");
        initView();
        setMaxBrightness();
    }

    /**
     * 生成并显示二维码
     */
    private void initView() {
        qrImageView = (ImageView) findViewById(R.id.iv_big_qrcode);
        // An empty extra shows an error toast instead, and on a WriterException the image stays
        // blank; either way the click listener is still attached, so a tap closes the screen.
        if (!CommonUtil.isEmpty(codeUrl)) {
            try {
                // 200 is the width and height passed to QrCodeUtils.createQrCode.
                Bitmap bitmap = QrCodeUtils.createQrCode(codeUrl, 200, 200);
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.create_qr_error));
        }
        qrImageView.setOnClickListener(this);
    }

    private void setMaxBrightness() {
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 1 is full brightness; it applies only to this
        // window.
        windowParams.screenBrightness = 1;
        getWindow().setAttributes(windowParams);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
