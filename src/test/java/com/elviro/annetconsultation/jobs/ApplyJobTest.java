/*
 * Fills in check and surgery applications the way a user reaches them: login, open the main
 * screen, focus the first patient, and open a section of the patient record. From there the tests
 * drive search screens and dialog fragments. Search results are handed back through
 * DoctorOrderJobTest.returnResult, and the orders stored for the patient, read through
 * DoctorOrderJobTest.savedOrders, are matched against what the screens showed. touchCell, dialog
 * and pickFound are shared helpers. dialog returns a view only after a short fixed wait, so that
 * callers can tap controls on a dialog they have just opened.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.applysurgery.ApplySurgeryActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ApplyJobTest {
    /** From the home tab: the check items lay out with their booked times, and 保存 sends them with the searched aim as the patient's check orders. */
    @Test
    public void checkApplicationTakesTheSearchedAim() throws Exception {
        // The main screen is opened from the intent that the login screen started.
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean patient = PatientListJobTest.focusFirstPatient(main);
        Activity apply = TestApp.open(PatientRecordJobTest.openSection(main, "CHECK_APPLICATION "));
        // The apply screen's header must show the name of the focused patient.
        assertEquals(patient.getPatientName(), ((TextView) apply.findViewById(R.id.tv_content_name)).getText().toString());

        // startedBy captures the search screen's intent, which the aim field starts, so that its
        // result can be handed back below.
        Intent searchIntent = DoctorOrderJobTest.startedBy(apply, R.id.ll_checking_aim_02);
        Activity search = TestApp.open(searchIntent);
        pickFound(search, "排除颅内病变");
        DoctorOrderJobTest.returnResult(apply, searchIntent, search);
        TestApp.seen(apply.findViewById(R.id.tv_checking_aim_02), true);
        assertEquals("排除颅内病变", ((TextView) apply.findViewById(R.id.tv_checking_aim_02)).getText().toString());

        RecyclerView items = apply.findViewById(R.id.rv_inspection_items);
        TextView firstItem = TestApp.row(items, 0).findViewById(R.id.tv_title);
        TestApp.seen(firstItem, true);
        // The booked-time text is read before saving so that it can be compared with the stored
        // order's start time.
        TextView firstTime = TestApp.row(items, 0).findViewById(R.id.tv_appointment_time);
        TestApp.tap(apply.findViewById(R.id.btn_save));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("申请已提交"), 5));
        JsonArray saved = DoctorOrderJobTest.savedOrders(patient.getPatientNo());
        // The orders of one save are stored in item order, so the first sits item-count places
        // from the end; with 3 items and 10 stored orders, that is index 7.
        JsonObject order = saved.get(saved.size() - items.getAdapter().getItemCount()).getAsJsonObject();   // the first one sent
        assertEquals(firstItem.getText().toString(), order.get("drugName").getAsString());
        // The row shows "已预约: " followed by the same start time that the order carries.
        assertEquals("已预约: " + order.get("startTime").getAsString(), firstTime.getText().toString());
        assertEquals("检查", order.get("drugType").getAsString());
        // The searched aim reaches the server inside the order's remarks and not as a field of its
        // own.
        assertTrue(order.get("remarks").getAsString().contains("排除颅内病变"));
    }

    /** A check's date popup: the blank cell before a coming month's 1st picks no date, its 1st goes on to the times. */
    @Test
    public void blankCellBeforeTheFirstPicksNoDate() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Activity apply = TestApp.open(PatientRecordJobTest.openSection(main, "CHECK_APPLICATION "));
        RecyclerView items = apply.findViewById(R.id.rv_inspection_items);
        // Waits for the items to load before reading row 0.
        assertTrue(TestApp.waitFor(() -> items.getAdapter().getItemCount() > 0, 5));
        // Taps the title's parent, the row body, to open the date popup for that check.
        TestApp.tap((View) TestApp.row(items, 0).findViewById(R.id.tv_title).getParent());
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView months = popup.findViewById(R.id.rv_data);
        RecyclerView days = null;
        // The loop walks month rows forward from this start position and stops at the first month
        // whose first cell has empty day text. The check days == null makes the body run once
        // before any cell is read.
        for (int month = Integer.MAX_VALUE / 2 + 1; days == null || ((TextView) days.getChildAt(0).findViewById(R.id.tv_day)).length() > 0; month++) {
            days = TestApp.row(months, month).findViewById(R.id.rv_days);   // a coming month that starts after Sunday
        }
        // Touching the blank first cell must pick no date.
        touchCell(days, 0);
        TestApp.seen(popup.findViewById(R.id.date_date_picker), true);   // the days stay, no times open
        // With the time picker still hidden, no date was taken.
        assertTrue(!popup.findViewById(R.id.ll_time_picker).isShown());
        int blanks = 0;
        while (((TextView) days.getChildAt(blanks).findViewById(R.id.tv_day)).length() == 0) blanks++;
        touchCell(days, blanks);
        TestApp.seen(popup.findViewById(R.id.ll_time_picker), true);
        // A tip date ending in "-1" shows that the first day of that month was chosen.
        assertTrue(((TextView) popup.findViewById(R.id.tv_tip_date)).getText().toString().endsWith("-1"));
    }

    /** A finger taps the day grid on the cell shown at this index. */
    private static void touchCell(RecyclerView days, int index) {
        // Uses the child at this index as it is laid out, so the cell must already be on screen.
        View cell = days.getChildAt(index);
        // Child left and top are relative to the grid, so this is the cell's centre in the grid's
        // coordinates; a cell 100 wide at left 200 gives x 250.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // The touches are sent to the grid itself, so the grid's own touch handling decides which
        // day was hit.
        TestApp.touch(days, MotionEvent.ACTION_DOWN, x, y);
        TestApp.touch(days, MotionEvent.ACTION_UP, x, y);
    }

    /** From the home tab: a diagnosis found by search, two surgery names and HBsAg; 提交 sends each name as the patient's surgery order. */
    @Test
    public void surgeryApplicationIsSent() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientBean patient = PatientListJobTest.focusFirstPatient(main);
        ApplySurgeryActivity apply = TestApp.open(PatientRecordJobTest.openSection(main, "OPERATION_APPLICATION"));
        TestApp.tap(apply.findViewById(R.id.ll_preoperative_diagnosis));
        View diagnoses = dialog(apply, "SimpleEditListDialogFragment");
        RecyclerView rows = diagnoses.findViewById(R.id.rv_list);
        assertTrue(TestApp.waitFor(() -> rows.getAdapter().getItemCount() > 0, 5));
        TestApp.tap(TestApp.row(rows, 0));
        // Tapping the first diagnosis row starts a search screen, which is caught as the
        // activity's next started intent.
        Intent searchIntent = TestApp.nextStarted(apply);
        Activity search = TestApp.open(searchIntent);
        // The partial words "心绞" are searched; the first row found is the full diagnosis checked
        // below.
        pickFound(search, "心绞");
        DoctorOrderJobTest.returnResult(apply, searchIntent, search);
        // Commit closes the diagnosis list and writes its entry into the first diagnosis field.
        TestApp.tap(diagnoses.findViewById(R.id.btn_commit));
        TestApp.seen(apply.findViewById(R.id.tv_preoperative_diagnosis_item_1), true);
        assertEquals("不稳定型心绞痛", ((TextView) apply.findViewById(R.id.tv_preoperative_diagnosis_item_1)).getText().toString());

        TestApp.tap(apply.findViewById(R.id.ll_surgery_name));
        TestApp.tap(dialog(apply, "SimpleEditListDialogFragment").findViewById(R.id.iv_close));   // the list dialog's close shuts it
        // Looking up the tag returns null once the dialog has been dismissed and removed.
        assertTrue(TestApp.waitFor(() -> apply.getSupportFragmentManager().findFragmentByTag("SimpleEditListDialogFragment") == null, 5));
        TestApp.tap(apply.findViewById(R.id.ll_surgery_name));
        TestApp.tap(dialog(apply, "SimpleEditListDialogFragment").findViewById(R.id.btn_commit));   // the two names the dialog offers
        TestApp.tap(apply.findViewById(R.id.ll_HBsAg));
        // HBsAg uses a different dialog class, looked up under its own tag.
        RecyclerView options = dialog(apply, "StringSimpleListDialogFragment").findViewById(R.id.rv_list);
        // Waits for at least two options, because row 1 is tapped.
        assertTrue(TestApp.waitFor(() -> options.getAdapter().getItemCount() > 1, 5));
        TestApp.tap(TestApp.row(options, 1));    // 阴性

        TestApp.tap(apply.findViewById(R.id.btn_commit));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("申请已提交"), 5));
        JsonArray saved = DoctorOrderJobTest.savedOrders(patient.getPatientNo());
        // Two surgery names give two orders, the last two stored, in the order the dialog offered
        // them.
        assertEquals("手术名称1", saved.get(saved.size() - 2).getAsJsonObject().get("drugName").getAsString());
        JsonObject order = saved.get(saved.size() - 1).getAsJsonObject();
        assertEquals("手术名称2", order.get("drugName").getAsString());
        assertEquals("手术", order.get("drugType").getAsString());
        String remarks = order.get("remarks").getAsString();
        // Passing the remarks as the message prints them when the check fails.
        assertTrue(remarks, remarks.contains("术前诊断：不稳定型心绞痛") && remarks.contains("HBsAg：阴性"));
    }

    /** The view of the dialog shown under this tag, once it is up. */
    private static View dialog(Activity screen, String tag) throws InterruptedException {
        // A condition that is never true spends the whole wait, giving the fragment time to be
        // added and laid out; the result is ignored.
        TestApp.waitFor(() -> false, 1);
        // The cast to FragmentActivity is needed to reach the support fragment manager, where the
        // tags are looked up; a screen of another kind would throw ClassCastException.
        return ((DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Types the words into the search screen and taps the first row found. */
    private static void pickFound(Activity search, String words) throws InterruptedException {
        TestApp.type(search.findViewById(R.id.et_search), words);
        RecyclerView results = search.findViewById(R.id.rv_search);
        // The adapter may still be null before the first results arrive, so it is checked before
        // counting.
        assertTrue(TestApp.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0, 5));
        TestApp.tap(TestApp.row(results, 0));
    }
}
