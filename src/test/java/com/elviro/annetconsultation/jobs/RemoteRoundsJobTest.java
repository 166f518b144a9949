package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.HandWrittenActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RemoteRoundsJobTest {
    @Test
    public void signedRoundIsSavedAndListed() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.focusPatient();
        ActivityController<RemoteRoundsActivity> rounds = Robolectric.buildActivity(RemoteRoundsActivity.class).setup();
        LinearLayout list = rounds.get().findViewById(R.id.lv_rounds_draft);
        TestApp.waitFor(() -> false, 2);
        assertEquals(0, list.getChildCount());
        rounds.get().findViewById(R.id.iv_basehead_right).performClick();
        AddRemoteRoundsActivity add = TestApp.open(TestApp.nextStarted(rounds.get()));
        ((EditText) add.findViewById(R.id.et_remote_rounds)).setText("患者胸痛缓解，继续抗血小板治疗");
        add.findViewById(R.id.tv_basehead_right_text).performClick();
        Intent sign = TestApp.nextStarted(add);
        assertEquals(HandWrittenActivity.class.getName(), sign.getComponent().getClassName());
        Attachment signature = new Attachment();
        signature.setAttachmentType("4");
        signature.setAttachmentUrl("http://203.0.113.10:9876/files/sign.png");
        Shadows.shadowOf(add).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("attachment", signature));
        assertTrue(TestApp.waitFor(add::isFinishing, 10));
        rounds.pause().resume();
        assertTrue(TestApp.waitFor(() -> list.getChildCount() == 1, 10));
    }

    @Test
    public void emptyRoundIsNotSigned() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.focusPatient();
        AddRemoteRoundsActivity add = Robolectric.buildActivity(AddRemoteRoundsActivity.class).setup().get();
        while (TestApp.nextStarted(add) != null) ;
        add.findViewById(R.id.tv_basehead_right_text).performClick();
        assertNull(TestApp.nextStarted(add));
    }
}
