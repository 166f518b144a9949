/*
 * Walks three answering flows with Robolectric. The first chains activities by hand:
 * DoctorOrderJobTest.startedBy captures the intent a control starts, TestApp.open launches it, and
 * returnResult hands the child's result back to its caller. In this way advice creation, the
 * frequency choice and an edit that is left without saving each report back in order before the
 * confirmed list is read from the result intent. The second runs the opinion screen through its
 * closing callbacks and builds it again with the same intent to find the draft. The third submits
 * an answer and waits for the screen to finish with RESULT_OK.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AnswerRecordActivity;
import com.elviro.annetconsultation.activity.consultationadvice.ConsultationAdviceActivity;
import com.elviro.annetconsultation.activity.writeopinion.WriteOpinionActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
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

    /** Advice list → new advice (name, dosage, frequency, usage from the server, days) → confirmed list goes back, also after the advice was opened for editing and left; a nameless one is refused. */
    @Test
    public void composedAdviceIsReturned() throws Exception {
        TestApp.start();
        ConsultationAdviceActivity advices = Robolectric.buildActivity(ConsultationAdviceActivity.class).setup().get();
        Intent toCreate = DoctorOrderJobTest.startedBy(advices, R.id.btn_add_advice);
        Activity create = TestApp.open(toCreate);
        // Tapping add before any field is filled must leave the screen open, because an advice
        // without a name is refused.
        TestApp.tap(create.findViewById(R.id.tv_add_advice));
        assertFalse(create.isFinishing());
        TestApp.type(create.findViewById(R.id.et_advice_name), "阿司匹林肠溶片");
        TestApp.type(create.findViewById(R.id.et_advice_per_dosage), "100mg");
        Intent toFrequency = DoctorOrderJobTest.startedBy(create, R.id.ll_advice_frequency);
        Activity frequencies = TestApp.open(toFrequency);
        ListView frequencyList = frequencies.findViewById(R.id.lv_advice_frequency_select);
        // The frequency list fills after the screen opens, so a row is tapped only once the
        // adapter has entries.
        assertTrue(TestApp.waitFor(() -> frequencyList.getAdapter().getCount() > 0, 10));
        TestApp.tapRow(frequencyList, 0);
        // Hands the chosen frequency back to the create screen, as the platform would when the
        // frequency screen finishes.
        DoctorOrderJobTest.returnResult(create, toFrequency, frequencies);
        TestApp.tap(create.findViewById(R.id.ll_advice_usage));
        // The usage choices appear in a popup, which is found through the application shadow's
        // latest popup window and not among the activity's views.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView usages = popup.getContentView().findViewById(R.id.lv_select_usage);
        assertTrue(TestApp.waitFor(() -> usages.getAdapter().getCount() > 0, 10));
        TestApp.tapRow(usages, 0);
        TestApp.tap(create.findViewById(R.id.ll_advice_days));
        // Row 6 of the days dialog is the choice that getDays later returns as "一周".
        TestApp.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 6);
        TestApp.tap(create.findViewById(R.id.tv_add_advice));
        DoctorOrderJobTest.returnResult(advices, toCreate, create);
        View row = TestApp.row(advices.findViewById(R.id.recycler_view), 0);   // opened for editing, then left without saving
        // A press and a release at the same point inside the row go through touch dispatch, not
        // performClick, to open the advice for editing.
        TestApp.touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        TestApp.touch(row, MotionEvent.ACTION_UP, 10, 10);
        // The one-slot array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] toEdit = new Intent[1];
        // Polls until the advice screen has started its next activity, which the tap on the row
        // leads to.
        assertTrue(TestApp.waitFor(() -> (toEdit[0] = TestApp.nextStarted(advices)) != null, 5));
        Activity edit = TestApp.open(toEdit[0]);
        TestApp.tap(edit.findViewById(R.id.iv_advice_quit));
        DoctorOrderJobTest.returnResult(advices, toEdit[0], edit);
        TestApp.tap(advices.findViewById(R.id.tv_advice_size_confirm));
        // Confirming must set result code 600 and put the list under "confirmAdvices" in the
        // result intent.
        assertEquals(600, Shadows.shadowOf(advices).getResultCode());
        List<AdviceBean> confirmed = (List<AdviceBean>) Shadows.shadowOf(advices).getResultIntent().getSerializableExtra("confirmAdvices");
        assertEquals("阿司匹林肠溶片", confirmed.get(0).getName());
        assertEquals("一周", confirmed.get(0).getDays());
        // The usage text comes from the server's list, so only that it is filled is checked, not
        // its wording.
        assertFalse(confirmed.get(0).getUsageDescription().isEmpty());
    }

    /**
     * The opinion being written is kept as the consultation's draft when the screen closes. Opened directly: only the record
     * screen's pencil opens it, and no control opens that screen with a consultation listing the user as a member.
     */
    @Test
    public void opinionDraftIsKept() throws Exception {
        TestApp.start();
        // The consultation id in the intent ties the draft to that consultation; the same intent
        // is reused for the second instance.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteOpinionActivity.class).putExtra("consultationId", "C1001");
        ActivityController<WriteOpinionActivity> first = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup();
        TestApp.tap(first.get().findViewById(R.id.ll_write_opinion_keyboard));
        TestApp.type(first.get().findViewById(R.id.edit_opinion), "建议冠脉造影");
        // Running pause, stop and destroy in order gives the screen each of its closing callbacks,
        // so the draft is written whichever of them saves it.
        first.pause().stop().destroy();
        // A new controller builds a separate instance, so the text can only come from the stored
        // draft and not from carried-over view state.
        WriteOpinionActivity again = Robolectric.buildActivity(WriteOpinionActivity.class, intent).setup().get();
        assertEquals("建议冠脉造影", ((EditText) again.findViewById(R.id.edit_opinion)).getText().toString());
    }

    /**
     * A record forwarded to me is answered; the answer goes to the server and back to the record screen. Opened directly:
     * the record screen hides its 回复 in the answer mode it opens forwarded records in.
     */
    @Test
    public void forwardedRecordIsAnswered() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        // The record is built by hand with a medical id, a redirect id and a patient name, and it
        // travels in the intent under "medicalRecordBean".
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalId("M1002");
        record.setMedicalRedirectId("MR1001");
        record.setPatientName("孙强");
        AnswerRecordActivity answer = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AnswerRecordActivity.class)
                .putExtra("medicalRecordBean", record));
        TestApp.type(answer.findViewById(R.id.et_record_answer), "考虑胆囊炎，建议腹部超声");
        TestApp.tap(answer.findViewById(R.id.bt_answer_record));
        // The screen finishing is taken as the sign that the answer was sent; the wait bounds how
        // long the request may take.
        assertTrue(TestApp.waitFor(answer::isFinishing, 10));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(answer).getResultCode());
    }
}
