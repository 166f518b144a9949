/*
 * Shows drug rows in a list: each row gets the item's drug name, grade, specification and price,
 * written into four text views through UiHelper.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceDrugBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AdviceDrugAdapter extends LayoutListAdapter<AdviceDrugBean> {

  public AdviceDrugAdapter(Context context, List<AdviceDrugBean> items, int layoutItem) {
    super(context, items, layoutItem);
  }

  @Override
  public void bindViewHolder(CommonViewHolder holder, AdviceDrugBean item) {
    // Views are looked up through the holder on every bind. The grade goes to the unit-grade view
    // and the specs string goes to the unit view.
    TextView drugNameView = (TextView)holder.findView(R.id.tv_drug_name);
    TextView unitGradeView = (TextView)holder.findView(R.id.tv_unit_grade);
    TextView unitView = (TextView)holder.findView(R.id.tv_unit);
    TextView unitPriceView = (TextView)holder.findView(R.id.tv_unit_price);
    UiHelper.setTextViewValue(drugNameView, item.getDrugName());
    UiHelper.setTextViewValue(unitGradeView, item.getItemGrade());
    UiHelper.setTextViewValue(unitView,item.getSpecs());
    UiHelper.setTextViewValue(unitPriceView, item.getPrice());
  }
}
