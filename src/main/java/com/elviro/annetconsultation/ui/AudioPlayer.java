/*
 * Plays one audio asset on endless loop through a single shared MediaPlayer held in a static
 * field. playAsset first tears down any player still held, then builds, prepares and starts a new
 * one. stopPlayback releases that player and clears the field. An exception during setup is only
 * printed, which leaves an unstarted player in the field until the next stopPlayback call releases
 * it.
 */
package com.elviro.annetconsultation.ui;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class AudioPlayer {
    /**
     * The only player the class owns; null means nothing is held and stopPlayback does nothing.
     */
    private static MediaPlayer mediaPlayer = null;//媒体播放器

    /**
     * 循环播放asset音频文件
     * @param fd    音频文件
     */
    public static void playAsset(AssetFileDescriptor fd) {
        //先停止上次未结束播放
        if (mediaPlayer != null) {
            // stopPlayback stops the player if it is playing and always releases it.
            stopPlayback ();
        }

        mediaPlayer = new MediaPlayer ();
        if (mediaPlayer != null) {
            try {
                // The offset and length are passed because an AssetFileDescriptor can describe
                // just a range inside a larger file.
                mediaPlayer.setDataSource (fd.getFileDescriptor (), fd.getStartOffset (), fd.getLength ());
                //设置循环播放
                mediaPlayer.setLooping (true);
                // prepare is synchronous, so start only runs once the data source is ready to
                // play.
                mediaPlayer.prepare ();
                mediaPlayer.start ();// 开始或恢复播放
            } catch (Exception e) {
                e.printStackTrace ();
            }
        }
    }

    /**
     * 停止音频播放
     */
    public static void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying ()) {
                    mediaPlayer.stop ();// 停止播放
                }
                // Release happens whether or not the player was playing, so a prepared but stopped
                // or failed player is also freed.
                mediaPlayer.release ();// 释放已经占用的资源
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }
    }
}
