package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.CreateRecordSwitchPayDialog;
import com.elviro.annetconsultation.activity.PassWordConfirmDialog;
import com.elviro.annetconsultation.activity.SettingAccountActivity;
import com.elviro.annetconsultation.activity.addbankcard.AddBankCardActivity;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultationszxyyl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {
    @Test
    public void walletShowsBalanceAndAddedCard() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        SettingAccountActivity account = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), SettingAccountActivity.class));
        account.findViewById(R.id.rl_setting_account_income).performClick();
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class, TestApp.nextStarted(account)).setup();
        MyWalletActivity wallet = controller.get();
        TextView total = wallet.findViewById(R.id.tv_wallet_total_balance);
        assertTrue(TestApp.waitFor(() -> total.getText().toString().matches("\\d+\\.\\d{2}"), 10));

        wallet.findViewById(R.id.tv_wallet_add_card).performClick();
        AddBankCardActivity add = TestApp.open(TestApp.nextStarted(wallet));
        ((EditText) add.findViewById(R.id.et_marster_card_user_name)).setText("张明");
        ((EditText) add.findViewById(R.id.et_marster_card_org_name)).setText("工商银行");
        ((EditText) add.findViewById(R.id.et_marster_card_id)).setText("6222020200112233");
        add.findViewById(R.id.btn_add_card).performClick();
        assertTrue(TestApp.waitFor(add::isFinishing, 10));

        controller.pause().resume();
        ListView cards = wallet.findViewById(R.id.lv_wallet_bank_cards);
        assertTrue(TestApp.waitFor(() -> {
            for (int i = 0; i < cards.getAdapter().getCount(); i++) {
                if (((BankCardBean) cards.getAdapter().getItem(i)).getCardNumber().endsWith("2233")) return true;
            }
            return false;
        }, 10));
    }

    @Test
    public void shortCardNumberIsRejected() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_marster_card_user_name)).setText("张明");
        ((EditText) add.findViewById(R.id.et_marster_card_org_name)).setText("工商银行");
        ((EditText) add.findViewById(R.id.et_marster_card_id)).setText("62220202");
        add.findViewById(R.id.btn_add_card).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("银行卡号位数错误，请输入正确的银行卡号"), 5));
    }

    @Test
    public void payingStaysUnpaid() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalRedirectId("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRecordSwitchPayDialog.class)
                .putExtra("payNum", "1000").putExtra("totalBalance", "20000").putExtra("shareUserId", "10002")
                .putExtra("medicalRecordBean", record);
        CreateRecordSwitchPayDialog pay = TestApp.open(intent);
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(pay.getString(R.string.pay_fail)), 10));
        assertNull(TestApp.nextStarted(pay));

        PassWordConfirmDialog confirm = TestApp.open(intent.setClass(RuntimeEnvironment.getApplication(), PassWordConfirmDialog.class));
        ((EditText) confirm.findViewById(R.id.view_password)).setText("123456");
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(pay.getString(R.string.password_input_error)), 10));
        assertNull(TestApp.nextStarted(confirm));
    }

    @Test
    public void rightPayPasswordOpensTheChat() throws Exception {
        TestApp.nextStarted(TestApp.login("13800000002", "Nurse@2024"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassWordConfirmDialog.class)
                .putExtra("payNum", "1000").putExtra("shareUserId", "10001");
        PassWordConfirmDialog confirm = TestApp.open(intent);
        ((EditText) confirm.findViewById(R.id.view_password)).setText("123456");
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(confirm)) != null, 10));
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("10001", next[0].getStringExtra("sessionId"));
    }
}
