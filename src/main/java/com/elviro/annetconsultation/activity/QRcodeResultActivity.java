/*
 * Displays a scan result: the decoded text and, when supplied, the captured barcode image, sized
 * by the width and height extras from the launching Intent.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 功能:扫描结果
 */

public class QRcodeResultActivity extends BaseActivity {

    /** 图片 */
    private ImageView resultImage;

    /** 文字 */
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        Bundle bundle = getIntent().getExtras();

        resultImage = findViewById(R.id.result_image);
        resultText = findViewById(R.id.result_text);
        // Without extras nothing is laid out or filled in. Bundle.getInt returns 0 for a missing
        // width or height.
        if (bundle != null) {
            int width = bundle.getInt("width");
            int height = bundle.getInt("height");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            // 30 dp and 20 dp are converted to pixels for the current display density. At density
            // 2.0 they become a 60 px top margin and 40 px side margins.
            int imQrcodeWH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            layoutParams.topMargin = imQrcodeWH;
            int imLeftRightMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
            layoutParams.leftMargin = imLeftRightMargins;
            layoutParams.rightMargin = imLeftRightMargins;
            resultImage.setLayoutParams(layoutParams);

            String resultString = bundle.getString("result");
            resultText.setText(resultString);
            // byte[]转bitmap
            byte[] resultByte = bundle.getByteArray("barcode_bitmap");
            // The bytes are decoded and copied into a mutable RGB_565 bitmap. With no bytes, the
            // image view is given null.
            Bitmap resultBitmap = resultByte == null ? null : BitmapFactory.decodeByteArray(resultByte, 0, resultByte.length, null).copy(Bitmap.Config.RGB_565, true);

            resultImage.setImageBitmap(resultBitmap);
        }
    }
}
