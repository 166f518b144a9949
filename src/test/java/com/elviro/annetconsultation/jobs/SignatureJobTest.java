package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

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
    @Test
    public void drawnSignatureIsUploadedAndHandedBack() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        RemoteRoundsActivity rounds = TestApp.open(PatientRecordJobTest.openSection(main, "REMOTE_ROUNDS"));
        rounds.findViewById(R.id.iv_basehead_right).performClick();
        AddRemoteRoundsActivity round = TestApp.open(TestApp.nextStarted(rounds));
        ((EditText) round.findViewById(R.id.et_remote_rounds)).setText("患者胸痛缓解");
        round.findViewById(R.id.tv_basehead_right_text).performClick();
        HandWrittenActivity pad = TestApp.open(TestApp.nextStarted(round));
        View paint = pad.findViewById(R.id.iv_paint_view);
        View submit = pad.findViewById(R.id.btn_submit_signature);
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(submit.isEnabled());
        touch(paint, MotionEvent.ACTION_MOVE, 40, 30);
        touch(paint, MotionEvent.ACTION_MOVE, 80, 20);
        assertTrue(submit.isEnabled());

        submit.performClick();
        assertTrue(TestApp.waitFor(pad::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pad).getResultCode());
        Attachment attachment = (Attachment) Shadows.shadowOf(pad).getResultIntent().getSerializableExtra("attachment");
        // the object store holds it under the attachment's key (reached through the app's proxy setting)
        HttpURLConnection stored = (HttpURLConnection) new URL("http://oss-files.example/" + attachment.getAttachmentUrl()).openConnection();
        assertEquals(200, stored.getResponseCode());
        // black on a white pad
        Bitmap image = BitmapFactory.decodeStream(stored.getInputStream());
        assertTrue(Color.red(image.getPixel(2, 2)) > 240);
        assertTrue(Color.red(image.getPixel(25, 20)) < 80);
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
