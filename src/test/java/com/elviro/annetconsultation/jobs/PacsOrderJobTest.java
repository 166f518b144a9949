package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.PacsModeActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PacsOrderJobTest {

    /**
     * A template's texts fill the report; the edited report goes on to the chat. (The template list
     * itself is asked with the body part in the query, which this JVM's HTTP client sends unencoded,
     * so the stand-in server refuses it: see the report.)
     */
    @Test
    public void templateFillsReport() throws Exception {
        Intent open = new Intent().setClassName("com.elviro.annetconsultationszxyyl", PacsModeActivity.class.getName())
                .putExtra("conclusion", "未见异常。").putExtra("report", "双肺纹理清晰。");
        PacsModeActivity report = TestApp.open(open);
        EditText findings = report.findViewById(R.id.et_examine_findings);
        assertEquals("双肺纹理清晰。", findings.getText().toString());
        TestApp.type(findings, "右肺下叶小结节。");
        TestApp.tap(report.findViewById(R.id.tv_basehead_right_text));
        Intent chat = TestApp.nextStarted(report);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("右肺下叶小结节。", chat.getStringExtra("report"));
        assertEquals("未见异常。", chat.getStringExtra("conclusion"));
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
