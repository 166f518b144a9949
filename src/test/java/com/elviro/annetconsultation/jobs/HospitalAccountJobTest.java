package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.DeleteHospitalActivity;
import com.elviro.annetconsultation.activity.ModifyHospitalPasswordActivity;
import com.elviro.annetconsultation.activity.SelectHospitalActivity;
import com.elviro.annetconsultation.activity.associatedhospital.AssociatedHospitalActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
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
    /** Works as the second seeded doctor (bound to H001), so the first one keeps the hospital other tests use. */
    private static ControlHospitalActivity openControl() throws Exception {
        TestApp.nextStarted(TestApp.login("13800000002", "Nurse@2024"));
        return Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
    }

    private static ListView list(ControlHospitalActivity control) {
        return control.findViewById(R.id.lv_control_hospital);
    }

    /** The row of the hospital in the bound list, -1 when it is not there. */
    private static int row(ControlHospitalActivity control, String orgCode) {
        for (int i = 0; i < list(control).getAdapter().getCount(); i++) {
            if (orgCode.equals(((NewHospitalBean) list(control).getAdapter().getItem(i)).getOrgCode())) return i;
        }
        return -1;
    }

    @Test
    public void unbindNeedsRightPasswordAndRemovesHospital() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> row(control, "H001") >= 0, 10));
        list(control).performItemClick(null, row(control, "H001"), 0);
        Intent toDelete = TestApp.nextStarted(control);
        DeleteHospitalActivity delete = TestApp.open(toDelete);
        assertTrue(TestApp.waitFor(() -> delete.findViewById(R.id.tv_btn_delete_hospital).isEnabled(), 20));
        EditText password = delete.findViewById(R.id.et_delete_hospital_password);
        String token = password.getText().toString();
        password.setText("wrong");
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        TestApp.waitFor(() -> false, 1);
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked == null || asked.findViewById(R.id.tv_dialog_content) == null || !control.getString(R.string.delete_no_power)
                .contentEquals(((TextView) asked.findViewById(R.id.tv_dialog_content)).getText()));

        password.setText(token);
        delete.findViewById(R.id.tv_btn_delete_hospital).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();
        assertTrue(TestApp.waitFor(delete::isFinishing, 10));
        Shadows.shadowOf(control).receiveResult(toDelete, Shadows.shadowOf(delete).getResultCode(), Shadows.shadowOf(delete).getResultIntent());
        assertTrue(TestApp.waitFor(() -> list(control).getAdapter().getCount() > 0 && row(control, "H001") < 0, 10));
    }

    @Test
    public void selectedHospitalIsReturned() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        SelectHospitalActivity select = Robolectric.buildActivity(SelectHospitalActivity.class).setup().get();
        ListView hospitals = select.findViewById(R.id.lv_select_hospital_list);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter().getCount() > 0, 10));
        hospitals.performItemClick(null, 0, 0);
        SelectedHospital chosen = (SelectedHospital) Shadows.shadowOf(select).getResultIntent().getSerializableExtra("selectedHospital");
        assertTrue("H001".equals(chosen.getOrgCode()) && "zhangming".equals(chosen.getDataAccount()));
    }

    @Test
    public void bindFoundHospitalAfterPasswordChange() throws Exception {
        ControlHospitalActivity control = openControl();
        assertTrue(TestApp.waitFor(() -> row(control, "addType") >= 0, 10));
        list(control).performItemClick(null, row(control, "addType"), 0);
        AssociatedHospitalActivity associate = TestApp.open(TestApp.nextStarted(control));

        associate.findViewById(R.id.ll_search_hospital).performClick();
        Intent toSearch = TestApp.nextStarted(associate);
        ActivityController<SearchHospitalActivity> searchController = Robolectric.buildActivity(SearchHospitalActivity.class, toSearch);
        Shadows.shadowOf(searchController.get()).setCallingActivity(new ComponentName(associate, AssociatedHospitalActivity.class));
        SearchHospitalActivity search = searchController.setup().get();
        ((EditText) search.findViewById(R.id.et_search_hospital)).setText("县中心");
        ListView found = search.findViewById(R.id.lv_search_hospital);
        assertTrue(TestApp.waitFor(() -> found.getAdapter().getCount() == 1, 10));
        found.performItemClick(null, 0, 0);
        Shadows.shadowOf(associate).receiveResult(toSearch, Shadows.shadowOf(search).getResultCode(), Shadows.shadowOf(search).getResultIntent());

        ((EditText) associate.findViewById(R.id.et_hospital_account)).setText("wangqiang");
        ((EditText) associate.findViewById(R.id.et_hospital_password)).setText("111111");
        associate.findViewById(R.id.tv_btn_associated).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null
                && control.getString(R.string.password_is_bad).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_content)).getText().toString()), 10));
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_condirm).performClick();

        ModifyHospitalPasswordActivity modify = TestApp.open(TestApp.nextStarted(associate));
        ((EditText) modify.findViewById(R.id.et_new_hospital_password)).setText("Wang@2024");
        ((EditText) modify.findViewById(R.id.et_repeat_hospital_password)).setText("Wang@2024");
        modify.findViewById(R.id.tv_btn_submit).performClick();
        assertTrue(TestApp.waitFor(modify::isFinishing, 10));

        ControlHospitalActivity again = Robolectric.buildActivity(ControlHospitalActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> row(again, "H002") >= 0, 10));
    }
}
