/*
 * Records microphone audio as AAC in an MPEG-4 container to one file. start sets up and starts a
 * MediaRecorder, stop returns the elapsed time, and cancel also deletes the file. Each of these
 * ends through release, which leaves recorder null.
 */
package com.elviro.annetconsultation.ui;

import android.media.MediaRecorder;

import com.elviro.annetconsultation.util.Logger;

import java.io.File;

/**
 * 录制一段语音到指定文件
 */
public class AudioRecorder {

    private final File file;
    private MediaRecorder recorder;
    private long startTime;

    public AudioRecorder(File file) {
        this.file = file;
    }

    public void start() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // Set only after start succeeds; stop measures the duration from here by wall clock.
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            Logger.logException(e);
            // On any failure the partly set-up recorder is freed, so recorder stays null and stop
            // returns 0.
            release();
        }
    }

    /**
     * 结束录音
     *
     * @return 录音时长（毫秒），未在录音时为 0
     */
    public long stop() {
        if (recorder == null) {
            return 0;
        }
        long duration = System.currentTimeMillis() - startTime;
        release();
        return duration;
    }

    public long getDuration() {
        return stop();
    }

    /**
     * 结束录音并删除文件
     */
    public void cancel() {
        release();
        if (file.exists() && !file.delete()) {
            Logger.logInfo("录音文件删除失败：" + file);
        }
    }

    /**
     * getMaxAmplitude gives the peak since its previous call; 0 when not recording.
     */
    public double getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }

    public String getFileName() {
        return file.getName();
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public String getLocalPath() {
        return getFilePath();
    }

    private void release() {
        if (recorder != null) {
            try {
                // stop can throw, for example right after start with no data yet; the error is
                // logged so the recorder is still released.
                recorder.stop();
            } catch (Exception e) {
                Logger.logException(e);
            }
            recorder.release();
            recorder = null;
        }
    }
}
