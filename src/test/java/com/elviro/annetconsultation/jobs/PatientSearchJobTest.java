package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.SearchPatientActivity;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatientSearchJobTest {

    /** Typing part of a name lists the hospital's matching in-patients; picking one makes it the focus patient. */
    @Test
    public void searchInHospitalByName() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        PatientListJobTest.focusFirstPatient();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPatientActivity.class)
                .putExtra("hospitalInfo", DaoManager.getInstance().getHospitalDao().getSelected());
        SearchPatientActivity search = TestApp.open(intent);
        ((EditText) search.findViewById(R.id.et_search_input)).setText("秀英");
        ListView results = search.findViewById(R.id.lv_search_hospital);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals("ZY1002", DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }
}
