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
import com.elviro.annetconsultation.activity.applysurgery.ApplySurgeryActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Activity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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

    /** From the home tab: the check items lay out, and 保存 sends them with the searched aim as the patient's check orders. */
    @Test
    public void checkApplicationTakesTheSearchedAim() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean patient = PatientListJobTest.focusFirstPatient(main);
        Activity apply = TestApp.open(PatientRecordJobTest.openSection(main, "CHECK_APPLICATION "));
        assertEquals(patient.getPatientName(), ((TextView) apply.findViewById(R.id.tv_content_name)).getText().toString());

        apply.findViewById(R.id.ll_checking_aim_02).performClick();
        Intent searchIntent = TestApp.nextStarted(apply);
        Activity search = TestApp.open(searchIntent);
        ((EditText) search.findViewById(R.id.et_search)).setText("排除颅内病变");
        RecyclerView results = search.findViewById(R.id.rv_search);
        assertTrue(TestApp.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null, 5));
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        DoctorOrderJobTest.returnResult(apply, searchIntent, search);
        assertEquals("排除颅内病变", ((TextView) apply.findViewById(R.id.tv_checking_aim_02)).getText().toString());

        RecyclerView items = apply.findViewById(R.id.rv_inspection_items);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 1920);
        TextView firstItem = items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        apply.findViewById(R.id.btn_save).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("申请已提交"), 5));
        JsonArray saved = DoctorOrderJobTest.savedOrders(patient.getPatientNo());
        JsonObject order = saved.get(saved.size() - items.getAdapter().getItemCount()).getAsJsonObject();   // the first one sent
        assertEquals(firstItem.getText().toString(), order.get("drugName").getAsString());
        assertEquals("检查", order.get("drugType").getAsString());
        assertTrue(order.get("remarks").getAsString().contains("排除颅内病变"));
    }

    /** From the home tab: 提交 sends each surgery name as the patient's surgery order, with the chosen values. */
    @Test
    public void surgeryApplicationIsSent() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean patient = PatientListJobTest.focusFirstPatient(main);
        ApplySurgeryActivity apply = TestApp.open(PatientRecordJobTest.openSection(main, "OPERATION_APPLICATION"));
        apply.findViewById(R.id.ll_surgery_name).performClick();
        TestApp.waitFor(() -> false, 1);
        ((DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment")).getView()
                .findViewById(R.id.btn_commit).performClick();   // the two names the dialog offers
        apply.findViewById(R.id.ll_HBsAg).performClick();
        TestApp.waitFor(() -> false, 1);
        RecyclerView options = ((DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment"))
                .getView().findViewById(R.id.rv_list);
        assertTrue(TestApp.waitFor(() -> options.findViewHolderForAdapterPosition(1) != null, 5));
        options.findViewHolderForAdapterPosition(1).itemView.performClick();    // 阴性

        apply.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("申请已提交"), 5));
        JsonArray saved = DoctorOrderJobTest.savedOrders(patient.getPatientNo());
        assertEquals("手术名称1", saved.get(saved.size() - 2).getAsJsonObject().get("drugName").getAsString());
        JsonObject order = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("手术名称2", order.get("drugName").getAsString());
        assertEquals("手术", order.get("drugType").getAsString());
        assertTrue(order.get("remarks").getAsString(), order.get("remarks").getAsString().contains("HBsAg：阴性"));
    }
}
