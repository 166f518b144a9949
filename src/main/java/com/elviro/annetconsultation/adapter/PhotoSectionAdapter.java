/*
 * Lists photo template sections by name. A selected section's row has a white background and the
 * others gray, which marks the current choice.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PhotoTemplateBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class PhotoSectionAdapter extends LayoutListAdapter<PhotoTemplateBean> {

    /**
     * Reassigned on every bind, so these fields hold only the views of the most recently bound
     * row.
     */
    private TextView limbsView;
    private LinearLayout sectionLayout;

    public PhotoSectionAdapter(Context context, ArrayList<PhotoTemplateBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, PhotoTemplateBean dataBean) {
        sectionLayout = (LinearLayout) holder.findView(R.id.ll_select_section);
        limbsView = (TextView) holder.findView(R.id.tv_item_limbs);

        String name = dataBean.getName();
        UiHelper.setTextViewValue(limbsView, name);
        // Both branches set a background, so a recycled row never keeps the previous item's color.
        if (dataBean.isSelect()) {
            sectionLayout.setBackgroundResource(R.color.common_bg_white);
        } else {
            sectionLayout.setBackgroundResource(R.color.common_bg_gray);
        }

    }


    /**
     * Only passes the list on to the base adapter's setItems.
     */
    public void setData(ArrayList<PhotoTemplateBean> sections) {
        super.setItems(sections);
    }
}
