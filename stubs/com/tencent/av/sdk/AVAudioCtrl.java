// Stand-in for the Tencent AV SDK (no registry serves it): audio control with no audio device
// behind it, so the output mode never changes and there are no audio data callbacks.
package com.tencent.av.sdk;

public class AVAudioCtrl {
    public static class Delegate {
        protected void onOutputModeChange(int outputMode) {
        }
    }

    public static class AudioFrameDesc {
    }

    public void setDelegate(Delegate delegate) {
    }

    public boolean enableMic(boolean enable) {
        return true;
    }

    public void startTRAEService() {
    }

    public int unregistAudioDataCallbackAll() {
        return 0;
    }
}
