/*
 * Binds province filter rows. A selected province gets a white background and a visible check
 * icon; any other province gets a grey background and a hidden icon.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ProvinceBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 筛选省市区 省 适配器
 */
public class FilterProvinceAdapter extends LayoutListAdapter<ProvinceBean> {

    /**
     * These view fields are reassigned on every bind and only refer to the most recently bound
     * row.
     */
    private TextView provinceNameView;
    private ImageView provinceCheckIcon;
    // 省布局，选中和未选中状态不一样
    private LinearLayout provinceLayout;

    public FilterProvinceAdapter(Context context, List<ProvinceBean> items, int itemLayout) {
        super(context, items, itemLayout);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, ProvinceBean bean) {
        provinceLayout = (LinearLayout) holder.findView(R.id.ll_filter_province);
        provinceNameView = (TextView) holder.findView(R.id.ll_filter_province_name);

        provinceCheckIcon = (ImageView) holder.findView(R.id.ll_filter_province_general_right);
        UiHelper.setTextViewValue(provinceNameView, bean.getProvinceName());
        // Both states are set on every bind, so a recycled row never keeps another province's
        // highlight.
        if (bean.isSelect()) {
            // 修改布局背景为白色
            provinceLayout.setBackgroundResource(R.color.common_bg_white);
            // 显示选中图标
            provinceCheckIcon.setVisibility(View.VISIBLE);
        } else {
            // 修改布局背景为灰色
            provinceLayout.setBackgroundResource(R.color.common_bg_gray);
            // 隐藏选中图标
            provinceCheckIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setItems(List<ProvinceBean> items) {
        super.setItems(items);
    }
}
