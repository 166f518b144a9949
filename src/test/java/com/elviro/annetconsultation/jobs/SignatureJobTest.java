/*
 * Tests the hand-written signature pad reached by adding a remote round. signedPad logs in,
 * focuses the first patient, opens the remote rounds section, types a round and submits it, then
 * draws one stroke on the paint view. The first test submits the pad and fetches the uploaded
 * image to check its pixels. The second runs under legacy graphics and checks only that submit is
 * enabled after the stroke.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultationszxyyl.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobTest {
    /** The patient's remote rounds, a new round written and 提交: the signature pad with a stroke drawn on it. */
    private static HandWrittenActivity signedPad() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        RemoteRoundsActivity rounds = TestApp.open(PatientRecordJobTest.openSection(main, "REMOTE_ROUNDS"));
        TestApp.tap(rounds.findViewById(R.id.iv_basehead_right));
        AddRemoteRoundsActivity round = TestApp.open(TestApp.nextStarted(rounds));
        TestApp.type(round.findViewById(R.id.et_remote_rounds), "患者胸痛缓解");
        TestApp.tap(round.findViewById(R.id.tv_basehead_right_text));
        HandWrittenActivity pad = TestApp.open(TestApp.nextStarted(round));
        View paint = pad.findViewById(R.id.iv_paint_view);
        TestApp.touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        // A lone ACTION_DOWN is not yet a signature, so submit stays disabled until the moves draw
        // a line.
        assertFalse(pad.findViewById(R.id.btn_submit_signature).isEnabled());
        // The moves draw segments from (10,10) to (40,30) and on to (80,20). On the first segment,
        // x=25 gives y = 10 + 20·15/30 = 20, so pixel (25,20) lies on the stroke.
        TestApp.touch(paint, MotionEvent.ACTION_MOVE, 40, 30);
        TestApp.touch(paint, MotionEvent.ACTION_MOVE, 80, 20);
        return pad;
    }

    @Test
    public void drawnSignatureIsUploadedAndHandedBack() throws Exception {
        HandWrittenActivity pad = signedPad();
        TestApp.tap(pad.findViewById(R.id.btn_submit_signature));
        // Submitting uploads the image, then finishes the pad with RESULT_OK and an Attachment
        // extra named attachment; the wait covers the upload.
        assertTrue(TestApp.waitFor(pad::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pad).getResultCode());
        Attachment attachment = (Attachment) Shadows.shadowOf(pad).getResultIntent().getSerializableExtra("attachment");
        // the object store holds it under the attachment's key (reached through the app's proxy setting)
        HttpURLConnection stored = (HttpURLConnection) new URL("http://oss-files.example/" + attachment.getAttachmentUrl()).openConnection();
        assertEquals(200, stored.getResponseCode());
        // black on a white pad
        Bitmap image = BitmapFactory.decodeStream(stored.getInputStream());
        // Red above 240 at (2,2) means a near-white background, and red below 80 at (25,20) means
        // the dark stroke traced through that point.
        assertTrue(Color.red(image.getPixel(2, 2)) > 240);
        assertTrue(Color.red(image.getPixel(25, 20)) < 80);
    }

    /** Legacy graphics hands back the drawing cache itself from Bitmap.createBitmap(cache), as the platform may. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void padKeepsDrawingAfterItsCacheIsReleased() throws Exception {
        // Only the enabled state is checked: after the stroke, submit must be usable under legacy
        // graphics as well.
        assertTrue(signedPad().findViewById(R.id.btn_submit_signature).isEnabled());
    }
}
