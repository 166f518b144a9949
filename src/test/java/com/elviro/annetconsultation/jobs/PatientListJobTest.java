package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.patientlist.PatientListActivity;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PatientListJobTest {

    /** Picks the hospital, then a department, and the department's in-patients are listed; tapping one makes it the focus patient. */
    @Test
    public void departmentListShowsItsPatients() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        PatientBean focus = focusFirstPatient();
        assertEquals("0101", focus.getDeptNo());
        assertEquals(focus.getPatientNo(), DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient().getPatientNo());
    }

    /** On the patient list: hospital H001, its first department, the first patient; returns the focus patient. */
    public static PatientBean focusFirstPatient() throws Exception {
        PatientListActivity screen = Robolectric.buildActivity(PatientListActivity.class).setup().get();
        popupList(R.id.lv_hospital_list).performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        popupList(R.id.lv_dept_popup_list).performItemClick(null, 0, 0);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() >= 3, 15));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return DaoManager.getInstance().getHospitalDao().getSelected().getFocusPatient();
    }

    private static ListView popupList(int id) throws InterruptedException {
        ListView[] list = new ListView[1];
        TestApp.waitFor(() -> {
            PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            list[0] = popup == null ? null : popup.getContentView().findViewById(id);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        }, 15);
        return list[0];
    }
}
