package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.ConsultationInvitationActivity;
import com.elviro.annetconsultation.activity.mdtexpert.MDTExpertActivity;
import com.elviro.annetconsultation.activity.ReservationConsultationActivity;
import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.selectconsultationmember.SelectConsultationMemberActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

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

    /** An invited doctor sees who invites and joins the consultation's chat. */
    @Test
    public void invitationOpensConsultationChat() throws Exception {
        TestApp.start();
        Consultation consultation = new Consultation();
        consultation.setApplicant("李华");
        consultation.setSessionId("$consultation$C1001");
        ConsultationInvitationActivity invitation = TestApp.open(new Intent(RuntimeEnvironment.getApplication(),
                ConsultationInvitationActivity.class).putExtra("consultation", consultation));
        assertTrue(((TextView) invitation.findViewById(R.id.tv_invitation_text)).getText().toString().startsWith("李华"));
        while (TestApp.nextStarted(invitation) != null) ;
        invitation.findViewById(R.id.bt_watch_now).performClick();
        Intent chat = TestApp.nextStarted(invitation);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("$consultation$C1001", chat.getStringExtra("sessionId"));
    }

    /** A consultation created for the focus patient is booked with a member and opens its chat. */
    @Test
    public void bookedConsultationIsSavedAndOpensChat() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        TestApp.focusPatient();
        NewHospitalBean hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        Consultation[] created = new Consultation[1];
        ConsultationManager.getInstance().createConsultationForOrg(hospital, c -> created[0] = c);
        assertTrue(TestApp.waitFor(() -> created[0] != null, 10));
        created[0].setOrgCode("H001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReservationConsultationActivity.class)
                .putExtra("consultationId", created[0].getConsultationId()).putExtra("consultation", created[0])
                .putExtra("hospital", hospital).putExtra("patient", hospital.getFocusPatient());
        ReservationConsultationActivity booking = TestApp.open(intent);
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
        booking.findViewById(R.id.ll_pay_button).performClick();
        Intent[] chat = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (chat[0] = TestApp.nextStarted(booking)) != null, 15));
        assertEquals(ChatActivity.class.getName(), chat[0].getComponent().getClassName());
        Consultation saved = (Consultation) chat[0].getSerializableExtra("consultation");
        assertEquals("10002", saved.getMembers().get(0).getUserId());
    }
}
