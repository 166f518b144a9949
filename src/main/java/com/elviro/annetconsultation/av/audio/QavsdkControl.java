/*
 * Wraps one AV session in a single object. The constructor builds the context, member, mic,
 * settings and audio helpers from a Context, and most public methods forward to one of them,
 * returning a sentinel or null when that helper is missing. The video layer is created later by
 * initVideoLayer from a parent view and is driven by onResume, onPause and onDestroy, so video
 * calls made before initVideoLayer or after onDestroy do nothing. A separate one-second tick timer
 * reports elapsed call time to a TickListener and is torn down in onDestroy.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.elviro.annetconsultation.av.MemberInfo;
import com.elviro.annetconsultation.av.MultiVideoMembersControlUI;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoom;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音视频会议控制类
 *
 */
public class QavsdkControl {
    /**
     * Static, so the elapsed count is shared by every instance; startTimer and onDestroy both
     * reset it to 0.
     */
    private static int elapsedSeconds = 0;
    private static int defaultState = 1;
    private Consultation consultation = null;
    /**
     * Non-null while ticking. startTimer creates a timer only when this is null, and onDestroy
     * clears it so a later start works.
     */
    private Timer tickTimer = null;
    private TickListener listener = null;
    private TimerTask tickTask = null;

    /**
     * 控制类
     *
     * @param context
     */
    public QavsdkControl(Context context) {
        // Field initializers such as avSdk = null run before this body even though they appear
        // later in the class, so these assignments are the values that remain.
        avSdk = new AvContextManager(context);
        memberManager = new AvMemberManager(context);
        micManager = new AvMicManager(context);
        settings = new AvSettings(context);
        audioHelper = new AudioController(context);
        Log.d("QavsdkControl", "WL_DEBUG QavsdkControl");

    }

    /**
     * The listener is replaced on every call, but a timer is only created when none is running. A
     * second call while ticking just sends the existing ticks to the new listener without
     * resetting the count.
     */
    public void startTimer(TickListener l) {
        listener = l;
        if (tickTimer == null) {
            tickTimer = new Timer(true);
            if (tickTask != null) {
                tickTask.cancel();
                tickTask = null;
            }
            elapsedSeconds = 0;
            tickTask = new TimerTask() {

                @Override
                public void run() {
                    // Runs on the daemon timer thread, so onTick is called off the main thread;
                    // after three ticks the listener receives "3".
                    elapsedSeconds++;
                    listener.onTick(elapsedSeconds + "");
                }
            };
            tickTimer.schedule(tickTask, 1000L, 1000L);
        }
    }

    // ===============mic=========================


    public boolean isMicEnabled() {
        if (micManager != null) {
            return micManager.isMicEnabled();
        }
        return false;
    }

    public void setMemberAudio(String id, int index) {
        if (micManager != null) {
            micManager.setMemberAudio(id, index);
        }
    }
    // =======================================

    private AvContextManager avSdk = null;

    /**
     * Returns -99999998 when there is no context manager; otherwise it returns the login result.
     */
    public int enterRoom(String id, String userSig) {
        if (avSdk == null) {
            return -99999998;
        }
        return avSdk.login(id, userSig);
    }

    /**
     * exitRoom stops the context and reports 0, while leaveRoom releases it and returns nothing.
     */
    public int exitRoom() {
        if (avSdk == null) {
            return -99999998;
        }
        avSdk.stopContext();
        return 0;
    }

    public String getRoomNum() {
        if (avSdk == null) {
            return null;
        }
        return avSdk.getIdentifier();
    }

    private AvMemberManager memberManager = null;

    /**
     * Returns -1 rather than -99999998 when there is no member manager. The call screens pass the
     * room number as mode, with an empty id.
     */
    public int inviteMember(int mode, final String id) {
        if (memberManager == null) {
            return -1;
        }

        return memberManager.inviteMember(mode, id);
    }

    public void removeMember(String id) {
        if (memberManager != null) {
            memberManager.removeMember(id);
        }
    }

    public int getMemberCount() {
        if (memberManager == null)
            return -99999998;
        return memberManager.getMemberCount();
    }

    /**
     * These member getters return null, not an empty list, when no member manager exists.
     */
    public ArrayList<MemberInfo> getMembers() {
        if (memberManager == null)
            return null;
        return memberManager.getMembers();
    }

    public ArrayList<MemberInfo> getVideoMembers() {
        if (memberManager == null)
            return null;
        return memberManager.getVideoMembers();
    }

    public void leaveRoom() {
        if (avSdk != null) {
            avSdk.releaseContext();
        }
    }

    private AvMicManager micManager = null;

    public ArrayList<MemberInfo> getInvitedMembers() {
        if (memberManager == null)
            return null;
        return memberManager.getInvitedMembers();
    }

    /**
     * Null when the AV context is not available.
     */
    public AVRoom getAvRoom() {
        AVContext context = getAvContext();
        if (context != null) {
            return context.getRoom();
        }
        return null;
    }

    // ======================video==============

    private VideoLayerUI videoLayer = null;

