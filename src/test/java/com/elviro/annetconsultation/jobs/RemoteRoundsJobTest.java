package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteRoundsJobTest {
    /** From the home tab's rounds card: an empty round asks for no signature; a written, signed one is saved and listed. */
    @Test
    public void signedRoundIsSavedAndListed() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Intent opened = PatientRecordJobTest.openSection(main, "REMOTE_ROUNDS");
        ActivityController<RemoteRoundsActivity> rounds = Robolectric.buildActivity(RemoteRoundsActivity.class, opened).setup();
        LinearLayout list = rounds.get().findViewById(R.id.lv_rounds_draft);
        TestApp.waitFor(() -> false, 2);
        int before = list.getChildCount();
        Activity add = DoctorOrderJobTest.click(rounds.get(), R.id.iv_basehead_right);
        while (TestApp.nextStarted(add) != null) ;
        TestApp.tap(add.findViewById(R.id.tv_basehead_right_text));
        assertNull(TestApp.nextStarted(add));
        TestApp.type(add.findViewById(R.id.et_remote_rounds), "患者胸痛缓解，继续抗血小板治疗");
        Intent sign = DoctorOrderJobTest.startedBy(add, R.id.tv_basehead_right_text);
        assertEquals(HandWrittenActivity.class.getName(), sign.getComponent().getClassName());
        Attachment signature = new Attachment(); // what the signature pad hands back once its drawing is uploaded
        signature.setAttachmentType("4");
        signature.setAttachmentUrl("http://203.0.113.10:9876/files/sign.png");
        Shadows.shadowOf(add).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("attachment", signature));
        assertTrue(TestApp.waitFor(add::isFinishing, 10));
        rounds.pause().resume();
        assertTrue(TestApp.waitFor(() -> list.getChildCount() == before + 1, 10));
        TestApp.seen(list.getChildAt(0), true);
    }
}
