package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DicomJobTest {

    /** The focus patient's exam opens in the viewer, which shows its first image. */
    @Test
    public void examImageIsShown() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient();
        ConsultationMedicalMainActivity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_PACS"));
        AdapterView<?> series = record.findViewById(R.id.hl_pacs_bottom);
        assertTrue(TestApp.waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2, 15));
        series.performItemClick(null, 1, 1);
        DicomView[] viewer = new DicomView[1];
        assertTrue(TestApp.waitFor(() -> (viewer[0] = find(record.getWindow().getDecorView())) != null
                && viewer[0].image != null, 30));
        assertEquals(64, viewer[0].imageWidth);
    }

    /** After the AI reading is confirmed, "next" jumps to the image the AI marked and shows its mark and risk. */
    @Test
    public void aiMarksAreShown() throws Exception {
        MainActivity main = TestApp.open(TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD)));
        PatientListJobTest.focusFirstPatient();
        ConsultationMedicalMainActivity record = TestApp.open(PatientRecordJobTest.openSection(main, "MEDICAL_PACS"));
        AdapterView<?> series = record.findViewById(R.id.hl_pacs_bottom);
        assertTrue(TestApp.waitFor(() -> series.getAdapter() != null && series.getAdapter().getCount() == 2, 15));
        series.performItemClick(null, 1, 1);
        DicomView[] viewer = new DicomView[1];
        assertTrue(TestApp.waitFor(() -> (viewer[0] = find(record.getWindow().getDecorView())) != null
                && viewer[0].image != null, 30));
        record.findViewById(R.id.iv_ai_mode).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        View next = record.findViewById(R.id.btn_dicomview_next);
        TextView risk = record.findViewById(R.id.tv_ai_result);
        assertTrue(TestApp.waitFor(() -> {
            next.performClick();
            return risk.getVisibility() == View.VISIBLE && risk.getText().toString().equals(record.getString(R.string.ai_high_risk));
        }, 30));
    }

    private static DicomView find(View view) {
        if (view instanceof DicomView) return (DicomView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DicomView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
