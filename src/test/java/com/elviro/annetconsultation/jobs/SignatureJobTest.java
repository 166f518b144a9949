package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultationszxyyl.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureJobTest {
    @Test
    public void drawnSignatureIsUploadedAndHandedBack() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandWrittenActivity.class).putExtra("isReMoteRound", true);
        HandWrittenActivity pad = Robolectric.buildActivity(HandWrittenActivity.class, intent).setup().get();
        View paint = pad.findViewById(R.id.iv_paint_view);
        View submit = pad.findViewById(R.id.btn_submit_signature);
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(submit.isEnabled());
        touch(paint, MotionEvent.ACTION_MOVE, 40, 30);
        touch(paint, MotionEvent.ACTION_MOVE, 80, 20);
        assertTrue(submit.isEnabled());
        pad.findViewById(R.id.iv_signature_clear).performClick();
        assertFalse(submit.isEnabled());
        touch(paint, MotionEvent.ACTION_DOWN, 10, 10);
        touch(paint, MotionEvent.ACTION_MOVE, 60, 40);

        submit.performClick();
        assertTrue(TestApp.waitFor(pad::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pad).getResultCode());
        Attachment attachment = (Attachment) Shadows.shadowOf(pad).getResultIntent().getSerializableExtra("attachment");
        // the object store holds it under the attachment's key (reached through the app's proxy setting)
        HttpURLConnection stored = (HttpURLConnection) new URL("http://oss-files.example/" + attachment.getAttachmentUrl()).openConnection();
        assertEquals(200, stored.getResponseCode());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
