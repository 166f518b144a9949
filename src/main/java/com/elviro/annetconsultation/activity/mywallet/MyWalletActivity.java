/*
 * Shows the user's total and withdrawable balance and a list of bound bank cards, with a link to
 * AddBankCardActivity. Both are fetched in onResume through two separate WebServiceTask calls
 * keyed by the session user id, so coming back from adding a card refreshes the list. Each task
 * parses its reply in onPostExecute and updates the views directly; the two replies may arrive in
 * either order.
 */
package com.elviro.annetconsultation.activity.mywallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.addbankcard.AddBankCardActivity;
import com.elviro.annetconsultation.adapter.BankCardAdapter;
import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 我的钱包：账户余额、可提现余额和已绑定的银行卡，可添加银行卡
 */
public class MyWalletActivity extends BaseActivity {

    private TextView totalBalanceView;
    private TextView effectiveBalanceView;
    private BankCardAdapter cardAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initViews();
        titleText.setText(CommonUtil.getStringRes(R.string.my_wallet));
        backIcon.setOnClickListener(v -> finish());
        totalBalanceView = (TextView) findViewById(R.id.tv_wallet_total_balance);
        effectiveBalanceView = (TextView) findViewById(R.id.tv_wallet_effective_balance);
        ListView cardList = (ListView) findViewById(R.id.lv_wallet_bank_cards);
        // Starts empty; loadBankCards replaces its items after each reply.
        cardAdapter = new BankCardAdapter(this, new ArrayList<>(), R.layout.item_bank_card);
        cardList.setAdapter(cardAdapter);
        findViewById(R.id.tv_wallet_add_card).setOnClickListener(
                v -> startActivity(new Intent(this, AddBankCardActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreate.
        loadBalance();
        loadBankCards();
    }

    private void loadBalance() {
        new WebServiceTask() {
            @Override
            protected void onPostExecute(Object result) {
                // A reply that can't be parsed, or a failed request, shows the balance-inquiry
                // failure toast and leaves the previous values on screen.
                RequestNetDataBean data = JsonBeanParser.parseRequestNetData((String) result);
                if (data != null && data.checkRequestSucces()) {
                    // Both values are read by key from the same data object and shown as text.
                    UiHelper.setTextViewValue(totalBalanceView, JsonBeanParser.getJsonString(data.getData(), "totalBalance"));
                    UiHelper.setTextViewValue(effectiveBalanceView, JsonBeanParser.getJsonString(data.getData(), "effectiveBalance"));
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.balance_inquiry_fail));
                }
            }
        }.executeProxy(10106, new String[]{"userId"}, new String[]{SessionCache.getUserId()});
    }

    private void loadBankCards() {
        new WebServiceTask() {
            @Override
            protected void onPostExecute(Object result) {
                RequestNetDataBean data = JsonBeanParser.parseRequestNetData((String) result);
                // On failure the card list stays unchanged and no message is shown, unlike the
                // balance.
                if (data != null && data.checkRequestSucces()) {
                    BankCardBean[] cards = (BankCardBean[]) JsonBeanParser.parseBeanArray(data.getData(), BankCardBean[].class);
                    // A null array empties the list; otherwise the fixed-size array view is copied
                    // into a resizable ArrayList.
                    cardAdapter.setItems(cards == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(cards)));
                }
            }
        }.executeProxy(10126, new String[]{"userId"}, new String[]{SessionCache.getUserId()});
    }
}