    /**
     * Null until initVideoLayer runs and again after onDestroy.
     */
    public String getVideoLayerInfo() {
        return videoLayer == null ? null : videoLayer.getVideoType();
    }

    public Consultation getConsultation() {
        return consultation;
    }

    public void setConsultation(Consultation consultation) {
        this.consultation = consultation;
    }

    public AVContext getAvContext() {
        return this.avSdk == null ? null : this.avSdk.getAvContext();
    }

    public boolean checkMemberAudio(String id, int index) {
        if (micManager != null) {
            return micManager.checkMemberAudio(id, index);
        }
        return false;
    }

    /**
     * parent must contain the av_video_layer_ui view and a qav_gaudio_gridlayout view of type
     * MultiVideoMembersControlUI, which is cast directly.
     */
    public void initVideoLayer(Context context, View parent, String otherId) {
        Logger.logInfo("QavsdkControl:onCreate");
        videoLayer = new VideoLayerUI(context, parent.findViewById(R.id.av_video_layer_ui), otherId);
        settings.loadSettings();
        audioHelper.registerDelegate();
        micManager.setControlUI((MultiVideoMembersControlUI) parent.findViewById(R.id.qav_gaudio_gridlayout));
    }

    public void onResume() {
        Logger.logInfo("QavsdkControl:onResume");
        if (videoLayer != null) {
            videoLayer.resume();
        }
    }

    public void onPause() {
        Logger.logInfo("QavsdkControl:onPause");
        if (videoLayer != null) {
            videoLayer.pause();
        }
    }

    /**
     * Teardown resets audio routing, stops mic audio, cancels the tick timer and zeroes the count,
     * destroys and drops the video layer, then releases the mic manager. Nulling videoLayer turns
     * later video calls into no-ops.
     */
    public void onDestroy() {

        Logger.logInfo("QavsdkControl:onDestroy");
        if (audioHelper != null) {
            audioHelper.reset();
        }
        releaseAudio();
        if (tickTimer != null) {
            tickTimer.cancel();
            elapsedSeconds = 0;
            tickTimer = null;
        }
        if (videoLayer != null) {
            videoLayer.destroy();
            videoLayer = null;
        }
        if (micManager != null) {
            micManager.release();
        }

    }

    // =======================video setting=========================

    public void releaseAudio() {
        micManager.stopAudio();
    }

    /**
     * 切换扬声器和耳机
     *
     * @param isFalse
     */
    public void setSpeakerOn(boolean isFalse) {
        settings.setSpeakerOn(isFalse);
    }

    /**
     * 1,设置和取消自己或者他人视频时，更新界面 2，在拒绝和接受聊天界面，暂不需要更新视频画面
     * enable：true,设置自己或者他人为视频回显，false：取消自己或他人为视频回显
     *
     * @param enable
     * @param identifier
     */
    public void setVideoEnabled(boolean enable, String identifier) {
        // The second argument is always false on this path; setVideoEnabledAt below targets a
        // small-view slot index instead.
        if (videoLayer != null) {
            videoLayer.setVideoVisible(enable, false, identifier);
        }
    }

    public void setVideoEnabledAt(boolean enable, String identifier, int index) {
        if (videoLayer != null) {
            videoLayer.setSmallVideoLayout(enable, identifier, index);
        }
    }

    /**
     * 设置视频拥有者
     *
     * @param selfIdetify
     */
    public void setVideoOwner(String selfIdetify) {
        if (videoLayer != null) {
            videoLayer.setSelfId(selfIdetify);
        }
    }

    public int getVideoQuality() {
        return settings.getVideoQuality();
    }

    public int getAudioQuality() {
        return settings.getAudioQuality();
    }

    public boolean isSpeakerOn() {
        return settings.isSpeakerOn();
    }

    public boolean isCameraOn() {
        return settings.isCameraOn();
    }

    public boolean isAutoAnswer() {
        return settings.isAutoAnswer();
    }

    public void setCameraOn(boolean isCameraOn) {
        settings.setCameraOn(isCameraOn);
    }

    public boolean isEchoCancel() {
        return settings.isEchoCancel();
    }

    /**
     * 添加视频成员，刷新视频界面
     */
    public void refreshVideoLayer() {
        if (videoLayer != null) {
            videoLayer.onMemberChange();
        }
    }

    private AudioController audioHelper = null;

    public AvSettings getSettings() {
        return settings;
    }

    private AvSettings settings = null;

    /**
     * 切换麦克风的开关状态，flag：true，关闭麦克风，反之打开麦克风
     *
     * @param isChecked
     */
    public void setAllMuted(boolean isChecked) {
        if (memberManager != null) {
            memberManager.setAllMuted(isChecked);
        }
    }

    public void setAllVideoMuted(boolean isChecked) {
        if (memberManager != null) {
            memberManager.setAllVideoMuted(isChecked);
        }
    }

    public void setMaxMembers(int maxVideoNum) {
        if (memberManager != null) {
            memberManager.setMaxMembers(maxVideoNum);
        }
    }

    /**
     * Receives the elapsed whole seconds as a decimal string, on the timer thread.
     */
    public interface TickListener {

        public void onTick(String time);
    }
}
