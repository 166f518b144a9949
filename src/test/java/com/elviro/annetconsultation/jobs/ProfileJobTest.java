package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {
    @Test
    public void editedNameIsShownAndKeptOnServer() throws Exception {
        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        AccountDetailActivity detail = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), AccountDetailActivity.class));
        TextView name = detail.findViewById(R.id.tv_account_name);
        assertEquals("张明", name.getText().toString());
        ListView hospitals = detail.findViewById(R.id.lv_account_hospital);
        assertTrue(TestApp.waitFor(() -> hospitals.getAdapter().getCount() == 1, 10));

        detail.findViewById(R.id.rl_account_detail_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("张明远");
        dialog.findViewById(R.id.bt_dialog_condirm).performClick();
        assertEquals("张明远", name.getText().toString());
        TestApp.waitFor(() -> false, 2);

        TestApp.login(TestApp.PHONE, TestApp.PASSWORD);
        assertEquals("张明远", CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(SessionCache.getUserId()).getName());
    }
}
