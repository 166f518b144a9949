package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.SmartNoteStub;

@RunWith(RobolectricTestRunner.class)
public class SmartNoteJobTest {
    @Test
    public void scannedNoteSessionKeepsWhatIsSpoken() throws Exception {
        // the device trusts the smart-note server's certificate
        System.setProperty("javax.net.ssl.trustStore", "stubs/server/smartnote.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "smartnote");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // the platform's TLS provider keeps the trust it loaded first in this JVM: let it load the device's again
        for (String cached : new String[]{"defaultX509TrustManager", "defaultParameters"}) {
            Field field = Class.forName("org.conscrypt.SSLParametersImpl").getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
        SmartNoteStub pc = SmartNoteStub.start();
        String uuid = pc.newSession();
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));

        SmartNoteTempActivity note = Robolectric.buildActivity(SmartNoteTempActivity.class).setup().get();
        note.findViewById(R.id.iv_basehead_right).performClick();
        Intent scanner = Shadows.shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Shadows.shadowOf(note).receiveResult(scanner, 1,
                new Intent().putExtra("result", "annetNote;127.0.0.1;" + pc.port() + ";" + uuid));
        TestApp.waitFor(() -> false, 2);
        note.findViewById(R.id.btn_create_new_speech_note).performClick();
        assertEquals(View.VISIBLE, note.findViewById(R.id.ll_smart_speech_input).getVisibility());

        View speak = note.findViewById(R.id.rl_smart_note_speech_input);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Shadows.shadowOf(heard).triggerOnPartialResults(said("明日复查肝功能"));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Shadows.shadowOf(heard).triggerOnResults(said("明日复查肝功能"));
        RecyclerView list = note.findViewById(R.id.rcv_smart_speech_notes);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 10));
        assertEquals(Collections.singletonList("明日复查肝功能"), pc.noteTexts(uuid));
        // opened again, the screen loads the session's notes with the login it kept
        SmartNoteTempActivity again = Robolectric.buildActivity(SmartNoteTempActivity.class).setup().get();
        RecyclerView history = again.findViewById(R.id.rcv_smart_speech_notes);
        assertTrue(TestApp.waitFor(() -> history.getAdapter().getItemCount() == 1, 10));
    }

    private static Bundle said(String text) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }
}
