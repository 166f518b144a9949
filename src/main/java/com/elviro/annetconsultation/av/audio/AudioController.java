/*
 * Holds per-call audio state flags and relays audio output-mode changes from the AV SDK as an
 * app-wide broadcast. registerDelegate attaches the delegate through the application's AV session.
 * reset clears the flags, room and peer ids and string attributes, and unregisters every audio
 * data callback. The context must be the CCPApplication instance, since each SDK access casts it.
 */
package com.elviro.annetconsultation.av.audio;

import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.CCPApplication;
import com.tencent.av.sdk.AVAudioCtrl;

import java.util.HashMap;

public class AudioController {

    private Context context = null;

    public boolean audioStarted = false;
    public boolean audioPaused = false;
    public boolean micMuted = false;
    public boolean speakerOn = false;
    public boolean audioRecording = false;
    public boolean hasAudioFocus = false;
    public String roomId = "";
    public String peerId = "";
    private Object lock = new Object();

    // Notifies listeners via broadcast whenever the audio output mode changes
    private AVAudioCtrl.Delegate outputModeDelegate = new AVAudioCtrl.Delegate() {
        @Override
        protected void onOutputModeChange(int outputMode) {
            super.onOutputModeChange(outputMode);
            context.sendBroadcast(new Intent("com.tencent.avsdk.ACTION_OUTPUT_MODE_CHANGE"));
        }
    };

    private boolean[] registeredFlags = new boolean[7];
    private int[] volumes = new int[7];
    private int[] levels = new int[7];
    private HashMap<Integer, String> idToName = new HashMap<>();
    private HashMap<String, String> attributes = new HashMap<>();
    private HashMap<Integer, Integer> intAttributes = new HashMap<>();
    private AVAudioCtrl.AudioFrameDesc[] frameDescs = new
            AVAudioCtrl.AudioFrameDesc[7];

    AudioController(Context context) {
        this.context = context;
    }

    /**
     * Unlike unregistAllAudioCallbacks, this does no null checks, so the session and its AV
     * context must already exist when it is called.
     */
    void registerDelegate() {
        ((CCPApplication) context).getAvSession().getAvContext().getAudioCtrl().setDelegate
                (outputModeDelegate);
    }

    /**
     * Returns 1 if the session, its AV context or the audio controller is missing; otherwise it
     * returns the SDK's own result code.
     */
    public int unregistAllAudioCallbacks() {
        QavsdkControl qavsdkControl = ((CCPApplication) context).getAvSession();
        if (qavsdkControl == null || qavsdkControl.getAvContext() == null) {
            return 1;
        }
        AVAudioCtrl avAudioCtrl = qavsdkControl.getAvContext().getAudioCtrl();
        if (avAudioCtrl == null) {
            return 1;
        }
        return avAudioCtrl.unregistAudioDataCallbackAll();
    }

    public void reset() {
        audioStarted = false;
        audioPaused = false;
        micMuted = false;
        speakerOn = false;
        audioRecording = false;
        hasAudioFocus = false;
        roomId = "";
        peerId = "";

        // The return code is ignored, so reset still clears attributes even when no AV context
        // exists.
        unregistAllAudioCallbacks();

        attributes.clear();
    }
}
