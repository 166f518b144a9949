/*
 * Shows each alliance organisation by its union name in a single text view.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 联盟机构列表适配器
 */
public class LeagueUnionAdapter extends LayoutListAdapter<LeagueUnionBean> {

    public LeagueUnionAdapter(Context context, List<LeagueUnionBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, LeagueUnionBean dataBean) {
        // Writes the union name into the row's only text view.
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_league_name), dataBean.getUnionName());
    }
}
