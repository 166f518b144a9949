package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationInvitationActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.fragment.medicalhistory.MedicalHistoryFragment;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookConsultationJobTest {

    /** The booking's member row → 会诊中心 → 普外科会诊中心's experts: the chosen expert 李华 is shown as the member. */
    @Test
    public void centreExpertBecomesMember() throws Exception {
        ReservationConsultationActivity booking = openBooking();
        pickFromCentre(booking, false);
        View picked = booking.findViewById(R.id.view_choice_doctor_finish);
        TestApp.seen(picked, true);
        ListView members = picked.findViewById(R.id.lv_members);
        assertEquals("李华", ((ConsultationMember) members.getAdapter().getItem(0)).getName());
    }

    /** The booking's member row → MDT专家团队: the hospital's MDT team opens the team's experts (all but me). */
    @Test
    public void mdtTeamListsItsExperts() throws Exception {
        ReservationConsultationActivity booking = openBooking();
        Activity select = DoctorOrderJobTest.click(booking, R.id.ll_choice_doctor);
        Activity teams = DoctorOrderJobTest.click(select, R.id.rl_mdt_expert_team);
        ListView teamList = teams.findViewById(R.id.lv_mdt_team);
        assertTrue(TestApp.waitFor(() -> teamList.getAdapter().getCount() == 1, 10));
        assertEquals("胸痛MDT团队", teamList.getAdapter().getItem(0));
        Activity experts = TestApp.open(DoctorOrderJobTest.pickStarting(teams, R.id.lv_mdt_team, 0));
        ExpandableListView expertList = experts.findViewById(R.id.elv_expert_list);
        assertTrue(TestApp.waitFor(() -> expertList.getExpandableListAdapter() != null, 10));
        int count = 0;
        for (int g = 0; g < expertList.getExpandableListAdapter().getGroupCount(); g++) count += expertList.getExpandableListAdapter().getChildrenCount(g);
        assertEquals(1, count);
    }

    /** A record consultation's invitation reaches the invited doctor with the applicant's name and joins its chat. */
    @Test
    public void invitationOpensConsultationChat() throws Exception {
        // a custom record saved from the home tab: its done screen sends it to consultation
        Activity done = CustomRecordJobTest.savedNewRecord(TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD))));
        while (TestApp.nextStarted(done) != null) ;
        TestApp.tap(done.findViewById(R.id.ll_send_consultation));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(done)) != null, 10));
        // the backend invites the member over IM; the member signs in and gets it
        SystemMessagesJobTest.send("ANNETBACKEND", "10002", SystemMessagesJobTest.custom("Consultation_Invitation." + next[0].getStringExtra("consultationId")));
        TestApp.login("13800000002", "Nurse@2024");
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(TestApp.waitFor(() -> (next[0] = app.getNextStartedActivity()) != null
                && ConsultationInvitationActivity.class.getName().equals(next[0].getComponent().getClassName()), 10));
        ConsultationInvitationActivity invited = TestApp.open(next[0]);
        assertEquals("张明" + invited.getString(R.string.invite_you_meeting), ((TextView) invited.findViewById(R.id.tv_invitation_text)).getText().toString());
        TestApp.tap(invited.findViewById(R.id.bt_watch_now));
        Intent chat = TestApp.nextStarted(invited);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** Logs in, picks the first in-patient and taps 发起会诊 on the home tab: the booking screen it opens. */
    static ReservationConsultationActivity openBooking() throws Exception {
        return startBooking().get();
    }

    /** As openBooking, with the booking screen's controller. */
    static ActivityController<ReservationConsultationActivity> startBooking() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        View launch = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MedicalHistoryFragment) launch = fragment.getView().findViewById(R.id.tv_launched_consultation);
        }
        while (TestApp.nextStarted(main) != null) ;
        // the tap is refused until the patient's record has come
        for (int i = 0; i < 40 && Shadows.shadowOf(main).peekNextStartedActivity() == null; i++) {
            TestApp.tap(launch);
            TestApp.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 1);
        }
        ActivityController<ReservationConsultationActivity> booking = Robolectric.buildActivity(ReservationConsultationActivity.class, TestApp.nextStarted(main)).setup();
        while (TestApp.nextStarted(booking.get()) != null) ;
        return booking;
    }

    /**
     * From a booking or referral screen's member row: 会诊中心 → 普外科会诊中心 → 由会诊中心分配, or its expert 李华;
     * the pick goes back through each screen to the one that asked.
     */
    static void pickFromCentre(Activity screen, boolean centreAssigns) throws Exception {
        Intent toSelect = DoctorOrderJobTest.startedBy(screen, R.id.ll_choice_doctor);
        Activity select = TestApp.open(toSelect);
        Intent toCentres = DoctorOrderJobTest.startedBy(select, R.id.rl_consultation_center);
        Activity centres = TestApp.open(toCentres);
        ExpandableListView centreList = centres.findViewById(R.id.elv_consultation_center);
        assertTrue(TestApp.waitFor(() -> centreList.getCount() == 3, 10)); // the hospital and its two centres
        Intent toExperts = DoctorOrderJobTest.pickStarting(centres, R.id.elv_consultation_center, 2);
        Activity experts = TestApp.open(toExperts);
        ExpandableListView expertList = experts.findViewById(R.id.elv_expert_list);
        assertTrue(TestApp.waitFor(() -> expertList.getCount() == 2, 10)); // a letter and 李华
        if (centreAssigns) {
            TestApp.tap(experts.findViewById(R.id.ll_org_center_select_item));
        } else {
            expertList.setSelection(1);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            TestApp.tap(expertList.getChildAt(1 - expertList.getFirstVisiblePosition()).findViewById(R.id.ll_org_friend_item));
        }
        TestApp.tap(experts.findViewById(R.id.tv_basehead_right_text));
        DoctorOrderJobTest.returnResult(centres, toExperts, experts);
        DoctorOrderJobTest.returnResult(select, toCentres, centres);
        DoctorOrderJobTest.returnResult(screen, toSelect, select);
    }

    /** A booking left after 由会诊中心分配 was picked: the next booking, sent without a member, asks for one. */
    @Test
    public void nextBookingAsksForAMemberAfterACentrePick() throws Exception {
        ReservationConsultationActivity left = openBooking();
        pickFromCentre(left, true);
        ReservationConsultationActivity booking = TestApp.open(new Intent(left.getIntent()));
        while (TestApp.nextStarted(booking) != null) ;
        TestApp.tap(booking.findViewById(R.id.ll_pay_button));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(booking.getString(R.string.please_select_consultation_doctor)), 5));
    }

    /** Booked from the home tab with a member for a chosen time: the server keeps both and the chat opens. */
    @Test
    public void bookedConsultationIsSavedAndOpensChat() throws Exception {
        ReservationConsultationActivity booking = openBooking();
        pickFromCentre(booking, false);
        TestApp.tap(booking.findViewById(R.id.ll_appointment));
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePicker date = picker.findViewById(R.id.date_picker);
        TestApp.seen(date, true);
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        TestApp.tap(picker.findViewById(R.id.tv_appointment_define));
        TextView chosen = booking.findViewById(R.id.tv_consulation_appointment_time);
        TestApp.seen(chosen, true);
        TestApp.tap(booking.findViewById(R.id.ll_pay_button));
        Intent[] chat = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (chat[0] = TestApp.nextStarted(booking)) != null, 15));
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        Consultation saved = (Consultation) chat[0].getSerializableExtra("consultation");
        assertEquals("10002", saved.getMembers().get(0).getUserId());
        assertEquals(chosen.getText().toString(), saved.getAppointmentTime());
    }
}
