package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.confirmprescription.ConfirmPrescriptionActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionJobTest {
    /** From the home tab, the orders card of an out-patient lists the recipes with their flags; a recipe opens its details. */
    @Test
    public void outPatientsPrescriptionsAreListedAndOpen() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        Activity list = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_ADVICE"));
        assertEquals("郑小红", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
        ExpandableListView recipes = list.findViewById(R.id.elv_prescription_list);
        assertTrue(TestApp.waitFor(() -> recipes.getCount() == 4, 10));   // one group of three recipes
        TestApp.seen(recipes, true);
        View plain = recipes.getChildAt(1 - recipes.getFirstVisiblePosition());   // the first recipe shows no flag
        TestApp.seen(plain, true);
        assertEquals("阿司匹林肠溶片", ((TextView) plain.findViewById(R.id.tv_title)).getText().toString());
        for (int flag : new int[] {R.id.tv_skin_test, R.id.tv_limit_flagv, R.id.tv_urgent_flag}) {
            assertFalse(plain.findViewById(flag).isShown());
        }

        TestApp.tapRow(recipes, 2);   // the group's second recipe, limited in use
        TestApp.seen(recipes.getChildAt(2 - recipes.getFirstVisiblePosition()).findViewById(R.id.tv_limit_flagv), true);
        Activity details = TestApp.open(TestApp.nextStarted(list));
        TestApp.seen(details.findViewById(R.id.tv_item_name), true);
        assertEquals("复方丹参滴丸", ((TextView) details.findViewById(R.id.tv_item_name)).getText().toString());
        TestApp.seen(details.findViewById(R.id.tv_limit_flagv), true);
    }

    @Test
    public void otherPrescriptionSearchesTheHospitalsDrugs() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        // opened directly: its only opener, the prescription list's more button, is hidden by the code
        Activity confirm = Robolectric.buildActivity(ConfirmPrescriptionActivity.class).setup().get();
        Activity search = DoctorOrderJobTest.click(confirm, R.id.ll_other_prescription);
        TestApp.type(search.findViewById(R.id.et_search_input), "丹参");
        RecyclerView results = search.findViewById(R.id.rv_prescription_type);
        assertTrue(TestApp.waitFor(() -> results.getAdapter().getItemCount() == 1, 5));
        View found = TestApp.row(results, 0);
        assertEquals("复方丹参滴丸", ((TextView) found).getText().toString());
        TestApp.tap(found);
        assertTrue(search.isFinishing());
        assertEquals("复方丹参滴丸", Shadows.shadowOf(search).getResultIntent().getStringExtra("searchResult"));
    }

    /** The group screen lists the chosen tab's folders and groups; a group opens under its name. */
    @Test
    public void groupsOfTheChosenTabAreListedAndOpen() throws Exception {
        DoctorOrderJobTest.focus("MZ3001", "S3001", "郑小红", "1");
        // opened directly: its only opener, the prescription list's more button, is hidden by the code
        Activity confirm = Robolectric.buildActivity(ConfirmPrescriptionActivity.class).setup().get();
        Activity groups = DoctorOrderJobTest.click(confirm, R.id.ll_select_group_prescription);
        TestApp.tap(groups.findViewById(R.id.tab_dep));
        View group = TestApp.row(groups.findViewById(R.id.rv_prescription_group), 5);   // the first group after five folders
        TestApp.seen(group, true);
        assertEquals("科室：组套0", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        TestApp.tap(group);
        Activity file = TestApp.open(TestApp.nextStarted(groups));
        TestApp.seen(file.findViewById(R.id.tv_title), true);
        assertEquals("科室：组套0", ((TextView) file.findViewById(R.id.tv_title)).getText().toString());
    }
}
