/*
 * Shows each bank card's issuing organisation and a masked card number that reveals only the last
 * four characters.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.BankCardBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class BankCardAdapter extends LayoutListAdapter<BankCardBean> {
    private List<BankCardBean> cards;

    public BankCardAdapter(Context context, List<BankCardBean> cards, int layoutId) {
        super(context, cards, layoutId);
        this.cards = cards;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, BankCardBean item) {
        viewHolder.setText(R.id.tv_account_hospital_name, item.getCardOrg());
        //卡号
        if (!CommonUtil.isEmpty(item.getCardNumber()) && item.getCardNumber().length() > 15) {
            viewHolder.setText(R.id.tv_card_id, "* * * *   * * * *   * * * *   * * * *   " + item.getCardNumber().substring(item.getCardNumber().length() - 4));
        } else {
            viewHolder.setText(R.id.tv_card_id, "");
        }
    }

    @Override
    public void setItems(List<BankCardBean> notifications) {
        super.setItems(notifications);
    }
}
