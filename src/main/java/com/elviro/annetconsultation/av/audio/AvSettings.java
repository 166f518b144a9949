/*
 * Holds audio/video settings backed by the private SharedPreferences file "av_settings".
 * loadSettings must run before the getters, since until then each field holds its Java default (0
 * or false) rather than the stored value. The speaker and camera setters update the field and
 * write it through to preferences, and the speaker setter also switches the system audio route.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * 音视频设置，保存在 SharedPreferences "av_settings" 中
 */
public class AvSettings {
    private final Context context;
    private final SharedPreferences preferences;
    private int videoQuality;
    private int audioQuality;
    private boolean speakerOn;
    private boolean cameraOn;
    private boolean autoAnswer;
    private boolean echoCancel;
    private int rotation;
    private boolean surfaceCreated;

    AvSettings(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("av_settings", Context.MODE_PRIVATE);
    }

    void loadSettings() {
        // Defaults for keys never stored: both qualities 1, speaker, camera and echo cancellation
        // on, auto-answer off.
        videoQuality = preferences.getInt("videoQuality", 1);
        audioQuality = preferences.getInt("audioQuality", 1);
        speakerOn = preferences.getBoolean("speakerOn", true);
        cameraOn = preferences.getBoolean("cameraOn", true);
        autoAnswer = preferences.getBoolean("autoAnswer", false);
        echoCancel = preferences.getBoolean("echoCancel", true);
    }

    int getVideoQuality() {
        return videoQuality;
    }

    int getAudioQuality() {
        return audioQuality;
    }

    boolean isSpeakerOn() {
        return speakerOn;
    }

    void setSpeakerOn(boolean speakerOn) {
        this.speakerOn = speakerOn;
        // apply() writes to disk in the background, while the field already holds the new value.
        preferences.edit().putBoolean("speakerOn", speakerOn).apply();
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerOn);
    }

    boolean isCameraOn() {
        return cameraOn;
    }

    void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
        preferences.edit().putBoolean("cameraOn", cameraOn).apply();
    }

    boolean isAutoAnswer() {
        return autoAnswer;
    }

    boolean isEchoCancel() {
        return echoCancel;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSurfaceCreated(boolean surfaceCreated) {
        this.surfaceCreated = surfaceCreated;
    }
}
