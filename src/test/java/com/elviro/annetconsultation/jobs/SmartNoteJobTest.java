/*
 * Tests smart note sessions against SmartNoteStub, which stands in for the PC side: start serves
 * it on a local port and newSession returns a session uuid. A scan result of the form
 * "annetNote;host;port;uuid" links the phone to that session. The first test scans from the Found
 * tab's first tool card and types a note. The second opens the note screen from the second card,
 * scans there, speaks a note, checks a cancelled hold and reopens the screen. tool() is shared
 * with SmartInputJobTest.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.CaptureActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteTempActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import server.SmartNoteStub;

@RunWith(RobolectricTestRunner.class)
public class SmartNoteJobTest {
    @Test
    public void noteCodeScannedOnFoundTabKeepsTypedNote() throws Exception {
        SmartNoteStub pc = SmartNoteStub.start(); // its certificate is one the device trusts (TestApp)
        String uuid = pc.newSession();
        Activity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // Card 0 goes straight to the scanner for a result, while card 1 opens the note screen
        // first.
        TestApp.tap(tool(main, 0));
        Intent scanner = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        while (TestApp.nextStarted(main) != null) ;
        // The scan result joins tag, host, stub port and session uuid with semicolons. For port
        // 4443 and uuid u1 it ends in ";4443;u1".
        Shadows.shadowOf(main).receiveResult(scanner, 1,
                new Intent().putExtra("result", "annetNote;127.0.0.1;" + pc.port() + ";" + uuid));
        // Built through a controller rather than TestApp.open, so the test can pause, stop and
        // destroy it at the end.
        ActivityController<SmartNoteTempActivity> screen = Robolectric.buildActivity(SmartNoteTempActivity.class, TestApp.nextStarted(main)).setup();
        SmartNoteTempActivity note = screen.get();
        // A never-true condition used as a fixed pause for background work before a note is
        // created.
        TestApp.waitFor(() -> false, 2);
        TestApp.tap(note.findViewById(R.id.btn_create_new_speech_note));
        TestApp.tap(note.findViewById(R.id.iv_chat_keyboard));
        TestApp.type(note.findViewById(R.id.et_chat_message), "明日复查肝功能");
        TestApp.tap(note.findViewById(R.id.btn_send_msg));
        RecyclerView list = note.findViewById(R.id.rcv_smart_speech_notes);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 0, 10));
        // One more pause after the first row appears gives a duplicate row or a second send time
        // to show before the exact counts are checked.
        TestApp.waitFor(() -> false, 1);
        assertEquals(Collections.singletonList("明日复查肝功能"), pc.noteTexts(uuid));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("明日复查肝功能", ((TextView) TestApp.row(list, 0).findViewById(R.id.tv_note_text)).getText().toString());
        screen.pause().stop().destroy(); // left: it no longer hears what is spoken on the next screen
    }

    @Test
    public void scannedNoteSessionKeepsWhatIsSpoken() throws Exception {
        SmartNoteStub pc = SmartNoteStub.start();
        String uuid = pc.newSession();
        Activity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // Card 1 opens the note screen itself; the header's right button then starts the scanner
        // for a result.
        TestApp.tap(tool(main, 1));
        SmartNoteTempActivity note = TestApp.open(TestApp.nextStarted(main));
        TestApp.tap(note.findViewById(R.id.iv_basehead_right));
        Intent scanner = Shadows.shadowOf(note).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        Shadows.shadowOf(note).receiveResult(scanner, 1,
                new Intent().putExtra("result", "annetNote;127.0.0.1;" + pc.port() + ";" + uuid));
        // A fixed pause after the scan result, as in the first test.
        TestApp.waitFor(() -> false, 2);
        TestApp.tap(note.findViewById(R.id.btn_create_new_speech_note));
        View speak = note.findViewById(R.id.rl_smart_note_speech_input);
        TestApp.touch(speak, MotionEvent.ACTION_DOWN, 5, 5);
        SpeechRecognizer heard = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Shadows.shadowOf(heard).triggerOnPartialResults(said("体温三十八"));
        TestApp.touch(speak, MotionEvent.ACTION_UP, 5, 5);
        // Only the final result after release may be stored in the session; the partial one must
        // not become a note.
        Shadows.shadowOf(heard).triggerOnResults(said("体温三十八度五"));
        RecyclerView list = note.findViewById(R.id.rcv_smart_speech_notes);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 10));
        assertEquals(Collections.singletonList("体温三十八度五"), pc.noteTexts(uuid));
        // a hold whose touch is cancelled (the system took it) stops listening as a release does
        TestApp.touch(speak, MotionEvent.ACTION_DOWN, 5, 5);
        TestApp.touch(speak, MotionEvent.ACTION_CANCEL, 5, 5);
        // The stop label must show the recognising text, the same state a release leads to.
        assertEquals("识别中", ((TextView) note.findViewById(R.id.tv_stop_speech)).getText().toString());
        // opened again, the screen loads the session's notes with the login it kept
        TestApp.tap(tool(main, 1));
        SmartNoteTempActivity again = TestApp.open(TestApp.nextStarted(main));
        RecyclerView history = again.findViewById(R.id.rcv_smart_speech_notes);
        assertTrue(TestApp.waitFor(() -> history.getAdapter().getItemCount() == 1, 10));
    }

    /** The Found tab's tool card at this position, after opening the Found tab as a user does. */
    static View tool(Activity main, int position) {
        // Tab 2 is the Found tab. The tap goes to the tab view holding the custom view, as a
        // user's touch would, and then the row at position in the tool list is returned.
        TabLayout tabs = main.findViewById(R.id.main_tablayout);
        TestApp.tap((View) tabs.getTabAt(2).getCustomView().getParent());
        return TestApp.row(main.findViewById(R.id.rv_tool), position);
    }

    private static Bundle said(String text) {
        // Same results bundle as in SmartInputJobTest: RESULTS_RECOGNITION holding one entry.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return bundle;
    }
}
