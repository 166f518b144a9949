/*
 * Binds advice class beans to a list layout: for each item, the base LayoutListAdapter supplies a
 * view holder and this class writes the bean's order name into the tv_advice_type text view.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import android.content.Context;

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 医嘱类别
 */
public class AdviceClassAdapter extends LayoutListAdapter<AdviceClassBean> {

  public AdviceClassAdapter(Context context, List<AdviceClassBean> list, int itemLayoutId) {
    super(context, list, itemLayoutId);
  }

  @Override
  public void bindViewHolder(CommonViewHolder holder, AdviceClassBean item) {
    holder.setText(R.id.tv_advice_type, item.getOrderName());
  }
}
