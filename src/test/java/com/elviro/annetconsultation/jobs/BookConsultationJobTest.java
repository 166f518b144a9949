package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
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
import com.elviro.annetconsultation.activity.mdtexpert.MDTExpertActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.fragment.medicalhistory.MedicalHistoryFragment;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookConsultationJobTest {

    /** Member picker → consultation centre → the centre's experts: the chosen expert comes back as a member. */
    @Test
    public void centreExpertBecomesMember() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.focusPatient();
        Consultation consultation = new Consultation();
        consultation.setOrgCode("H001");
        SelectConsultationMemberActivity select = TestApp.open(new Intent(RuntimeEnvironment.getApplication(),
                SelectConsultationMemberActivity.class).putExtra("consultation", consultation));
        while (TestApp.nextStarted(select) != null) ;
        select.findViewById(R.id.rl_consultation_center).performClick();
        Intent toCentres = TestApp.nextStarted(select);
        ConsultationCenterListActivity centres = TestApp.open(toCentres);
        ExpandableListView centreList = centres.findViewById(R.id.elv_consultation_center);
        assertTrue(TestApp.waitFor(() -> centreList.getExpandableListAdapter().getGroupCount() == 1, 10));
        assertEquals(2, centreList.getExpandableListAdapter().getChildrenCount(0));
        centreList.performItemClick(null, 2, 0);
        Intent toExperts = TestApp.nextStarted(centres);
        ConsultationCenterExpertListActivity experts = TestApp.open(toExperts);
        ExpandableListView expertList = experts.findViewById(R.id.elv_expert_list);
        assertTrue(TestApp.waitFor(() -> expertList.getExpandableListAdapter() != null, 10));
        expertList.getExpandableListAdapter().getChildView(0, 0, true, null, expertList)
                .findViewById(R.id.ll_org_friend_item).performClick();
        experts.findViewById(R.id.tv_basehead_right_text).performClick();
        ShadowActivity expertsShadow = Shadows.shadowOf(experts);
        Shadows.shadowOf(centres).receiveResult(toExperts, expertsShadow.getResultCode(), expertsShadow.getResultIntent());
        ShadowActivity centresShadow = Shadows.shadowOf(centres);
        Shadows.shadowOf(select).receiveResult(toCentres, centresShadow.getResultCode(), centresShadow.getResultIntent());
        assertEquals(201, Shadows.shadowOf(select).getResultCode());
        ArrayList<ConsultationMember> members = (ArrayList<ConsultationMember>) Shadows.shadowOf(select)
                .getResultIntent().getSerializableExtra("consultationMembers");
        assertEquals("李华", members.get(0).getName());
    }

    /** The hospital's MDT team is listed and opens the team's experts (all but me). */
    @Test
    public void mdtTeamListsItsExperts() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        Consultation consultation = new Consultation();
        consultation.setOrgCode("H001");
        MDTExpertActivity teams = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), MDTExpertActivity.class)
                .putExtra("consultation", consultation).putExtra("needSelect", true));
        ListView teamList = teams.findViewById(R.id.lv_mdt_team);
        assertTrue(TestApp.waitFor(() -> teamList.getAdapter().getCount() == 1, 10));
        assertEquals("胸痛MDT团队", teamList.getAdapter().getItem(0));
        while (TestApp.nextStarted(teams) != null) ;
        teamList.performItemClick(null, 0, 0);
        ConsultationCenterExpertListActivity experts = TestApp.open(TestApp.nextStarted(teams));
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
        done.findViewById(R.id.ll_send_consultation).performClick();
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
        invited.findViewById(R.id.bt_watch_now).performClick();
        Intent chat = TestApp.nextStarted(invited);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    /** Logs in, picks the first in-patient and taps 发起会诊 on the home tab: the booking screen it opens. */
    static ReservationConsultationActivity openBooking() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        View launch = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MedicalHistoryFragment) launch = fragment.getView().findViewById(R.id.tv_launched_consultation);
        }
        while (TestApp.nextStarted(main) != null) ;
        // the tap is refused until the patient's record has come
        for (int i = 0; i < 40 && Shadows.shadowOf(main).peekNextStartedActivity() == null; i++) {
            launch.performClick();
            TestApp.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null, 1);
        }
        return TestApp.open(TestApp.nextStarted(main));
    }

    /** Booked from the home tab with a member for a chosen time: the server keeps both and the chat opens. */
    @Test
    public void bookedConsultationIsSavedAndOpensChat() throws Exception {
        ReservationConsultationActivity booking = openBooking();
        while (TestApp.nextStarted(booking) != null) ;
        booking.findViewById(R.id.ll_choice_doctor).performClick();
        Intent toMembers = TestApp.nextStarted(booking);
        ConsultationMember member = new ConsultationMember();
        member.setUserId("10002");
        member.setName("李华");
        member.setOrgCode("H001");
        ArrayList<ConsultationMember> members = new ArrayList<>();
        members.add(member);
        Shadows.shadowOf(booking).receiveResult(toMembers, 201, new Intent().putExtra("consultationMembers", members)
                .putExtra("IgnoreController", true));
        booking.findViewById(R.id.ll_appointment).performClick();
        View picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.tv_appointment_define).performClick();
        String chosen = ((TextView) booking.findViewById(R.id.tv_consulation_appointment_time)).getText().toString();
        booking.findViewById(R.id.ll_pay_button).performClick();
        Intent[] chat = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (chat[0] = TestApp.nextStarted(booking)) != null, 15));
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        Consultation saved = (Consultation) chat[0].getSerializableExtra("consultation");
        assertEquals("10002", saved.getMembers().get(0).getUserId());
        assertEquals(chosen, saved.getAppointmentTime());
    }
}
