package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.confirmprescription.ConfirmPrescriptionActivity;
import com.elviro.annetconsultation.activity.prescription.PrescriptionActivity;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionJobTest {
    @Test
    public void outPatientsPrescriptionsAreListedAndOpen() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        // the record screen loads the out-patient's orders (recipes) before it offers them
        assertEquals(0, CdsRequester.getInstance().getDoctorAdvice(1, "", 0).getCode());

        PrescriptionActivity list = Robolectric.buildActivity(PrescriptionActivity.class).setup().get();
        assertEquals("郑小红", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
        ExpandableListView recipes = list.findViewById(R.id.elv_prescription_list);
        assertEquals(1, recipes.getExpandableListAdapter().getGroupCount());
        assertEquals(2, recipes.getExpandableListAdapter().getChildrenCount(0));

        recipes.performItemClick(null, 2, 0);   // flat position 2: the group's second recipe
        Activity details = TestApp.open(TestApp.nextStarted(list));
        assertEquals("复方丹参滴丸", ((TextView) details.findViewById(R.id.tv_item_name)).getText().toString());
    }

    @Test
    public void otherPrescriptionSearchesTheHospitalsDrugs() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        // opened directly: its only opener, the prescription list's more button, is hidden by the code
        Activity confirm = Robolectric.buildActivity(ConfirmPrescriptionActivity.class).setup().get();
        Activity search = DoctorOrderJobTest.click(confirm, R.id.ll_other_prescription);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("丹参");
        RecyclerView results = search.findViewById(R.id.rv_prescription_type);
        assertTrue(TestApp.waitFor(() -> results.findViewHolderForAdapterPosition(0) != null, 5));
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("复方丹参滴丸", ((TextView) results.findViewHolderForAdapterPosition(0).itemView).getText().toString());
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        assertEquals("复方丹参滴丸", Shadows.shadowOf(search).getResultIntent().getStringExtra("searchResult"));
    }

    @Test
    public void groupOpensWithItsListAndCount() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        // opened directly: its only opener, the prescription list's more button, is hidden by the code
        Activity confirm = Robolectric.buildActivity(ConfirmPrescriptionActivity.class).setup().get();
        Activity groups = DoctorOrderJobTest.click(confirm, R.id.ll_select_group_prescription);
        RecyclerView list = groups.findViewById(R.id.rv_prescription_group);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(5).itemView.performClick();   // the first group after five folders
        Activity file = TestApp.open(TestApp.nextStarted(groups));
        assertEquals("个人：组套0", ((TextView) file.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView files = file.findViewById(R.id.rv_prescription);
        assertEquals(String.valueOf(files.getAdapter().getItemCount()), ((TextView) file.findViewById(R.id.tv_count)).getText().toString());
    }
}
