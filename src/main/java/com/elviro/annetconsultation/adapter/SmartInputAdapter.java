/*
 * Binds one smart-input history entry, copying its time and message into two text views of the
 * given layout.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.SmartInputMessage;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 智能输入历史记录Acapter
 */
public class SmartInputAdapter extends LayoutListAdapter<SmartInputMessage> {

    public SmartInputAdapter(Context context, List<SmartInputMessage> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, SmartInputMessage item) {
        holder.setText(R.id.tv_smart_input_time, item.getTime());
        holder.setText(R.id.tv_smart_input_message, item.getMessage());
    }
}
