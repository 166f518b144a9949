/*
 * Robolectric tests of the patient and diagnosis search screens. Each test signs in and focuses
 * the first patient. It then reaches a search screen either through the app's controls or directly
 * with the extras that screen reads, types a query, waits for the expected result count and taps
 * the first result. The outcome is checked where the app stores it. For patient searches, that is
 * the focus patient saved on the selected hospital through DaoManager. For the diagnosis search,
 * it is the activity's result code and result intent.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.activity.SearchPatientActivity;
import com.elviro.annetconsultation.activity.applysurgery.ApplySurgeryActivity;
import com.elviro.annetconsultation.activity.simplesearch.SimpleSearchActivity;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PatientSearchJobTest {

    /** From the home tab: the patient list's 搜索患者 (hospital H001 uses the common search screen). */
    @Test
    public void searchInHospitalByName() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        TestApp.tap(main.findViewById(R.id.goto_patient_list));
        Activity list = TestApp.open(TestApp.nextStarted(main));
        TestApp.tap(list.findViewById(R.id.ll_search_patient));
        SearchPatientActivity search = TestApp.open(TestApp.nextStarted(list));
        TestApp.type(search.findViewById(R.id.et_search_input), "秀英");
        ListView results = search.findViewById(R.id.lv_search_hospital);
        // The adapter stays null until the first results arrive, hence the null check before
        // counting.
        assertTrue(TestApp.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1, 10));
        TestApp.tapRow(results, 0);
        // Tapping a result stores it as the selected hospital's focus patient, so the check reads
        // it back from the database rather than from the screen.
        assertEquals("ZY1002", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** The general search in its patient-list mode (no control opens that mode) finds an in-patient by name. */
    @Test
    public void generalSearchFindsPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // fromActivity set to PatientListActivity selects the patient-list mode, and hospitalInfo
        // hands over the selected hospital that the search runs in.
        SearchActivity search = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("fromActivity", "PatientListActivity")
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected()));
        TestApp.type(search.findViewById(R.id.et_search_hospital), "孙立");
        ListView results = search.findViewById(R.id.lv_search_hospital);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getCount() == 1, 10));
        TestApp.tapRow(results, 0);
        assertEquals("ZY1003", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** From the surgery application's 术前诊断 row: the diagnosis search lists the ICD-10 names that hold the typed text and hands the picked one back. */
    @Test
    public void simpleSearchReturnsDiagnosis() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // The surgery application is opened through its home card by the shared openSection
        // helper.
        ApplySurgeryActivity apply = TestApp.open(PatientRecordJobTest.openSection(main, "OPERATION_APPLICATION"));
        TestApp.tap(apply.findViewById(R.id.ll_preoperative_diagnosis));
        // A fixed pause, because the condition never holds, so that the dialog fragment is
        // attached before its view is read.
        TestApp.waitFor(() -> false, 1);
        // The dialog is found by its fragment tag, and its first row is the entry that starts the
        // diagnosis search.
        RecyclerView rows = ((DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment"))
                .getView().findViewById(R.id.rv_list);
        TestApp.tap(TestApp.row(rows, 0));
        SimpleSearchActivity search = TestApp.open(TestApp.nextStarted(apply));
        TestApp.type(search.findViewById(R.id.et_search), "高血压");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getItemCount() == 1, 15));
        TestApp.tap(TestApp.row(results, 0));
        // The search must finish with result code 1002 and carry the picked name under
        // searchResult.
        assertEquals(1002, Shadows.shadowOf(search).getResultCode());
        assertEquals("原发性高血压", Shadows.shadowOf(search).getResultIntent().getStringExtra("searchResult"));
    }

    /** The tabbed search screen opens only for one hospital code the stand-in has none of; opened directly. */
    @Test
    public void searchOutpatientTab() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // The fully qualified name is needed because a different class called
        // SearchPatientActivity is imported from another package.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity.class)
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected());
        Activity search = TestApp.open(intent);
        // The TabLayout's first child holds the tab views, so child 1 of it is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.tl_search_tab)).getChildAt(0);
        TestApp.tap(tabs.getChildAt(1));
        ViewPager pages = search.findViewById(R.id.vp_search_patient);
        View tab = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        TestApp.type(tab.findViewById(R.id.et_search_input), "郑小");
        // Typing alone does not search on this tab, and the search runs when this control is
        // tapped.
        TestApp.tap(tab.findViewById(R.id.tv_search_or_cancel));
        RecyclerView results = tab.findViewById(R.id.rv_search_patient);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getItemCount() == 1, 15));
        TestApp.tap(TestApp.row(results, 0));
        // The picked result becomes the focus patient, read back from the selected hospital.
        assertEquals("MZ3001", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }
}
