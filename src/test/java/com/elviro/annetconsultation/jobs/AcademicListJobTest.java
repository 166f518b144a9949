package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.academiclist.AcademicListActivity;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcademicListJobTest {
    @Test
    public void listShowsTheServersCases() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        AcademicListActivity screen = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AcademicListActivity.class));
        ListView list = screen.findViewById(R.id.lv_academic);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getCount() > 0, 10));
        assertEquals("王建国", ((AcademicBean) list.getAdapter().getItem(0)).getPatientName());
    }
}
