/*
 * Binds a PACS exam row with modality, body part and date, and shows its selection icon only when
 * the bean's selected value is 1.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * Pacs检查
 *
 */

public class PacsTypeAdapter extends LayoutListAdapter<PACSDetailedBean> {

    public PacsTypeAdapter(Context context, List<PACSDetailedBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PACSDetailedBean pacsDetailedBean) {
        //@formatter:off
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_pacs_type), pacsDetailedBean.getFEXAM_MODALITY());
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_pacs_part), pacsDetailedBean.getFEXAM_PART());
        UiHelper.setTextViewValue((TextView) viewHolder.findView(R.id.tv_pacs_date), pacsDetailedBean.getFEXAM_TIME());
        //@formatter:on
        View view = viewHolder.findView(R.id.iv_pacs_select);
        // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift when
        // selection changes.
        int vis = View.INVISIBLE;
        if (1 == pacsDetailedBean.getSelected()) {
            vis = View.VISIBLE;
        }
        view.setVisibility(vis);
    }
}
