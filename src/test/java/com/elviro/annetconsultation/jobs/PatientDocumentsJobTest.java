/*
 * Opens patient document screens and checks what they list and show. The nurse screen is started
 * directly with hospital, patient and ward extras. The EMR, base-info and summary screens are
 * reached by logging in, making the first patient of hospital H001 the focus patient, and opening
 * a record section by its key. Screens that load asynchronously are polled until their adapters or
 * texts are filled.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.HoloMedicalSummaryActivity;
import com.elviro.annetconsultation.activity.NewEmrActivity;
import com.elviro.annetconsultation.activity.baseinfo.BaseInfoActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.activity.nurse.NurseActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatientDocumentsJobTest {

    /** The nurse documents of a patient are listed for the hospital; one opens in the web view with the patient's key. */
    @Test
    public void nurseDocumentOpens() throws Exception {
        TestApp.start();
        NurseActivity nurse = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), NurseActivity.class)
                .putExtra("orgCode", "SZLHRM").putExtra("patientSno", "S1001").putExtra("bqId", "0101"));
        ListView pages = nurse.findViewById(R.id.tv_web_list);
        assertEquals(3, pages.getAdapter().getCount());
        TestApp.tapRow(pages, 1);
        // The URL carries the patient and ward extras as brID=S1001 and bqID=0101.
        assertTrue(TestApp.nextStarted(nurse).getStringExtra("URL").contains("brID=S1001&bqID=0101"));
    }

    /** The focus patient's EMR documents are listed; one opens with its text. */
    @Test
    public void emrListAndText() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        // The section key picks which record screen openSection starts.
        ConsultationMedicalMainActivity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_EMR"));
        ListView emrs = record.findViewById(R.id.lv_emr_list);
        // The adapter may still be null before the EMR list arrives, so the check is made before
        // counting.
        assertTrue(TestApp.waitFor(() -> emrs.getAdapter() != null && emrs.getAdapter().getCount() > 0, 15));
        TestApp.tapRow(emrs, 0);
        NewEmrActivity emr = TestApp.open(TestApp.nextStarted(record));
        TextView text = emr.findViewById(R.id.tv_emr);
        assertTrue(TestApp.waitFor(() -> text.getText().toString().contains("内科一病区"), 15));
    }

    /** The focus patient's base information shows the patient and the count of lab reports. */
    @Test
    public void baseInfoOfFocusPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        // The returned bean is the focus patient the base-info screen has to show.
        PatientBean focus = PatientListJobTest.focusFirstPatient(main);
        BaseInfoActivity info = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_BASE_INFO"));
        TextView name = info.findViewById(R.id.tv_patient_name);
        assertTrue(TestApp.waitFor(() -> ("姓名：" + focus.getPatientName()).equals(name.getText().toString()), 15));
        TextView counts = info.findViewById(R.id.tv_lis_examine_counts);
        // The pattern requires a positive count with no leading zero. For example, "检验12次" matches
        // while "检验0次" does not.
        assertTrue(TestApp.waitFor(() -> counts.getText().toString().matches("检验[1-9]\\d*次"), 15));
    }

    /** The focus patient's summary shows the admission record's parts and the image conclusions. */
    @Test
    public void summaryOfFocusPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        HoloMedicalSummaryActivity summary = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_SUMMARY"));
        ViewPager pages = summary.findViewById(R.id.summary_viewpager);
        // Only the pager's adapter is waited for. The two lists are read right after and must
        // already be filled.
        assertTrue(TestApp.waitFor(() -> pages.getAdapter() != null, 30));
        ListView emr = summary.findViewById(R.id.lv_emr_in_hospital_list);
        ListView images = summary.findViewById(R.id.lv_image_conclusion_list);
        assertTrue(emr.getAdapter().getCount() > 0);
        // Exactly two image conclusions are expected.
        assertEquals(2, images.getAdapter().getCount()); // the chest CT and the heart ultrasound
    }
}
