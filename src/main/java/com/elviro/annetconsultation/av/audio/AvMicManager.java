/*
 * Keeps four audio slots, each holding the identifier of the member speaking there or null, and
 * redraws a MultiVideoMembersControlUI whenever a slot or the UI changes. stopAudio clears every
 * slot and turns the microphone off through the application's AV session. release detaches the UI,
 * so later changes are no longer drawn.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.av.MultiVideoMembersControlUI;
import com.tencent.av.sdk.AVContext;

import java.util.Arrays;

/**
 * 语音成员：每个语音格子上正在说话的成员，显示在语音成员格子界面上
 */
class AvMicManager {
    private final Context context;
    private final String[] audioMembers = new String[4];
    private MultiVideoMembersControlUI controlUI = null;

    AvMicManager(Context context) {
        this.context = context;
    }

    /**
     * The mic counts as enabled while any slot is filled.
     */
    boolean isMicEnabled() {
        for (String id : audioMembers) {
            if (id != null) {
                return true;
            }
        }
        return false;
    }

    void setMemberAudio(String id, int index) {
        // Indexes outside 0 to 3 are ignored without a redraw.
        if (index >= 0 && index < audioMembers.length) {
            audioMembers[index] = id;
            refreshUI();
        }
    }

    boolean checkMemberAudio(String id, int index) {
        // A null id never matches, not even an empty slot.
        return index >= 0 && index < audioMembers.length && id != null && id.equals(audioMembers[index]);
    }

    void setControlUI(MultiVideoMembersControlUI controlUI) {
        this.controlUI = controlUI;
        refreshUI();
    }

    void stopAudio() {
        Arrays.fill(audioMembers, null);
        refreshUI();
        QavsdkControl session = ((CCPApplication) context.getApplicationContext()).getAvSession();
        // Each link of the chain is checked for null, so the slots are cleared even when no
        // session or audio control exists.
        AVContext avContext = session == null ? null : session.getAvContext();
        if (avContext != null && avContext.getAudioCtrl() != null) {
            avContext.getAudioCtrl().enableMic(false);
        }
    }

    void release() {
        controlUI = null;
    }

    private void refreshUI() {
        if (controlUI != null) {
            controlUI.showMembers(audioMembers);
        }
    }
}
