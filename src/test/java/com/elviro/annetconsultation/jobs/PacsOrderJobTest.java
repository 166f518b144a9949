/*
 * Drives two report-related flows through the real screens. The first starts on the report-type
 * screen, goes down to a template, edits the filled report and checks the text that arrives in the
 * chat input. The second reorders image modalities in sort mode, leaves the screen and reopens it
 * to check that the order was kept. Each step opens the screen the previous tap started, so every
 * tap must start exactly one screen.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.PacsModeActivity;
import com.elviro.annetconsultation.activity.PacsModeList;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.pacsreport.PacsReportActivity;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PacsOrderJobTest {

    /**
     * Report templates (PacsReportActivity, which nothing in the app opens): CT → 胸部 → the template list →
     * a template fills the report; the edited report and the template's conclusion wait in the chat's input.
     */
    @Test
    public void templateFillsReport() throws Exception {
        TestApp.start();
        PacsReportActivity kinds = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), PacsReportActivity.class));
        // Tabs are counted from zero, so index 5 is the sixth tab.
        TestApp.tapRow(kinds.findViewById(R.id.hlv_top_tab), 5);
        ListView kindList = kinds.findViewById(R.id.lv_pacs_type);
        // The kind list loads asynchronously. Tapping before both entries are there would hit an
        // empty adapter.
        assertTrue(TestApp.waitFor(() -> kindList.getAdapter().getCount() == 2, 15));
        TestApp.tapRow(kindList, 0);
        PacsModeList list = TestApp.open(TestApp.nextStarted(kinds));
        ListView templates = list.findViewById(R.id.lv_pacs_mode_list);
        assertTrue(TestApp.waitFor(() -> templates.getAdapter().getCount() == 1, 15));
        TestApp.tapRow(templates, 0);
        // Tapping a template starts the report screen asynchronously. peekNextStartedActivity
        // leaves the intent queued, so nextStarted below can still take it.
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null, 15));
        PacsModeActivity report = TestApp.open(TestApp.nextStarted(list));
        EditText findings = report.findViewById(R.id.et_examine_findings);
        assertEquals("双肺纹理清晰，未见明显实质性病变。纵隔居中。", findings.getText().toString());
        // The expected chat text begins with this sentence alone, so the typed text must replace
        // the template's findings rather than add to them.
        TestApp.type(findings, "右肺下叶小结节。");
        TestApp.tap(report.findViewById(R.id.tv_basehead_right_text));
        ChatActivity chat = TestApp.open(TestApp.nextStarted(report));
        EditText input = chat.findViewById(R.id.et_chat_input);
        // The chat input gets the edited findings, a newline, then the template's conclusion.
        assertEquals("右肺下叶小结节。\n胸部CT平扫未见明显异常。", input.getText().toString());
    }

    /** Mine → settings → image order: in sort mode CT is dragged two rows down; finishing keeps the order the reopened screen shows. */
    @Test
    public void modalityOrderIsSaved() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        DoctorOrderJobTest.tab(main, 3);
        Activity settings = DoctorOrderJobTest.click(main, R.id.my_info_setting);
        Activity order = DoctorOrderJobTest.click(settings, R.id.ll_system_setting_image_sequence);
        TestApp.tap(order.findViewById(R.id.tv_order));
        RecyclerView list = order.findViewById(R.id.rv_sort);
        View first = TestApp.row(list, 0);
        TestApp.seen(first.findViewById(R.id.iv_sort), true); // the sort handle
        // The row's top is relative to the list, so x and y are the centre of the first row in the
        // list's own coordinates.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        TestApp.touch(list, MotionEvent.ACTION_DOWN, x, y);
        // The finger moves in five half-row steps, ending 2.5 row heights lower. With 120-pixel
        // rows it goes from y = 60 to y = 360.
        for (int step = 1; step <= 5; step++) TestApp.touch(list, MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() / 2f);
        TestApp.touch(list, MotionEvent.ACTION_UP, x, y + 5 * first.getHeight() / 2f);
        TestApp.tap(order.findViewById(R.id.tv_order));
        TestApp.tap(order.findViewById(R.id.iv_back));
        // Settings is still open under the order screen, so its image-order row can be tapped
        // again to get a fresh screen.
        Activity reopened = DoctorOrderJobTest.click(settings, R.id.ll_system_setting_image_sequence);
        RecyclerView shown = reopened.findViewById(R.id.rv_sort);
        StringBuilder names = new StringBuilder();
        // Each name is followed by a space, which explains the trailing space in the expected
        // string.
        for (int i = 0; i < 4; i++) names.append(((TextView) TestApp.row(shown, i).findViewById(R.id.tv_name)).getText()).append(' ');
        // CT, dragged from the first row, now sits third.
        assertEquals("MR US CT DR ", names.toString());
    }
}
