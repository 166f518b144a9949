/*
 * Binds each city name string into its filter row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 筛选省市区 城市 适配器
 */
public class FilterCityAdapter extends LayoutListAdapter<String> {

    /**
     * Overwritten on every bind, so it only holds the view of the most recently bound row.
     */
    private TextView cityView;

    public FilterCityAdapter(Context context, List<String> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, String bean) {
        cityView = (TextView) holder.findView(R.id.tv_filter_city);
        UiHelper.setTextViewValue(cityView, bean);
    }

    @Override
    public void setItems(List<String> items) {
        super.setItems(items);
    }
}
