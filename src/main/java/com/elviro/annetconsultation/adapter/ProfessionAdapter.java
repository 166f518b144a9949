/*
 * Binds profession entries into a layout-based list: each row shows the profession text and one of
 * two divider lines, a short indented one inside a group and a long one on the group's last entry.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ProfessionBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class ProfessionAdapter extends LayoutListAdapter<ProfessionBean> {
    @Override
    public void setItems(List<ProfessionBean> items) {
        super.setItems(items);
    }

    public ProfessionAdapter(Context context, List<ProfessionBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, ProfessionBean model) {
        // The layout given to the constructor must contain all three of these ids, because each
        // lookup result is used without a null check.
        TextView professionView = (TextView) holder.findView(R.id.tv_select_professiona);
        View lineNormal = holder.findView(R.id.in_line_margin_left_16dp);
        TextView lineLong = (TextView) holder.findView(R.id.tv_gray_black);
        UiHelper.setTextViewValue(professionView, model.getProfession());
        // Exactly one divider is visible: isGroupEnd true shows the long line and hides the
        // indented one, and false does the reverse.
        lineNormal.setVisibility(model.isGroupEnd() ? View.GONE : View.VISIBLE);
        lineLong.setVisibility(model.isGroupEnd() ? View.VISIBLE : View.GONE);
    }
}
