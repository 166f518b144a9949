/*
 * Robolectric tests that sign in, focus the first patient and open sections of that patient's
 * record through cards on the home tab. Each test opens the main screen from the login's started
 * intent and then calls openSection with a section key. openSection polls until card finds a row
 * tagged with that key in either home grid, taps it, and returns the intent the tap started. The
 * tests then poll with TestApp.waitFor until the asynchronously filled views are ready, and only
 * then assert on them. The search and photo tests reuse openSection, so its key strings and its
 * return contract are shared.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.ExamineLineChartActivity;
import com.elviro.annetconsultation.activity.LisExamineDetailActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultationszxyyl.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PatientRecordJobTest {

    /** The focus patient's lab results are listed by lab; a report opens its detail screen. */
    @Test
    public void labResultsOfFocusPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Intent examine = openSection(main, "MEDICAL_EXAMINE");
        // The exam card's intent must carry medicalType 1003; any other value means the card
        // opened a different record view.
        assertEquals(1003, examine.getIntExtra("medicalType", 0));
        ConsultationMedicalMainActivity record = TestApp.open(examine);
        ExpandableListView labs = record.findViewById(R.id.elv_lis_examine);
        // The adapter is null until the lab data arrives, so it is checked before its group count.
        assertTrue(TestApp.waitFor(() -> labs.getExpandableListAdapter() != null
                && labs.getExpandableListAdapter().getGroupCount() == 2, 15));
        TestApp.tapRow(labs, 0);                                   // the first lab opens its reports
        // With group 0 expanded, flat row 1 is that group's first report, and tapping it starts
        // the detail screen.
        TestApp.tapRow(labs, 1);
        Intent detail = TestApp.nextStarted(record);
        assertEquals(LisExamineDetailActivity.class.getName(), detail.getComponent().getClassName());
        LisExamineDetailActivity report = TestApp.open(detail);
        ViewPager reports = report.findViewById(R.id.vp_lis_examine_detail);   // one page a report: the shown one
        ListView items = null;
        // The pager also keeps pages next to the shown one as children, so the shown page is the
        // one whose left edge equals the pager's scroll offset.
        for (int i = 0; i < reports.getChildCount(); i++) {
            if (reports.getChildAt(i).getLeft() == reports.getScrollX()) items = reports.getChildAt(i).findViewById(R.id.lv_examine_detail_list);
        }
        TestApp.tapRow(items, 0);
        ExamineLineChartActivity trend = TestApp.open(TestApp.nextStarted(report));
        LineChart chart = trend.findViewById(R.id.chart1);
        assertFalse(trend.isFinishing());
        // At least two values are needed for the first data set to plot a trend rather than a
        // single point.
        assertTrue(((LineDataSet) chart.getData().getDataSets().get(0)).getYVals().size() >= 2);
        TestApp.tap(trend.findViewById(R.id.iv_chart_back));     // the chart's back shows and goes back
        assertTrue(trend.isFinishing());
    }

    /** The focus patient's long-term orders are listed under their start day. */
    @Test
    public void ordersOfFocusPatient() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        ConsultationMedicalMainActivity record = TestApp.open(openSection(main, "MEDICAL_ADVICE"));
        View allLong = record.findViewById(R.id.tv_all_long_advice_tab);
        // The tab is tapped only once it has a click listener, because a tap before that would do
        // nothing.
        assertTrue(TestApp.waitFor(allLong::hasOnClickListeners, 15));
        TestApp.tap(allLong);
        // The condition never holds, so this is a fixed pause that lets the pager switch to the
        // all-long page.
        TestApp.waitFor(() -> false, 1);
        ViewPager pages = record.findViewById(R.id.doctor_advice_viewpager);
        // The list is read from the view of the shown page's fragment, which is looked up through
        // the pager's adapter.
        ExpandableListView orders = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView().findViewById(R.id.elv_advice_all_long);
        // One start-day group holding two orders.
        assertEquals(1, orders.getExpandableListAdapter().getGroupCount());
        assertEquals(2, orders.getExpandableListAdapter().getChildrenCount(0));
    }

    /** The PACS card's report names the focus patient's sex as the hospital sent it (王建国, male). */
    @Test
    public void pacsReportShowsSex() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        ConsultationMedicalMainActivity record = TestApp.open(openSection(main, "MEDICAL_PACS"));
        TextView sex = record.findViewById(R.id.tv_pacs_report_patient_sex);
        assertTrue(TestApp.waitFor(() -> "患者性别：男".contentEquals(sex.getText()), 15));
        TestApp.seen(sex, true);
    }

    /** Taps a section's card on the home tab once its data has come, and returns the screen it opens. */
    static Intent openSection(MainActivity main, String key) throws Exception {
        assertTrue("no card " + key, TestApp.waitFor(() -> { // a card does nothing until the patient's data has come
            View card = card(main, key);
            if (card == null) return false;
            TestApp.tap(card);
            if (!key.equals(card.getTag())) TestApp.nextStarted(main); // the grid was rebuilt under the tap: another card's screen
            // The tap counts only if the card still carries the key and an activity was queued;
            // returning false makes waitFor look up the card and tap it again.
            return key.equals(card.getTag()) && Shadows.shadowOf(main).peekNextStartedActivity() != null;
        }, 40));
        // This takes the queued intent off the shadow's queue, so callers receive it and later
        // peeks no longer see it.
        return TestApp.nextStarted(main);
    }

    /**
     * Scans the basic grid and then the extended grid, returning the first row whose tag equals
     * key, or null if neither grid has one yet.
     */
    private static View card(MainActivity main, String key) {
        for (int grid : new int[]{R.id.rv_basic_function, R.id.rv_extended_function}) {
            RecyclerView cards = main.findViewById(grid);
            for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
                View row = TestApp.row(cards, i);
                if (key.equals(row.getTag())) return row;
            }
        }
        return null;
    }
}
