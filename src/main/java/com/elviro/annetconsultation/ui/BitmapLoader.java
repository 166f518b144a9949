/*
 * Decodes image files into bitmaps on one background thread, scaling them down to a requested
 * size. A caller gets a bitmap straight from an in-memory LRU cache when its path is there.
 * Otherwise the caller gets null, and the decoded bitmap is delivered later to its listener on the
 * caller's thread through a Handler. Decoding reads the image bounds first, picks a sample size
 * from them, then decodes the pixels.
 */
package com.elviro.annetconsultation.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

    private static BitmapLoader instance = new BitmapLoader();
    /**
     * One worker thread, so decodes run one at a time in the order they were submitted.
     */
    private ExecutorService loadExecutor = Executors.newFixedThreadPool(1);

    private LruCache<String, Bitmap> memoryCache;


    public static BitmapLoader getInstance() {
        return instance;
    }


    public interface OnBitmapLoadedListener{
        void onBitmapLoaded(Bitmap bitmap, String path);
    }


    private BitmapLoader() {
        // Cache capacity is a quarter of the heap limit in kilobytes, the same unit sizeOf uses.
        // Example: a 256 MB limit gives 262144 KB and a 65536 KB cache.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap) {
                // Size in kilobytes: a 1000×1000 ARGB_8888 bitmap has 4000 row bytes, so 4000 ×
                // 1000 / 1024 = 3906 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }


    /**
     * 根据Bitmap文件路径，异步加载原图
     */
    public Bitmap loadBitmap(final String path, final OnBitmapLoadedListener listener) {
        return loadBitmap(path, null, listener);
    }


    /**
     * 根据Bitmap文件路径，异步加载Bitmap，并按指定尺寸缩小
     */
    @SuppressLint("HandlerLeak")
    public Bitmap loadBitmap(final String path, final Point point, final OnBitmapLoadedListener listener) {
        Bitmap bitmap = getCachedBitmap(path);
        // Binds to the calling thread's looper, so the caller must run on a looper thread such as
        // the main thread, and the listener runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onBitmapLoaded((Bitmap) msg.obj, path);
            }
        };
        // The listener is called only on a cache miss; a cached bitmap is returned directly with
        // no callback.
        if(bitmap == null) {
            loadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // A null point means no target size, so the image decodes at full resolution;
                    // decodeFile yields null for a file it cannot decode, and the listener then
                    // receives null.
                    Bitmap decodeSampledBitmap = decodeSampledBitmap(path, point == null ? 0 : point.x, point == null ? 0 : point.y);
                    Message msg = handler.obtainMessage();
                    msg.obj = decodeSampledBitmap;
                    handler.sendMessage(msg);
                }
            });
        }
        return bitmap;
    }


    /**
     * 从缓存中获取Bitmap
     */
    private Bitmap getCachedBitmap(final String path) {
        return memoryCache.get(path);
    }


    /**
     * 以制定大小加载路径为path的Bitmap图片，如果不指定大小则为原图
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }


    /**
     * 根据Bitmap文件的宽高与目标宽高计算inSampleSize值，取宽、高缩放比例中的较小值
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Stays 1, full size, when either target dimension is zero or the image already fits.
        int inSampleSize = 1;
        if(reqWidth != 0 && reqHeight != 0) {
            final int width = options.outWidth;
            final int height = options.outHeight;
            if(width > reqWidth || height > reqHeight) {
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                // Takes the smaller of the two ratios. Example: 4000×3000 into 1000×1000 gives
                // ratios 4 and 3, so 3; the decoder then rounds this down to a power of two, 2.
                inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
            }
        }
        return inSampleSize;
    }
}
