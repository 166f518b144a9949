/*
 * Reads an audio file's duration with MediaMetadataRetriever and returns whole seconds as text,
 * releasing the retriever on every path.
 */
package com.elviro.annetconsultation.util;

import android.media.MediaMetadataRetriever;

/**
 * 本地音频文件信息
 */
public class AudioUtils {

    /**
     * @return 时长（秒，四舍五入）；读取失败时为 "0"
     */
    public static String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            long millis = CommonUtil.parseLongSafe(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Rounds to the nearest second: 2500 ms gives "3", 2499 ms gives "2".
            return String.valueOf(Math.round(millis / 1000.0));
        } catch (Exception e) {
            Logger.logException(e);
            return "0";
        } finally {
            // release has its own try, so a failure there cannot replace the value already
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
