/*
 * Lists anesthesia execution steps. Each row shows the step's state text and time, plus a dot and
 * a text colour that mark whether the step has been executed.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AnesthesiaTimeBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AnesthesiaTimeAdapter extends LayoutListAdapter<AnesthesiaTimeBean> {
  public AnesthesiaTimeAdapter(Context context, List<AnesthesiaTimeBean> items, int layoutItem) {
    super(context, items, layoutItem);
  }

  @Override
  public void bindViewHolder(CommonViewHolder holder, AnesthesiaTimeBean item) {

    View stateShowView = holder.findView(R.id.v_as_state_show);
    TextView stateView = (TextView)holder.findView(R.id.tv_as_state);
    TextView timeView = (TextView)holder.findView(R.id.tv_as_time);

    // Only an isExecute of "1" counts as executed, giving the green dot and the anesthesia_state
    // text colour. Any other value, null included, gives the grey dot and grey text.
    stateShowView.setBackgroundResource("1".equals(item.getIsExecute()) ? R.drawable.shape_circle_as_green : R.drawable.shape_circle_as_gray);
    UiHelper.setTextColorRes(stateView, "1".equals(item.getIsExecute()) ? R.color.anesthesia_state : R.color.common_font_gray);
    UiHelper.setTextViewValue(stateView, item.getExecuteState());
    UiHelper.setTextViewValue(timeView, item.getExecuteTime());
  }

  @Override
  public void setItems(List<AnesthesiaTimeBean> items) {
    // Adds nothing of its own and defers entirely to LayoutListAdapter.
    super.setItems(items);
  }
}
