/*
 * Renders nursing menu rows, each with a title and an icon picked from a small code.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 护理界面
 */
public class NurseAdapter extends LayoutListAdapter<NurseBean> {
    private List<NurseBean> items;

    public NurseAdapter(Context context, List<NurseBean> items, int layoutId) {
        super(context, items, layoutId);
        // This holds the list given at construction; setItems updates only the base class list.
        this.items = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, NurseBean bean) {
        // Icon codes "1", "2" and "3" map to nursing icons. Any other code clears the image.
        ImageView icon = (ImageView) viewHolder.findView(R.id.iv_icon);
        viewHolder.setText(R.id.tv_title, bean.getTitle());
        if("1".equals(bean.getIcon())){
            UiHelper.loadImageResource(icon, R.drawable.nursing_temperature);
        } else if("2".equals(bean.getIcon())) {
            UiHelper.loadImageResource(icon, R.drawable.nursing_record_grey);
        } else if("3".equals(bean.getIcon())) {
            UiHelper.loadImageResource(icon, R.drawable.nursing_record_first_grey);
        } else {
            // Clearing matters because a recycled row would otherwise keep the previous row's
            // icon.
            icon.setImageDrawable(null);
        }
    }

    @Override
    public void setItems(List<NurseBean> items) {
        super.setItems(items);
    }

}
