/*
 * Exercises the wallet and payment screens under Robolectric, each test starting from a signed-in
 * account. The first test goes from account settings to the wallet, checks the balance format,
 * adds a bank card after one length rejection, and checks that the card appears on return. Screens
 * that nothing in the app opens are built directly from intents carrying the extras they read. The
 * other two tests send the same password for two different accounts: for the first account it
 * fails with a toast, and for the second it opens the chat with the sharing user.
 */
package com.elviro.annetconsultation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.TestApp;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.CreateRecordSwitchPayDialog;
import com.elviro.annetconsultation.activity.PassWordConfirmDialog;
import com.elviro.annetconsultation.activity.SettingAccountActivity;
import com.elviro.annetconsultation.activity.addbankcard.AddBankCardActivity;
import com.elviro.annetconsultation.activity.mywallet.MyWalletActivity;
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
    /** From the account settings screen (no control opens it, README): the wallet, a card refused for its short number, then added. */
    @Test
    public void walletShowsBalanceAndAddedCard() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        SettingAccountActivity account = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        TestApp.tap(account.findViewById(R.id.rl_setting_account_income));
        // The wallet is built with buildActivity, not TestApp.open, so the controller is kept for
        // the pause and resume at 269.
        ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class, TestApp.nextStarted(account)).setup();
        MyWalletActivity wallet = controller.get();
        TextView total = wallet.findViewById(R.id.tv_wallet_total_balance);
        // The balance needs digits, a dot and exactly two decimals, e.g. "200.00"; "200" or
        // "200.5" would not match.
        assertTrue(TestApp.waitFor(() -> total.getText().toString().matches("\\d+\\.\\d{2}"), 10));

        TestApp.tap(wallet.findViewById(R.id.tv_wallet_add_card));
        AddBankCardActivity add = TestApp.open(TestApp.nextStarted(wallet));
        TestApp.type(add.findViewById(R.id.et_marster_card_user_name), "张明");
        TestApp.type(add.findViewById(R.id.et_marster_card_org_name), "工商银行");
        // An eight-digit number must be refused with the length toast before anything is saved.
        TestApp.type(add.findViewById(R.id.et_marster_card_id), "62220202");
        TestApp.tap(add.findViewById(R.id.btn_add_card));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted("银行卡号位数错误，请输入正确的银行卡号"), 5));
        // A sixteen-digit number is typed into the same field and accepted.
        TestApp.type(add.findViewById(R.id.et_marster_card_id), "6222020200112233");
        TestApp.tap(add.findViewById(R.id.btn_add_card));
        // The add screen finishing is the only sign of success checked here.
        assertTrue(TestApp.waitFor(add::isFinishing, 10));

        // Pausing and resuming the wallet makes it show its cards again, so the newly added card
        // can appear without rebuilding the screen.
        controller.pause().resume();
        ListView cards = wallet.findViewById(R.id.lv_wallet_bank_cards);
        assertTrue(TestApp.waitFor(() -> cards.getAdapter().getCount() > 0, 10));
        // the card's row shows its number's last four digits
        TextView number = ChatJobTest.shownRow(cards, cards.getAdapter().getCount() - 1).findViewById(R.id.tv_card_id);
        TestApp.seen(number, true);
        assertTrue(number.getText().toString().endsWith("2233"));
    }

    /** No control opens the record pay screens (their opener CreateRecordPayActivity is opened by nothing; 余额支付 is never clickable). */
    @Test
    public void payingStaysUnpaid() throws Exception {
        TestApp.nextStarted(TestApp.login(TestApp.PHONE, TestApp.PASSWORD));
        // The pay dialog reads a record from its extras, so the record is given a redirect id of
        // 1.
        MedicalRecordBean record = new MedicalRecordBean();
        record.setMedicalRedirectId("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateRecordSwitchPayDialog.class)
                .putExtra("payNum", "1000").putExtra("totalBalance", "20000").putExtra("shareUserId", "10002")
                .putExtra("medicalRecordBean", record);
        CreateRecordSwitchPayDialog pay = TestApp.open(intent);
        // The WeChat option's mark is visible before any tap, so it is the way already chosen.
        TestApp.seen(pay.findViewById(R.id.iv_record_check_wechat), true); // the chosen way's mark
        TestApp.tap(pay.findViewById(R.id.tv_confirm_pay));
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(pay.getString(R.string.pay_fail)), 10));
        // Besides the failure toast, no screen may start, so the payment stays unpaid.
        assertNull(TestApp.nextStarted(pay));

        // The same intent is reused with its class switched, so the password dialog gets the same
        // extras.
        PassWordConfirmDialog confirm = TestApp.open(intent.setClass(RuntimeEnvironment.getApplication(), PassWordConfirmDialog.class));
        // No confirm tap follows: typing the six digits alone must bring the error toast.
        TestApp.type(confirm.findViewById(R.id.view_password), "123456");
        assertTrue(TestApp.waitFor(() -> TestApp.toasted(pay.getString(R.string.password_input_error)), 10));
        assertNull(TestApp.nextStarted(confirm));
    }

    @Test
    public void rightPayPasswordOpensTheChat() throws Exception {
        // A second account, for which the same six-digit password is expected to succeed.
        TestApp.nextStarted(TestApp.login("13800000002", "Nurse@2024"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassWordConfirmDialog.class)
                .putExtra("payNum", "1000").putExtra("shareUserId", "10001");
        PassWordConfirmDialog confirm = TestApp.open(intent);
        TestApp.type(confirm.findViewById(R.id.view_password), "123456");
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(TestApp.waitFor(() -> (next[0] = TestApp.nextStarted(confirm)) != null, 10));
        assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
        // The chat opens with the user given as shareUserId.
        assertEquals("10001", next[0].getStringExtra("sessionId"));
    }
}
