package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.view.DicomView;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
