package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.applycheck.ApplyCheckActivity;
import com.elviro.annetconsultation.activity.applysurgery.ApplySurgeryActivity;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplyJobTest {
    @Test
    public void icd10SearchReturnsThePickedDiagnosis() throws Exception {
        TestApp.start();
        SearchICD10Activity search = Robolectric.buildActivity(SearchICD10Activity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search_icd10)).setText("心绞");
        ListView results = search.findViewById(R.id.lv_search_list);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getCount() == 1, 10));
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("I20.0", Shadows.shadowOf(search).getResultIntent().getStringExtra("ICD10"));
    }

    @Test
    public void surgeryApplicationTakesADiagnosisFoundInIcd10() throws Exception {
        TestApp.start();
        ApplySurgeryActivity apply = Robolectric.buildActivity(ApplySurgeryActivity.class).setup().get();
        apply.findViewById(R.id.ll_preoperative_diagnosis).performClick();
        TestApp.waitFor(() -> false, 1);
        View dialog = ((DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment")).getView();
        RecyclerView rows = dialog.findViewById(R.id.rv_list);
        assertTrue(TestApp.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null, 5));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent searchIntent = TestApp.nextStarted(apply);
        Activity search = TestApp.open(searchIntent);
        ((EditText) search.findViewById(R.id.et_search)).setText("心绞");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(TestApp.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null, 10));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        DoctorOrderJobTest.returnResult(apply, searchIntent, search);
        dialog.findViewById(R.id.btn_commit).performClick();
        assertEquals("不稳定型心绞痛",
                ((TextView) apply.findViewById(R.id.tv_preoperative_diagnosis_item_1)).getText().toString());
    }

    @Test
    public void checkApplicationTakesTheSearchedAim() throws Exception {
        PatientBean patient = new PatientBean();
        patient.setPatientName("郑小红");
        JsonBeanParser.saveObjectToPrefs("patientBean", patient);
        ApplyCheckActivity apply = Robolectric.buildActivity(ApplyCheckActivity.class).setup().get();
        assertEquals("郑小红", ((TextView) apply.findViewById(R.id.tv_content_name)).getText().toString());

        apply.findViewById(R.id.ll_checking_aim_02).performClick();
        Intent searchIntent = TestApp.nextStarted(apply);
        Activity search = TestApp.open(searchIntent);
        ((EditText) search.findViewById(R.id.et_search)).setText("排除颅内病变");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(TestApp.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null, 5));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        DoctorOrderJobTest.returnResult(apply, searchIntent, search);
        assertEquals("排除颅内病变", ((TextView) apply.findViewById(R.id.tv_checking_aim_02)).getText().toString());
    }
}
