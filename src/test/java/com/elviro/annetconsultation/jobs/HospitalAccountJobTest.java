package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.DeleteHospitalActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HospitalAccountJobTest {
    private static ControlHospitalActivity openControl() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        java.lang.reflect.Field f = com.elviro.annetconsultation.util.Logger.class.getDeclaredField("enabled"); f.setAccessible(true); f.set(null, true);
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        return Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
    }

    private static NewHospitalBean row(ControlHospitalActivity control, int i) {
        return (NewHospitalBean) ((ListView) control.findViewById(R.id.lv_control_hospital)).getAdapter().getItem(i);
    }

    private static int rows(ControlHospitalActivity control) {
        return ((ListView) control.findViewById(R.id.lv_control_hospital)).getAdapter().getCount();
    }

    @Test
    public void unbindRemovesHospital() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> rows(control) == 2, 10));
        assertEquals("H001", row(control, 0).getOrgCode());
        ListView list = control.findViewById(R.id.lv_control_hospital);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent toDelete = TestApp.nextStarted(control);
        DeleteHospitalActivity delete = TestApp.open(toDelete);
        assertTrue(TestApp.waitFor(() -> delete.findViewById(R.id.tv_btn_delete_hospital).isEnabled(), 20));
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        assertTrue(TestApp.toastText(), TestApp.waitFor(delete::isFinishing, 10));

        Shadows.shadowOf(control).receiveResult(toDelete, Shadows.shadowOf(delete).getResultCode(), Shadows.shadowOf(delete).getResultIntent());
        assertTrue(TestApp.waitFor(() -> rows(control) == 1, 10));
        assertEquals("addType", row(control, 0).getOrgCode());
    }

    @Test
    public void wrongPasswordKeepsBinding() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> rows(control) == 2, 10));
        DeleteHospitalActivity delete = TestApp.open(new Intent(control, DeleteHospitalActivity.class).putExtra("hospital", row(control, 0)));
        ((EditText) delete.findViewById(R.id.et_delete_hospital_password)).setText("wrong");
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        assertTrue(TestApp.waitFor(() -> control.getString(R.string.password_error).equals(TestApp.toastText()), 5));
    }

    @Test
    public void bindFoundHospitalAfterPasswordChange() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> rows(control) == 2, 10));
        ListView list = control.findViewById(R.id.lv_control_hospital);
        list.performItemClick(list.getChildAt(1), 1, 1);
        AssociatedHospitalActivity associate = TestApp.open(TestApp.nextStarted(control));

        associate.findViewById(R.id.ll_search_hospital).performClick();
        Intent toSearch = TestApp.nextStarted(associate);
        ActivityController<SearchHospitalActivity> searchController = Robolectric.buildActivity(SearchHospitalActivity.class, toSearch);
        Shadows.shadowOf(searchController.get()).setCallingActivity(new ComponentName(associate, AssociatedHospitalActivity.class));
        SearchHospitalActivity search = searchController.setup().get();
        ((EditText) search.findViewById(R.id.et_search_hospital)).setText("H002");
        ListView found = search.findViewById(R.id.lv_search_hospital);
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        found.performItemClick(null, 0, 0);
        Shadows.shadowOf(associate).receiveResult(toSearch, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());

        ((EditText) associate.findViewById(R.id.et_hospital_account)).setText("lihua");
        ((EditText) associate.findViewById(R.id.et_hospital_password)).setText("654321");
        associate.findViewById(R.id.tv_btn_associated).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm) != null, 10));
        System.out.println("DIALOG " + ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();

        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(associate));
        ((EditText) modify.findViewById(R.id.et_new_hospital_password)).setText("Lihua@2024");
        ((EditText) modify.findViewById(R.id.et_repeat_hospital_password)).setText("Lihua@2024");
        modify.findViewById(R.id.tv_btn_submit).performClick();
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));

        ControlHospitalActivity again = Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> rows(again) == 3, 10));
        assertEquals("H002", row(again, 1).getOrgCode());
    }
}
