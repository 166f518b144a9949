package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    /**
     * 由会诊中心分配 picked on the booking, then 转会诊 with 李华 picked: the referral is stored with me as applicant,
     * her as its member, her hospital and the picked ICD-10 code, and its chat opens.
     */
    @Test
    public void bookingIsTurnedIntoReferral() throws Exception {
        ApplyReferralActivity apply = referralFrom(BookConsultationJobTest.openBooking()).get();
        BookConsultationJobTest.pickFromCentre(apply, false);
        pickIcd10(apply);
        Consultation referral = (Consultation) submitted(apply).getSerializableExtra("consultation");
        assertEquals("10001", referral.getUserId());
        assertEquals("10002", referral.getMembers().get(0).getUserId());
        assertEquals("H001", referral.getReferralOrgCode());
        assertEquals("市第一人民医院", referral.getReferralOrgName());
        assertEquals("I21.9", referral.getTransCode());
    }

    /**
     * A referral left after 由会诊中心分配 was picked, then a new one submitted with its ICD-10 code but no hospital
     * picked: it asks for the hospital.
     */
    @Test
    public void newReferralAsksForHospitalAfterCentreWasPickedOnAnother() throws Exception {
        ReservationConsultationActivity booking = BookConsultationJobTest.openBooking();
        ApplyReferralActivity left = referralFrom(booking).get();
        BookConsultationJobTest.pickFromCentre(left, true);
        TestApp.tap(left.findViewById(R.id.iv_basehead_back));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        assertTrue(TestApp.waitFor(left::isFinishing, 10));
        ApplyReferralActivity apply = referralFrom(TestApp.open(booking.getIntent())).get(); // the same 发起会诊 again
        pickIcd10(apply);
        TestApp.tap(apply.findViewById(R.id.ll_pay_button));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("请选择转诊医院"), 5));
        assertFalse(apply.isFinishing());
    }

    /** 转诊诊断: searches 心肌梗死 and picks its one row. */
    private static void pickIcd10(ApplyReferralActivity apply) throws Exception {
        Intent toIcd = DoctorOrderJobTest.startedBy(apply, R.id.ll_referral_icd10);
        Activity search = TestApp.open(toIcd);
        TestApp.type(search.findViewById(R.id.et_search_icd10), "心肌梗死");
        ListView found = search.findViewById(R.id.lv_search_list);
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        TestApp.tapRow(found, 0);
        DoctorOrderJobTest.returnResult(apply, toIcd, search);
    }

    /** 由会诊中心分配 picked on the booking, then 转会诊: the referral screen it opens. */
    private static ActivityController<ApplyReferralActivity> referralFrom(ReservationConsultationActivity booking) throws Exception {
        while (TestApp.nextStarted(booking) != null) ;
        BookConsultationJobTest.pickFromCentre(booking, true);
        TestApp.tap(booking.findViewById(R.id.tv_basehead_right_text));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(booking)) != null, 10));
        return Robolectric.buildActivity(ApplyReferralActivity.class, next[0]).setup();
    }

    /** 提交 once its attachments have uploaded: the chat it opens. */
    private static Intent submitted(ApplyReferralActivity apply) throws Exception {
        assertTrue(TestApp.waitFor(() -> { // while the attachments upload, submit asks to wait
            ShadowToast.reset();
            TestApp.tap(apply.findViewById(R.id.ll_pay_button));
            return !TestApp.toasted("请等待附件上传完成");
        }, 10));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(apply)) != null, 15));
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** A photo picked on a referral that was submitted: another referral, turned, shows none. */
    @Test
    public void rotatedReferralShowsNoImagesOfAnEarlierOne() throws Exception {
        ReservationConsultationActivity booking = BookConsultationJobTest.openBooking();
        ActivityController<ApplyReferralActivity> sent = referralFrom(booking);
        ApplyReferralActivity apply = sent.get();
        BookConsultationJobTest.pickFromCentre(apply, false);
        pickIcd10(apply);
        CustomRecordJobTest.pickPhoto(apply, apply.findViewById(R.id.ll_add_record_image), "referral.png");
        submitted(apply);
        sent.pause().stop().destroy();
        ActivityController<ApplyReferralActivity> other = referralFrom(TestApp.open(booking.getIntent())).recreate();
        assertEquals(0, ((GridView) other.get().findViewById(R.id.gv_record_image)).getAdapter().getCount());
    }

    /** A photo picked on a booking turned into a referral: the referral, turned, shows none. */
    @Test
    public void rotatedReferralShowsNoImagesOfItsBooking() throws Exception {
        ActivityController<ReservationConsultationActivity> left = BookConsultationJobTest.startBooking();
        ReservationConsultationActivity booking = left.get();
        CustomRecordJobTest.pickPhoto(booking, booking.findViewById(R.id.ll_add_record_image), "booking.png");
        ActivityController<ApplyReferralActivity> referral = referralFrom(booking);
        assertTrue(booking.isFinishing());
        left.pause().stop().destroy();
        assertEquals(0, ((GridView) referral.recreate().get().findViewById(R.id.gv_record_image)).getAdapter().getCount());
    }

    /** The chat's 转诊 asks for a reason before it hands one back. */
    @Test
    public void referralReasonIsRequired() throws Exception {
        ChatActivity chat = ChatJobTest.chatFromMessagesRow();
        TestApp.tap(chat.findViewById(R.id.iv_chat_more));
        Activity dialog = DoctorOrderJobTest.click(chat, R.id.tv_chat_more_referral);
        TestApp.tap(dialog.findViewById(R.id.tv_submit));
        assertFalse(dialog.isFinishing());
        TestApp.type(dialog.findViewById(R.id.et_referral_message), "床位已满，建议转上级医院");
        TestApp.tap(dialog.findViewById(R.id.tv_submit));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
        assertEquals("床位已满，建议转上级医院", Shadows.shadowOf(dialog).getResultIntent().getStringExtra("referralMessage"));
    }
}
