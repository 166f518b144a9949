package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ReferralDialog;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    /** My consultation is turned into a referral to another doctor with an ICD-10 code; the referral opens its chat. */
    @Test
    public void consultationBecomesReferral() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.focusPatient();
        NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        Consultation[] created = new Consultation[1];
        ConsultationManager.getInstance().createConsultationForOrg(hospital, c -> created[0] = c);
        assertTrue(TestApp.waitFor(() -> created[0] != null, 10));
        PatientConsultationListActivity list = TestApp.open(new Intent(RuntimeEnvironment.getApplication(),
                PatientConsultationListActivity.class).putExtra("hospital", hospital).putExtra("patient", hospital.getFocusPatient()));
        while (TestApp.nextStarted(list) != null) ;
        list.startReferral(created[0]);
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(list)) != null, 10));
        ApplyReferralActivity apply = TestApp.open(next[0]);
        pickDoctor(apply);
        apply.findViewById(R.id.ll_referral_icd10).performClick();
        Shadows.shadowOf(apply).receiveResult(TestApp.nextStarted(apply), Activity.RESULT_OK, new Intent().putExtra("ICD10", "I21.0"));
        apply.findViewById(R.id.ll_pay_button).performClick();
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(apply)) != null, 15));
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        Consultation referral = (Consultation) next[0].getSerializableExtra("consultation");
        assertEquals("H001", referral.getReferralOrgCode());
        assertEquals("I21.0", referral.getTransCode());
    }

    /** The doctor picker of the referral screen gives back 李华 of 市第一人民医院. */
    private static void pickDoctor(ApplyReferralActivity apply) {
        apply.findViewById(R.id.ll_choice_doctor).performClick();
        ConsultationMember doctor = new ConsultationMember();
        doctor.setUserId("10002");
        doctor.setName("李华");
        doctor.setOrgCode("H001");
        doctor.setOrgName("市第一人民医院");
        doctor.setDepartmentNo("0102");
        ArrayList<ConsultationMember> members = new ArrayList<>();
        members.add(doctor);
        Shadows.shadowOf(apply).receiveResult(TestApp.nextStarted(apply), 201, new Intent().putExtra("consultationMembers", members));
    }

    /** 转会诊 on the booking screen: the referral is stored with me as applicant, its doctor, hospital and the picked ICD-10 code, and its chat opens. */
    @Test
    public void bookingIsTurnedIntoReferral() throws Exception {
        ReservationConsultationActivity booking = BookConsultationJobTest.openBooking();
        while (TestApp.nextStarted(booking) != null) ;
        booking.findViewById(R.id.tv_basehead_right_text).performClick();
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(booking)) != null, 10));
        ApplyReferralActivity apply = TestApp.open(next[0]);
        pickDoctor(apply);
        apply.findViewById(R.id.ll_referral_icd10).performClick();
        Intent toIcd = TestApp.nextStarted(apply);
        SearchICD10Activity search = TestApp.open(toIcd);
        ((EditText) search.findViewById(R.id.et_search_icd10)).setText("心肌梗死");
        ListView found = search.findViewById(R.id.lv_search_list);
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        found.performItemClick(null, 0, 0);
        Shadows.shadowOf(apply).receiveResult(toIcd, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());
        apply.findViewById(R.id.ll_pay_button).performClick();
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(apply)) != null, 15));
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        Consultation referral = (Consultation) next[0].getSerializableExtra("consultation");
        assertEquals("10001", referral.getUserId());
        assertEquals("10002", referral.getMembers().get(0).getUserId());
        assertEquals("H001", referral.getReferralOrgCode());
        assertEquals("I21.9", referral.getTransCode());
    }

    @Test
    public void referralReasonIsRequired() throws Exception {
        TestApp.start();
        ReferralDialog dialog = Robolectric.buildActivity(ReferralDialog.class).setup().get();
        dialog.findViewById(R.id.tv_submit).performClick();
        assertFalse(dialog.isFinishing());
        ((EditText) dialog.findViewById(R.id.et_referral_message)).setText("床位已满，建议转上级医院");
        dialog.findViewById(R.id.tv_submit).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
        assertEquals("床位已满，建议转上级医院", Shadows.shadowOf(dialog).getResultIntent().getStringExtra("referralMessage"));
    }
}
