package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.PacsModeActivity;
import com.elviro.annetconsultation.activity.PacsModeList;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.pacsreport.PacsReportActivity;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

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
        TestApp.tapRow(kinds.findViewById(R.id.hlv_top_tab), 5);
        ListView kindList = kinds.findViewById(R.id.lv_pacs_type);
        assertTrue(TestApp.waitFor(() -> kindList.getAdapter().getCount() == 2, 15));
        TestApp.tapRow(kindList, 0);
        PacsModeList list = TestApp.open(TestApp.nextStarted(kinds));
        ListView templates = list.findViewById(R.id.lv_pacs_mode_list);
        assertTrue(TestApp.waitFor(() -> templates.getAdapter().getCount() == 1, 15));
        TestApp.tapRow(templates, 0);
        assertTrue(TestApp.waitFor(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null, 15));
        PacsModeActivity report = TestApp.open(TestApp.nextStarted(list));
        EditText findings = report.findViewById(R.id.et_examine_findings);
        assertEquals("双肺纹理清晰，未见明显实质性病变。纵隔居中。", findings.getText().toString());
        TestApp.type(findings, "右肺下叶小结节。");
        TestApp.tap(report.findViewById(R.id.tv_basehead_right_text));
        ChatActivity chat = TestApp.open(TestApp.nextStarted(report));
        EditText input = chat.findViewById(R.id.et_chat_input);
        assertEquals("右肺下叶小结节。\n胸部CT平扫未见明显异常。", input.getText().toString());
    }

    /** Mine → settings → image order: sorting, then finishing, keeps the modality order. */
    @Test
    public void modalityOrderIsSaved() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        DoctorOrderJobTest.tab(main, 3);
        Activity order = DoctorOrderJobTest.click(DoctorOrderJobTest.click(main, R.id.my_info_setting), R.id.ll_system_setting_image_sequence);
        TestApp.tap(order.findViewById(R.id.tv_order));
        TestApp.tap(order.findViewById(R.id.tv_order));
        List<?> saved = (List<?>) CacheUtil.readObjectFromCache("paceSortFileName");
        assertEquals(13, saved.size());
        assertEquals("CT", saved.get(0));
    }
}
