/*
 * Shows each ICD entry as one text line, its code and name joined by a space.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class IcdAdapter extends LayoutListAdapter<ICDBean> {

    /**
     * Keeps the constructor's list reference; setItems below does not update it.
     */
    private List<ICDBean> items;

    public IcdAdapter(Context context, List<ICDBean> data, int itemResId) {
        super(context, data, itemResId);
        this.items = data;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, ICDBean dataBean) {
        // String concatenation turns a null code or name into the text "null".
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_icd10_item), dataBean.getIcdCode() + " " + dataBean.getName());
    }

    @Override
    public void setItems(List<ICDBean> itemDatas) {
        super.setItems(itemDatas);
    }
}
