package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.activity.patientlistnew.PatientListNewActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientListJobTest {

    /** Picks the hospital, then a department, and the department's in-patients are listed; tapping one makes it the focus patient. */
    @Test
    public void departmentListShowsItsPatients() throws Exception {
        PatientBean focus = focusFirstPatient(TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD))));
        assertEquals("0101", focus.getDeptNo());
        assertEquals(focus.getPatientNo(), DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** Following a patient in the department's list lists it under the followed-patients entry of the department list, also after a switch to another hospital was cancelled. */
    @Test
    public void followedPatientIsListed() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean focus = focusFirstPatient(main);
        TestApp.tap(main.findViewById(R.id.goto_patient_list));
        PatientListActivity screen = TestApp.open(TestApp.nextStarted(main));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 3, 15));
        TestApp.tap(TestApp.row(list, 0).findViewById(R.id.iv_patient_list_attention));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("关注患者成功"), 15));
        TestApp.tap(screen.findViewById(R.id.ll_select_more_hospital));   // another hospital tapped, its switch cancelled
        ListView hospitals = popupList(R.id.lv_hospital_list);
        tapHospital(hospitals, "455861990-H");
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_cancel));
        TestApp.tap(hospitals.getRootView().findViewById(R.id.iv_hospital_back));
        TestApp.tap(screen.findViewById(R.id.ll_select_more_department));
        ListView depts = popupList(R.id.lv_dept_popup_list);
        assertTrue(((TextView) depts.getRootView().findViewById(R.id.tv_hospital_title)).getText().toString().startsWith("市第一人民医院"));
        assertEquals("GZBR", ((PatientDepartmentBean) depts.getAdapter().getItem(2)).getDepCode());
        TestApp.tapRow(depts, 2);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 2, 15));   // the followed patient and the list's footer
        assertEquals(focus.getPatientName(), ((TextView) TestApp.row(list, 0).findViewById(R.id.tv_patient_name)).getText().toString());
    }

    /** Picking a patient in the list the home tab opens closes the list but not the main screen, which shows the patient. */
    @Test
    public void pickedPatientShowsOnMainScreen() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        TestApp.tap(main.findViewById(R.id.ll_homepage_no_patient));
        PatientListActivity list = TestApp.open(TestApp.nextStarted(main));
        PatientBean picked = pickFirstPatient(list, "H001");
        assertTrue(list.isFinishing());
        assertFalse(main.isFinishing());
        TextView name = main.findViewById(R.id.tv_patient_name);
        assertTrue(TestApp.waitFor(() -> picked.getPatientName().contentEquals(name.getText()), 15));
    }

    /** A hospital chosen but no patient picked: the list opens again, and its department button lists that hospital's patients. */
    @Test
    public void listReopensAfterHospitalOnly() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        TestApp.tap(main.findViewById(R.id.ll_homepage_no_patient));
        PatientListActivity first = TestApp.open(TestApp.nextStarted(main));
        TestApp.tapRow(popupList(R.id.lv_hospital_list), 0);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        TestApp.tap(popupList(R.id.lv_dept_popup_list).getRootView().findViewById(R.id.iv_department_back));
        TestApp.tap(first.findViewById(R.id.iv_patient_list_back));
        assertTrue(first.isFinishing());

        View open = main.findViewById(R.id.ll_homepage_no_patient);
        TestApp.tap(open.isShown() ? open : main.findViewById(R.id.goto_patient_list));
        PatientListActivity again = TestApp.open(TestApp.nextStarted(main));
        TestApp.waitFor(() -> false, 1);
        TestApp.tap(again.findViewById(R.id.ll_select_more_department));
        TestApp.tapRow(popupList(R.id.lv_dept_popup_list), 0);
        RecyclerView list = again.findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 3, 15));
    }

    /** A switch to a hospital whose disclaimer the account hasn't read shows it unticked with 同意 off, also after a tick and 取消; one tick turns 同意 on, which switches. */
    @Test
    public void disclaimerIsTickedToSwitch() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        TestApp.tap(main.findViewById(R.id.ll_homepage_no_patient));
        TestApp.open(TestApp.nextStarted(main));
        ListView hospitals = popupList(R.id.lv_hospital_list);
        tapHospital(hospitals, "455861990-H");
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        View cancelled = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestApp.tap(cancelled.findViewById(R.id.iv_read_disclaimer));
        TestApp.tap(cancelled.findViewById(R.id.tv_cancel_disclaimer));
        tapHospital(hospitals, "455861990-H");
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        View disclaimer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView agree = disclaimer.findViewById(R.id.tv_ok_disclaimer);
        assertFalse(agree.isEnabled());
        TestApp.tap(disclaimer.findViewById(R.id.iv_read_disclaimer));
        assertTrue(agree.isEnabled());
        TestApp.tap(agree);
        assertEquals("0101", ((PatientDepartmentBean) popupList(R.id.lv_dept_popup_list).getAdapter().getItem(0)).getDepCode());
    }

    /** Taps the row of the hospital with this code in a hospital list. */
    private static void tapHospital(ListView hospitals, String orgCode) {
        int row = 0;
        while (!orgCode.equals(((NewHospitalBean) hospitals.getAdapter().getItem(row)).getOrgCode())) row++;
        TestApp.tapRow(hospitals, row);
    }

    /** The chat's record picker lists the hospital's discharged and out-patients on their tabs; an out-patient's row picks that patient. */
    @Test
    public void outpatientAndDischargedTabs() throws Exception {
        PatientListNewActivity screen = openRecordPicker();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tl_search_tab)).getChildAt(0);
        ViewPager pages = screen.findViewById(R.id.vp_patient_list);
        TestApp.tap(tabs.getChildAt(2));
        assertEquals("冯大明", firstRowName(((FragmentPagerAdapter) pages.getAdapter()).getItem(2).getView().findViewById(R.id.recycler_view)));
        TestApp.tap(tabs.getChildAt(1));
        RecyclerView outpatients = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        assertEquals("郑小红", firstRowName(outpatients));
        TestApp.tap(TestApp.row(outpatients, 0));
        assertEquals("MZ3001", ((PatientBean) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("selectPatient")).getPatientNo());
    }

    /** Unfollowing a patient in the chat's record picker toasts that he was unfollowed, not that he was added to the followed patients (the app's one toast shows the last text given). */
    @Test
    public void unfollowSaysNotAdded() throws Exception {
        PatientListNewActivity screen = openRecordPicker();
        ViewPager pages = screen.findViewById(R.id.vp_patient_list);
        RecyclerView list = ((FragmentPagerAdapter) pages.getAdapter()).getItem(0).getView().findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 1, 15));
        TestApp.tap(TestApp.row(list, 0).findViewById(R.id.iv_patient_list_attention));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("已添加到本院我关注的病人"), 15));
        TestApp.tap(TestApp.row(list, 0).findViewById(R.id.iv_patient_list_attention));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("已取消关注"), 15));
    }

    /** Opens the chat's record picker from a Messages row, with a patient focused. */
    private static PatientListNewActivity openRecordPicker() throws Exception {
        ChatActivity chat = ChatJobTest.chatFromMessagesRow();
        TestApp.focusPatient();
        TestApp.tap(chat.findViewById(R.id.iv_chat_more));
        TestApp.tap(chat.findViewById(R.id.tv_chat_more_record));
        return TestApp.open(TestApp.nextStarted(chat));
    }

    private static String firstRowName(RecyclerView list) throws InterruptedException {
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() == 1, 15));
        View row = TestApp.row(list, 0);
        TestApp.seen(row, true);
        return ((TextView) row.findViewById(R.id.tv_patient_list_name)).getText().toString();
    }

    /** From the home tab: the patient list, hospital H001, its first department, the first patient; returns the focus patient. */
    public static PatientBean focusFirstPatient(MainActivity main) throws Exception {
        return focusFirstPatient(main, "H001");
    }

    /** As above at the hospital with this code, its disclaimer agreed to when it shows. */
    public static PatientBean focusFirstPatient(MainActivity main, String orgCode) throws Exception {
        View open = main.findViewById(R.id.ll_homepage_no_patient);
        TestApp.tap(open.isShown() ? open : main.findViewById(R.id.goto_patient_list));
        return pickFirstPatient(TestApp.open(TestApp.nextStarted(main)), orgCode);
    }

    private static PatientBean pickFirstPatient(PatientListActivity screen, String orgCode) throws Exception {
        switchHospital(orgCode);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 3, 15));
        TestApp.tap(TestApp.row(list, 0));
        return DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient();
    }

    /** In the shown hospital list: the hospital with this code, confirmed, its disclaimer agreed to when it shows, its first department. */
    static void switchHospital(String orgCode) throws Exception {
        tapHospital(popupList(R.id.lv_hospital_list), orgCode);
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm));
        View disclaimer = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (disclaimer.findViewById(R.id.iv_read_disclaimer) != null) {
            TestApp.tap(disclaimer.findViewById(R.id.iv_read_disclaimer));
            TestApp.tap(disclaimer.findViewById(R.id.tv_ok_disclaimer));
        }
        TestApp.tapRow(popupList(R.id.lv_dept_popup_list), 0);
    }

    private static ListView popupList(int id) throws InterruptedException {
        ListView[] list = new ListView[1];
        TestApp.waitFor(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            list[0] = popup == null ? null : popup.getContentView().findViewById(id);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        }, 15);
        return list[0];
    }
}
