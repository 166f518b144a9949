/*
 * Renders a string as a QR code bitmap with ZXing. The short form supplies UTF-8, error level "M",
 * margin "1" and black on white. The long form encodes to a BitMatrix of the requested size and
 * copies it cell by cell into an ARGB_8888 Bitmap.
 */
package com.elviro.annetconsultation.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 类描述：二维码生成工具类
 */

public class QrCodeUtils {

    /**
     * 生成二维码
     *
     * @param url    二维码URL链接
     * @param width  二维码图片宽度
     * @param height 二维码图片高度
     * @return 生成成功后的二维码Bitmap
     */
    @Nullable
    public static Bitmap createQrCode(String url, int width, int height) throws WriterException {
        // The short form adds no checks of its own; null results come from the long form.
        return createQrCode(url, width, height, "UTF-8", "M", "1", Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码
     *
     * @param url          二维码URL链接
     * @param width        二维码图片宽度
     * @param height       二维码图片高度
     * @param character    字符编码
     * @param errorCorrect 二维码错误率
     * @param margin       二维码的边框宽度
     * @param codeColor    二维码图片颜色
     * @param background   二维码背景颜色
     * @return 生成成功后的二维码Bitmap
     */
    @Nullable
    public static Bitmap createQrCode(String url, int width, int height,
                                      @Nullable String character,
                                      @Nullable String errorCorrect,
                                      @Nullable String margin,
                                      @ColorInt int codeColor,
                                      @ColorInt int background) {
        Bitmap bitmap = null;
        // An empty url or a negative size returns null without encoding. An encoding failure also
        // ends in null, after printing the trace.
        if (!CommonUtil.isEmpty(url) && width >= 0 && height >= 0) {
            try {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // Null or empty hint strings are left out, so ZXing keeps its own default for that
                // setting.
                if (!CommonUtil.isEmpty(character))
                    hints.put(EncodeHintType.CHARACTER_SET, character);
                if (!CommonUtil.isEmpty(errorCorrect))
                    hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrect);
                if (!CommonUtil.isEmpty(margin))
                    hints.put(EncodeHintType.MARGIN, margin);
                QRCodeWriter writer = new QRCodeWriter();
                BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height, hints);
                // Row-major pixel buffer: cell (x, y) goes to index y * width + x, so with width
                // 200 the cell at x 3, y 2 lands at index 403.
                int[] data = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (bitMatrix.get(x, y)) {
                            data[y * width + x] = codeColor;
                        } else {
                            data[y * width + x] = background;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The stride equals width because the buffer has no padding between rows.
                bitmap.setPixels(data, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
