/*
 * Binds medical-record group rows that show a name and a count. A line under each row is blue for
 * the selected group and uses the head colour otherwise.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.EMRGroup;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 电子病历 病历分组 适配器
 */
public class EmrGroupAdapter extends LayoutListAdapter<EMRGroup> {

    public EmrGroupAdapter(Context context, List<EMRGroup> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, EMRGroup bean) {

        holder.setText(R.id.tv_emr_group_name, bean.getGroupName());
        // The count is passed straight to setText, as returned by the bean.
        holder.setText(R.id.tv_emr_group_count, bean.getCount());

        View line = holder.findView(R.id.tv_emr_group_line);

        // 选中的时候，线条显示蓝色
        if (bean.isSelected()) {
            line.setBackgroundColor(context.getResources().getColor(R.color.blue));
        } else {
            line.setBackgroundColor(context.getResources().getColor(R.color.common_base_head));
        }

        // Logs each bound group.
        Logger.logInfo(EmrGroupAdapter.class, bean.toString());
    }

    @Override
    public void setItems(List<EMRGroup> items) {
        super.setItems(items);
    }
}
