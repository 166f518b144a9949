/*
 * Binds each PacsTypeBean into a row of the layout supplied through LayoutListAdapter: the type
 * name goes into the text view, and the selection bar shows only for the bean marked selected.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PacsTypeBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PacsTypeAdapter2 extends LayoutListAdapter<PacsTypeBean> {

    public PacsTypeAdapter2(Context context, List<PacsTypeBean> itemList, int layoutId) {
        super(context, itemList, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PacsTypeBean item) {
        TextView pacsTypeTextView = (TextView) holder.findView(R.id.tv_pacs_type);
        UiHelper.setTextViewValue(pacsTypeTextView, item.getPacsType());

        View selectBar = holder.findView(R.id.v_pacs_type_select);
        // GONE rather than INVISIBLE, so unselected rows reserve no space for the bar.
        selectBar.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
    }
}
