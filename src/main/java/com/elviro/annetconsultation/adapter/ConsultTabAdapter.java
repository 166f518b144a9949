/*
 * Binds each tab title string straight into the single text view of the consultation tab layout,
 * leaving inflation and row recycling to LayoutListAdapter.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 功能：会诊的tab适配器
 *
 */

public class ConsultTabAdapter extends LayoutListAdapter<String>{

    public ConsultTabAdapter(Context context, List<String> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, String item) {
        UiHelper.setTextViewValue((TextView)holder.findView(R.id.tv_medical_consult_tab), item);
    }
}
