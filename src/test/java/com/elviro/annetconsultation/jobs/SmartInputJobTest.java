/*
 * Tests smart input, which links the phone to a PC window through a QR code and forwards text to
 * it. voiceScreen goes from the Found tab's tool card to the scan screen, hands back as the
 * scanner result a SmartInputInfoBean parsed from the QR JSON, confirms the login and opens the
 * voice screen. ShadowDcmtkJni.openPcWindow returns a list that the test reads as what the PC
 * received, in order. The offline test points the QR at a different address, opens no window for
 * it, and expects nothing to be listed.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.activity.smartinputconfirm.SmartInputConfirmActivity;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.jni.ShadowDcmtkJni;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartInputJobTest {
    /**
     * The QR payload as JSON. Its type, address, port and token fields fill the
     * SmartInputInfoBean; the offline test replaces only the address.
     */
    private static final String QR = "{\"TYPE\":\"AnnetSmartInput\",\"IP\":\"10.8.0.21\",\"PORT\":\"9100\",\"TOKEN\":\"t-5521\"}";

    /** From the Found tab's smart input card: 扫码录入, the PC's code handed back, 确认登录; returns the voice screen. */
    private static SmartInputVoiceActivity voiceScreen(String qr) throws Exception {
        Activity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        TestApp.tap(SmartNoteJobTest.tool(main, 3));
        SmartInputActivity scan = TestApp.open(TestApp.nextStarted(main));
        TestApp.tap(scan.findViewById(R.id.tv_start_input));
        // The scan button starts the capture screen for a result. Its intent is taken from the
        // shadow so a result can be delivered back against it.
        Intent scanner = Shadows.shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // the scanner hands back what the PC's QR code says, as CaptureActivity does
        Shadows.shadowOf(scan).receiveResult(scanner, 1, new Intent().putExtra("smartInputInfoBean", JsonBeanParser.parseBean(qr, SmartInputInfoBean.class)));
        Activity confirm = TestApp.open(TestApp.nextStarted(scan));
        assertTrue(confirm instanceof SmartInputConfirmActivity);
        TestApp.tap(confirm.findViewById(R.id.tv_smart_input_confirm_login));
        return TestApp.open(TestApp.nextStarted(confirm));
    }

    @Test
    public void scannedPcReceivesWhatIsSpoken() throws Exception {
        List<String> pc = ShadowDcmtkJni.openPcWindow("10.8.0.21", 9100, "t-5521");
        SmartInputVoiceActivity voice = voiceScreen(QR);
        // Confirming the login must send the token and then the close command for the PC's QR
        // window, in that order, before anything spoken.
        assertEquals(Arrays.asList("t-5521", "ClosePCQRWindow"), pc);

        View speak = voice.findViewById(R.id.rl_smart_speech_input);
        TestApp.touch(speak, MotionEvent.ACTION_DOWN, 5, 5);
        // Pressing the speech area creates a recognizer, so the latest one is the one started by
        // this press.
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Partial results arrive while the area is held; only the final result after release may
        // reach the PC.
        Shadows.shadowOf(heard).triggerOnPartialResults(said("患者血压"));
        Shadows.shadowOf(heard).triggerOnPartialResults(said("患者血压一百四十"));
        TestApp.touch(speak, MotionEvent.ACTION_UP, 5, 5);
        Shadows.shadowOf(heard).triggerOnResults(said("患者血压一百四十毫米汞柱"));
        // The wait's result is ignored. The exact list check that follows reports a missing item
        // or an extra one, such as a forwarded partial.
        TestApp.waitFor(() -> pc.size() > 2, 5);
        assertEquals(Arrays.asList("t-5521", "ClosePCQRWindow", "患者血压一百四十毫米汞柱"), pc);
        ListView sent = voice.findViewById(R.id.lv_smart_input_msg);
        // Exactly one row, so neither partial result was listed.
        assertEquals(1, sent.getAdapter().getCount());
    }

    @Test
    public void typedTextToAnOfflinePcIsNotListed() throws Exception {
        // Only the address changes. The token and port still match, but nothing was opened at this
        // address.
        SmartInputVoiceActivity voice = voiceScreen(QR.replace("10.8.0.21", "10.8.0.99"));
        TestApp.tap(voice.findViewById(R.id.iv_chat_keyboard));
        TestApp.type(voice.findViewById(R.id.et_chat_message), "复查血常规");
        TestApp.tap(voice.findViewById(R.id.btn_send_msg));
        // A never-true condition used as a fixed pause so the send can fail before the list is
        // read.
        TestApp.waitFor(() -> false, 2);
        ListView sent = voice.findViewById(R.id.lv_smart_input_msg);
        // A send that did not reach the PC adds no row.
        assertEquals(0, sent.getAdapter().getCount());
    }

    /**
     * Builds the bundle a recognition listener reads: RESULTS_RECOGNITION holding a one-element
     * list with the given text.
     */
    private static Bundle said(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }
}
