/*
 * Lists advice frequencies, writing each item's code and description into the two text views of
 * its row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceFrequencyBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AdviceFrequencyAdapter extends LayoutListAdapter<AdviceFrequencyBean> {

  public AdviceFrequencyAdapter(Context context, List<AdviceFrequencyBean> items, int layoutItem) {
    super(context, items, layoutItem);
  }

  @Override
  public void bindViewHolder(CommonViewHolder holder, AdviceFrequencyBean item) {
    // Views are looked up through the holder on every bind, not cached in this class.
    TextView frequencyCodeView = (TextView)holder.findView(R.id.tv_frequency_code);
    UiHelper.setTextViewValue(frequencyCodeView, item.getFrequencyCode());

    TextView frequencyDescView = (TextView)holder.findView(R.id.tv_frequency_desc);
    UiHelper.setTextViewValue(frequencyDescView, item.getFrequencyDescription());
  }
}
