/*
 * Paints a view's background either plain white or with a generated text watermark, depending on
 * the organization config of the hospital currently selected in the DAO. applyWatermark reads that
 * hospital on every call. When the config's watermark flag is "1" and the text is non-null,
 * createWatermarkBitmap draws the text repeated along a diagonal, in faint gray on a white bitmap
 * of the given size, and that bitmap becomes the background. Every other case sets the white color
 * resource, and a null context or view is only logged.
 */
package com.elviro.annetconsultation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultationszxyyl.R;

public class EmrTextSizeHelper {

    /**
     * 根据文字生成bitmap
     */
    private Bitmap createWatermarkBitmap(String gText, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Non-positive width or height makes createBitmap throw. The catch then returns null.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setColor(Color.GRAY);
            // Alpha 80 of 255 keeps the gray text faint over the white fill.
            paint.setAlpha(80);
            paint.setAntiAlias(true);
            paint.setTextSkewX(0.25f);
            paint.setTextSize(40);
            Path path = new Path();
            // The path runs from bottom-left to top-right, so the text follows the diagonal. Text
            // longer than the path is not drawn.
            path.moveTo(0, height);
            path.lineTo(width, 0);
            gText = buildWatermarkText(gText);
            canvas.drawTextOnPath(gText, path, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    private String buildWatermarkText(String gText) {
        // Four copies separated by two spaces are placed along the diagonal.
        return "  " + gText + "  " + gText + "  " + gText + "  " + gText + "  ";
    }

    public void applyWatermark(Context act, View view, String gText, int width, int height) {
        if (act == null) {
            Logger.logInfo("act == null");
        } else if (view == null) {
            Logger.logInfo("view == null");
        } else {
            NewHospitalBean selectedHospital = DaoManager.getInstance().getHospitalDao().getSelected();
            if (selectedHospital == null) {
                Logger.logInfo("selectedHospital == null");
                view.setBackgroundColor(ContextCompat.getColor(act, R.color.common_bg_white));
            } else if (selectedHospital.getOrganizationConfig() == null) {
                Logger.logInfo("organizationConfig == null");
                view.setBackgroundColor(ContextCompat.getColor(act, R.color.common_bg_white));
            } else {
                // Only the exact string "1" enables the watermark. Null or any other value falls
                // back to white.
                if ("1".equals(selectedHospital.getOrganizationConfig().getIsWatermark())) {
                    if (gText == null) {
                        Logger.logInfo("gText == null");
                        view.setBackgroundColor(ContextCompat.getColor(act, R.color.common_bg_white));
                    } else {
                        Bitmap bitmap = createWatermarkBitmap(gText, width, height);
                        BitmapDrawable drawable = new BitmapDrawable(act.getResources(), bitmap);
                        // 设置抖动
                        drawable.setDither(true);
                        // View.setBackground exists from API 16 (JELLY_BEAN), so older devices get
                        // plain white instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(drawable);
                        } else {
                            view.setBackgroundColor(ContextCompat.getColor(act, R.color.common_bg_white));
                        }
                    }
                } else {
                    view.setBackgroundColor(ContextCompat.getColor(act, R.color.common_bg_white));
                }
            }
        }
    }
}
