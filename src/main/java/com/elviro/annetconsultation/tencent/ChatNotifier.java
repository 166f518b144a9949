/*
 * Plays the incoming-message alert, reading the "chatMsgOption" preferences where sound and shake
 * both default to on.
 */
package com.elviro.annetconsultation.tencent;

import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ui.PrefsUtils;

/**
 * 消息通知
 */
public class ChatNotifier {
    private static boolean soundEnabled = false;

    public static void playAlert() {

        SharedPreferences sp = PrefsUtils.getPreferences(CCPApplication.getInstance(),
                "chatMsgOption");

        if (sp.getBoolean("sound", true))
            CCPApplication.getInstance().getMediaPlayer().start();
        // The pattern waits 100 ms, then vibrates 400 ms, and repeat index -1 makes it run once.
        if (sp.getBoolean("shake", true))
            CCPApplication.getInstance().getVibrator()
                    .vibrate(new long[]{100, 400}, -1);
    }
}
