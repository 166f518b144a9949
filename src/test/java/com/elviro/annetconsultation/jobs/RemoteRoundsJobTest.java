/*
 * Adds a remote round for the first patient and checks that it appears, signed, in the rounds
 * list. The test logs in, focuses the first patient, and opens that patient's REMOTE_ROUNDS
 * section. Submitting with no text starts nothing. Once text is typed, submit opens the signature
 * pad. A stroke drawn on the pad is submitted, and its result is handed back to the add screen.
 * Resuming the rounds screen then lists one more round, whose signature image loads.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteRoundsJobTest {
    /** From the home tab's rounds card: an empty round asks for no signature; a written one, signed on the pad, is saved and listed with its signature. */
    @Test
    public void signedRoundIsSavedAndListed() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Intent opened = PatientRecordJobTest.openSection(main, "REMOTE_ROUNDS");
        ActivityController<RemoteRoundsActivity> rounds = Robolectric.buildActivity(RemoteRoundsActivity.class, opened).setup();
        LinearLayout list = rounds.get().findViewById(R.id.lv_rounds_draft);
        // The condition never holds, so this only lets the draft list load for about 2 units of
        // time before its child count is taken.
        TestApp.waitFor(() -> false, 2);
        int before = list.getChildCount();
        Activity add = DoctorOrderJobTest.click(rounds.get(), R.id.iv_basehead_right);
        while (TestApp.nextStarted(add) != null) ;
        TestApp.tap(add.findViewById(R.id.tv_basehead_right_text));
        // Submitting with no text must start nothing, not even the signature pad.
        assertNull(TestApp.nextStarted(add));
        TestApp.type(add.findViewById(R.id.et_remote_rounds), "患者胸痛缓解，继续抗血小板治疗");
        Intent sign = DoctorOrderJobTest.startedBy(add, R.id.tv_basehead_right_text);
        assertEquals(HandWrittenActivity.class.getName(), sign.getComponent().getClassName());
        // The pad is opened by hand from the Intent that submit started.
        HandWrittenActivity pad = TestApp.open(sign); // a stroke signed on the pad, which uploads it to the object store
        View paint = pad.findViewById(R.id.iv_paint_view);
        // One down event followed by two moves draws a single stroke on the pad.
        TestApp.touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        TestApp.touch(paint, MotionEvent.ACTION_MOVE, 40, 30);
        TestApp.touch(paint, MotionEvent.ACTION_MOVE, 80, 20);
        TestApp.tap(pad.findViewById(R.id.btn_submit_signature));
        assertTrue(TestApp.waitFor(pad::isFinishing, 10));
        // The pad's result code and Intent are delivered to the add screen, matched by the Intent
        // that started the pad. The add screen then saves the round and finishes.
        DoctorOrderJobTest.returnResult(add, sign, pad);
        assertTrue(TestApp.waitFor(add::isFinishing, 10));
        // Pausing and resuming the rounds screen makes it reload its list. The check expects
        // exactly one more child, with the new round at index 0.
        rounds.pause().resume();
        assertTrue(TestApp.waitFor(() -> list.getChildCount() == before + 1, 10));
        TestApp.seen(list.getChildAt(0), true);
        // the round's signature, loaded from the object store
        View signed = list.getChildAt(0).findViewById(R.id.iv_opinion_handwritten_image);
        // The signature image is loaded after the row appears, so the test waits for it to get a
        // height before checking that it is seen.
        TestApp.waitFor(() -> signed.getHeight() > 0, 10);
        TestApp.seen(signed, true);
    }
}
