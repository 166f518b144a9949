package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.activity.SearchPatientActivity;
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

    /** Typing part of a name lists the hospital's matching in-patients; picking one makes it the focus patient. */
    @Test
    public void searchInHospitalByName() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPatientActivity.class)
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected());
        SearchPatientActivity search = TestApp.open(intent);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("秀英");
        ListView results = search.findViewById(R.id.lv_search_hospital);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals("ZY1002", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** The general search screen, opened for the patient list, finds an in-patient by name; picking it makes it the focus patient. */
    @Test
    public void generalSearchFindsPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        SearchActivity search = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("fromActivity", "PatientListActivity")
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected()));
        ((EditText) search.findViewById(R.id.et_search_hospital)).setText("孙立");
        ListView results = search.findViewById(R.id.lv_search_hospital);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals("ZY1003", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** The diagnosis search lists the ICD-10 names that hold the typed text and hands the picked one back. */
    @Test
    public void simpleSearchReturnsDiagnosis() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        SimpleSearchActivity search = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SimpleSearchActivity.class)
                .putExtra("searchType", 1002));
        ((EditText) search.findViewById(R.id.et_search)).setText("高血压");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getItemCount() == 1, 15));
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1002, Shadows.shadowOf(search).getResultCode());
        assertEquals("原发性高血压", Shadows.shadowOf(search).getResultIntent().getStringExtra("searchResult"));
    }

    /** On the tabbed search screen the out-patient tab finds an out-patient by name; picking it makes it the focus patient. */
    @Test
    public void searchOutpatientTab() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.elviro.annetconsultation.activity.searchpatient.SearchPatientActivity.class)
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected());
        Activity search = TestApp.open(intent);
        ViewPager pages = search.findViewById(R.id.vp_search_patient);
        View tab = ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView();
        ((EditText) tab.findViewById(R.id.et_search_input)).setText("郑小");
        tab.findViewById(R.id.tv_search_or_cancel).performClick();
        RecyclerView results = tab.findViewById(R.id.rv_search_patient);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getItemCount() == 1, 15));
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("MZ3001", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }
}
