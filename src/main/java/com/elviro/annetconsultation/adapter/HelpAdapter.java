/*
 * Lists help topics by title, with a divider under every row except the one at the last index of
 * the constructor's list.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class HelpAdapter extends LayoutListAdapter<HelpItemBean> {
    private List<HelpItemBean> initialItems;

    public HelpAdapter(Context context, List<HelpItemBean> items, int layoutResId) {
        super(context, items, layoutResId);
        this.initialItems = items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, HelpItemBean item) {
        TextView tvHelp = (TextView) viewHolder.findView(R.id.tv_annet_help);
        View vLine = viewHolder.findView(R.id.v_annet_help_line);

        //最后一条线不显示
        int pos = viewHolder.getPosition();
        vLine.setVisibility((initialItems.size() - 1 == pos) ? View.GONE : View.VISIBLE);

        UiHelper.setTextViewValue(tvHelp, item.getTitle());
    }

    @Override
    public void setItems(List<HelpItemBean> notifications) {
        super.setItems(notifications);
    }

}
