/*
 * Shows an image scaled to fill the view and cut to the shape of a mask resource. Each image
 * setter turns its input into sourceBitmap. When a mask is set, refreshBitmap draws that source
 * into a cached bitmap of the view's size, masks it with DST_IN and hands the result to the
 * superclass. Without a mask, the setters pass straight through.
 */
package com.elviro.annetconsultation.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elviro.annetconsultation.R;

/**
 * 自定义ImageView
 */
public class ChatImageView extends ImageView {
    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute at styleable index 0 is read, and its resource id becomes the mask;
        // without it resId stays 0 and the view acts as a plain ImageView.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView, 0, 0);
        if (a != null) {
            int count = a.getIndexCount();
            for (int i = 0; i < count; i++) {
                int idx = a.getIndex(i);
                switch (idx) {
                    case 0:
                        resId = a.getResourceId(idx, 0);
                        break;
                }
            }
            a.recycle();
        }
        init();
    }

    private void init() {
        matrix = new Matrix();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A mask carrying a nine-patch chunk is wrapped so it stretches to the view; otherwise the
        // raw bitmap is drawn unscaled from the top-left corner.
        if (resId > 0) {
            ninePatchBitmap = BitmapFactory.decodeResource(getResources(), resId);
            byte[] chunk = ninePatchBitmap.getNinePatchChunk();
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                ninePatchDrawable = new NinePatchDrawable(getResources(), ninePatchBitmap, chunk, new Rect(), null);
            }
            // If an image reached sourceBitmap earlier, for example through setImageDrawable
            // during the superclass constructor, this applies the mask to it.
            refreshBitmap();
        }
    }

    private int resId;
    private Bitmap sourceBitmap;
    private Bitmap ninePatchBitmap;
    private NinePatchDrawable ninePatchDrawable;
    private Paint bitmapPaint;
    private Paint maskPaint;
    private Bitmap cacheBitmap;
    private Matrix matrix;

    private void refreshBitmap() {
        if (resId > 0 && sourceBitmap != null) {
            int width = getWidth();
            int height = getHeight();
            if (width > 0 && height > 0) {
                // The cache is reused only at the same size, and it is then cleared so the old
                // frame does not show through.
                boolean canReuseCache = cacheBitmap != null
                        && cacheBitmap.getWidth() == width
                        && cacheBitmap.getHeight() == height;
                if (!canReuseCache) {
                    cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                Canvas cacheCanvas = new Canvas(cacheBitmap);
                if (canReuseCache) {
                    cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                }
                matrix.reset();
                float dx = 0;
                float dy = 0;
                float scale = 1f;
                int sw = sourceBitmap.getWidth();
                int sh = sourceBitmap.getHeight();
                // Centre-crop: a source relatively wider than the view is scaled to the view
                // height and centred across. Example: a 400 x 100 source in a 200 x 100 view gives
                // 40000 > 20000, scale 1 and dx = -100.
                if (sw * height > width * sh) {
                    scale = height / (float) sh;
                    dx = (width - sw * scale) * 0.5f;
                } else {
                    scale = width / (float) sw;
                    dy = (height - sh * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
                cacheCanvas.save();
                cacheCanvas.concat(matrix);
                cacheCanvas.drawBitmap(sourceBitmap, 0, 0, bitmapPaint);
                cacheCanvas.restore();
                if (ninePatchDrawable != null) {
                    // DST_IN keeps the drawn image only where the mask is opaque, scaling its
                    // alpha by the mask's.
                    ninePatchDrawable.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    ninePatchDrawable.setBounds(0, 0, width, height);
                    ninePatchDrawable.draw(cacheCanvas);
                } else if (ninePatchBitmap != null) {
                    if (maskPaint == null) {
                        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    }
                    cacheCanvas.drawBitmap(ninePatchBitmap, 0, 0, maskPaint);
                }
                // Going to the superclass skips this class's setImageDrawable, which would
                // otherwise take the cache bitmap as the new source.
                super.setImageDrawable(new BitmapDrawable(getResources(), cacheBitmap));
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // Without a mask, or for a null bitmap, the superclass shows the bitmap unchanged.
        if(!(resId > 0 && sourceBitmap != null)){
            super.setImageBitmap(bitmap);
        }
        else {
            refreshBitmap();
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        if (this.resId <= 0) {
            super.setImageResource(resId);
            return;
        }
        sourceBitmap = toBitmap(getResources().getDrawable(resId));
        refreshBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        // When the drawable yields the current source bitmap, or both are null, it is shown as
        // given without re-rendering.
        if (sourceBitmap == bitmap) {
            super.setImageDrawable(drawable);
        } else {
            sourceBitmap = bitmap;
            // A drawable that cannot be turned into a bitmap falls back to normal display, as does
            // any image when there is no mask.
            if (resId > 0 && bitmap != null) {
                refreshBitmap();
            } else {
                super.setImageDrawable(drawable);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cache depends on the view size, so each size change re-renders it; setters called
        // while the size is still 0 get rendered here.
        refreshBitmap();
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        // A ColorDrawable has no intrinsic size, so it is rendered into a 2 x 2
                        // bitmap filled with its colour.
                        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
                    } else {
                        // OutOfMemoryError and IllegalArgumentException are caught, and yield a
                        // null bitmap.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                } catch (IllegalArgumentException e) {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }
}
