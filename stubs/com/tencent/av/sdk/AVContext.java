// Stand-in for the Tencent AV SDK (no registry serves it). There is no media server or device
// here: starting and stopping succeed (callbacks on the main thread) and the started context is
// in a room holding only the local member; nothing is captured or rendered.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.av.opengl.GraphicRendererMgr;

public class AVContext {
    public static class Config {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
    }

    public interface StartCallback {
        void OnComplete(int result);
    }

    public interface StopCallback {
        void OnComplete();
    }

    private final Config config;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private AVRoomMulti room;

    private AVContext(Config config) {
        this.config = config;
    }

    public static AVContext createInstance(Context context, Config config) {
        return new AVContext(config);
    }

    public int start(StartCallback cb) {
        room = new AVRoomMulti(config.identifier);
        new Handler(Looper.getMainLooper()).post(() -> cb.OnComplete(0));
        return 0;
    }

    public int stop(StopCallback cb) {
        room = null;
        new Handler(Looper.getMainLooper()).post(cb::OnComplete);
        return 0;
    }

    public void destroy() {
        room = null;
    }

    public AVRoom getRoom() {
        return room;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    /** Nothing is rendered here. */
    public int setRenderMgrAndHolder(GraphicRendererMgr mgr, SurfaceHolder holder) {
        return 0;
    }
}
