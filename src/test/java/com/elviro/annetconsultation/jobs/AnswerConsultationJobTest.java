package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AnswerRecordActivity;
import com.elviro.annetconsultation.activity.consultationadvice.ConsultationAdviceActivity;
import com.elviro.annetconsultation.activity.createconsulationadvice.CreateConsulationAdviceActivity;
import com.elviro.annetconsultation.activity.writeopinion.WriteOpinionActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnswerConsultationJobTest {

    /** Advice list → new advice (name, dosage, frequency, usage from the server, days) → confirmed list goes back. */
    @Test
    public void composedAdviceIsReturned() throws Exception {
        TestApp.start();
        ConsultationAdviceActivity advices = Robolectric.buildActivity(ConsultationAdviceActivity.class).setup().get();
        advices.findViewById(R.id.btn_add_advice).performClick();
        Intent toCreate = TestApp.nextStarted(advices);
        CreateConsulationAdviceActivity create = TestApp.open(toCreate);
        ((EditText) create.findViewById(R.id.et_advice_name)).setText("阿司匹林肠溶片");
        ((EditText) create.findViewById(R.id.et_advice_per_dosage)).setText("100mg");
        create.findViewById(R.id.ll_advice_frequency).performClick();
        Shadows.shadowOf(create).receiveResult(TestApp.nextStarted(create), 2000,
                new Intent().putExtra("adviceFrequencyBean", new AdviceFrequencyBean("QD", "每日一次")));
        create.findViewById(R.id.ll_advice_usage).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView usages = popup.getContentView().findViewById(R.id.lv_select_usage);
        assertTrue(TestApp.waitFor(() -> usages.getAdapter().getCount() > 0, 10));
        usages.performItemClick(null, 0, 0);
        create.findViewById(R.id.ll_advice_days).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
        create.findViewById(R.id.tv_add_advice).performClick();
        assertTrue(create.isFinishing());
        Shadows.shadowOf(advices).receiveResult(toCreate, Shadows.shadowOf(create).getResultCode(), Shadows.shadowOf(create).getResultIntent());
        advices.findViewById(R.id.tv_advice_size_confirm).performClick();
        assertEquals(600, Shadows.shadowOf(advices).getResultCode());
        List<AdviceBean> confirmed = (List<AdviceBean>) Shadows.shadowOf(advices).getResultIntent().getSerializableExtra("confirmAdvices");
        assertEquals("阿司匹林肠溶片", confirmed.get(0).getName());
        assertEquals("一周", confirmed.get(0).getDays());
        assertFalse(confirmed.get(0).getUsageDescription().isEmpty());
    }

    @Test
    public void adviceWithoutNameIsRefused() throws Exception {
        TestApp.start();
        CreateConsulationAdviceActivity create = Robolectric.buildActivity(CreateConsulationAdviceActivity.class).setup().get();
        create.findViewById(R.id.tv_add_advice).performClick();
        assertFalse(create.isFinishing());
    }

    /** The opinion being written is kept as the consultation's draft when the screen closes. */
    @Test
    public void opinionDraftIsKept() throws Exception {
        TestApp.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteOpinionActivity.class).putExtra("consultationId", "C1001");
        ActivityController<WriteOpinionActivity> first = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup();
        ((EditText) first.get().findViewById(R.id.edit_opinion)).setText("建议冠脉造影");
        first.pause().stop().destroy();
        WriteOpinionActivity again = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup().get();
        assertEquals("建议冠脉造影", ((EditText) again.findViewById(R.id.edit_opinion)).getText().toString());
    }

    /** A record forwarded to me is answered; the answer goes to the server and back to the record screen. */
    @Test
    public void forwardedRecordIsAnswered() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1002");
        record.setMedicalRedirectId("MR1001");
        record.setPatientName("孙强");
        AnswerRecordActivity answer = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AnswerRecordActivity.class)
                .putExtra("medicalRecordBean", record));
        ((EditText) answer.findViewById(R.id.et_record_answer)).setText("考虑胆囊炎，建议腹部超声");
        answer.findViewById(R.id.bt_answer_record).performClick();
        assertTrue(TestApp.waitFor(answer::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(answer).getResultCode());
    }
}
