package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.AnesthesiaDetailActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OperationJobTest {

    /** The operations of the chosen department are listed; an anesthesia record shows its times. */
    @Test
    public void operationsAndAnesthesiaRecord() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient(main);
        Activity schedule = service(main, 0);
        ListView operations = schedule.findViewById(R.id.lv_operation_order_list);
        assertTrue(TestApp.waitFor(() -> operations.getAdapter().getCount() == 1, 15));
        assertEquals("冠状动脉造影术", ((PatientOperationOrderBean) operations.getAdapter().getItem(0)).getOperationName());

        Activity anesthesia = service(main, 1);
        ListView departments = anesthesia.findViewById(R.id.lv_department_list);
        assertTrue(TestApp.waitFor(() -> departments.getAdapter().getCount() == 2, 15));
        // the department not chosen can be read on its list (its name stands out from what is behind it)
        int unchosen = "0".equals(((PatientDepartmentBean) departments.getAdapter().getItem(0)).getIsCurrentDepartment()) ? 0 : 1;
        assertEquals("0", ((PatientDepartmentBean) departments.getAdapter().getItem(unchosen)).getIsCurrentDepartment());
        TextView name = ChatJobTest.shownRow(departments, unchosen).findViewById(R.id.tv_department_selected_name);
        TestApp.seen(name, true);
        assertTrue("the name's colour is lost on its list", Math.abs(brightness(behind(name)) - brightness(name.getCurrentTextColor())) > 125);
        TestApp.tapRow(departments, 1);
        ListView patients = anesthesia.findViewById(R.id.lv_anesthesia_list);
        assertTrue(TestApp.waitFor(() -> patients.getAdapter().getCount() == 2, 15));
        TestApp.tapRow(patients, 0);
        AnesthesiaDetailActivity record = TestApp.open(TestApp.nextStarted(anesthesia));
        ListView times = record.findViewById(R.id.lv_op_as_state);
        assertTrue(TestApp.waitFor(() -> times.getAdapter() != null && times.getAdapter().getCount() >= 8, 15));
        assertEquals("腹腔镜胆囊切除术", ((TextView) record.findViewById(R.id.tv_operation_name)).getText().toString());

        // the monitoring record opens as a PDF: one page, dark text on white
        TestApp.tap(record.findViewById(R.id.ll_as_detail_monitor_record));
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(record)) != null, 15));
        Activity pdf = TestApp.open(next[0]);
        ListView pages = pdf.findViewById(R.id.pdfView);
        // its head, the back image first, stands above the page
        TestApp.seen(pdf.findViewById(R.id.iv_back), true);
        assertTrue(pdf.findViewById(R.id.iv_back).getBottom() <= pages.getTop());
        assertEquals(1, pages.getAdapter().getCount());
        // the page as the list shows it
        TestApp.seen(pages.getChildAt(0), true);
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.red(pixel) < 128));
    }

    /** The colour a view stands on: the nearest background colour up its parents, the window's last. */
    private static int behind(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getBackground() instanceof ColorDrawable) return ((ColorDrawable) v.getBackground()).getColor();
        }
        throw new AssertionError("no colour behind the view");
    }

    /** A colour's brightness, 0 to 255, as the W3C's legibility rule weighs it. */
    private static int brightness(int color) {
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }

    /** On the Found tab, taps the service card at this position; returns the screen it opens. */
    private static Activity service(MainActivity main, int position) throws Exception {
        DoctorOrderJobTest.tab(main, 2);
        TestApp.tap(TestApp.row(main.findViewById(R.id.rv_service), position));
        return TestApp.open(TestApp.nextStarted(main));
    }
}
