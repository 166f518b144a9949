/*
 * Binds a news row: title and date text, plus a thumbnail loaded from its URL with the white app
 * icon as placeholder.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.ITnewTimeBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class NewsAdapter extends LayoutListAdapter<ITnewTimeBean> {


    public NewsAdapter(Context context, List<ITnewTimeBean> data, int itemResId) {
        super(context, data, itemResId);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, ITnewTimeBean dataBean) {
        holder.setText(R.id.tv_itnew_title, dataBean.getPaperTitle());
        holder.setText(R.id.tv_itnew_date, dataBean.getPaperDate());

        ImageView photoView = (ImageView) holder.findView(R.id.iv_itnew_ico);
        // The placeholder stays if the thumbnail URL cannot be loaded.
        UiHelper.loadImageWithPlaceholder(dataBean.getPaperThumbrUrl(), photoView, R.drawable.annet_icon_appicon_white);
    }
}
