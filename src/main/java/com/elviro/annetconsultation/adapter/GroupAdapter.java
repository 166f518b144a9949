/*
 * Binds each group to a list row that shows only the group's name.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 分组名称列表Adapter
 */

public class GroupAdapter extends LayoutListAdapter<Group> {
    public GroupAdapter(Context context, List<Group> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, Group item) {
        // The row layout passed to the constructor must contain this id, and the cast assumes it
        // is a TextView.
        TextView txtGroupName = (TextView) viewHolder.findView(R.id.tv_group_name);
        UiHelper.setTextViewValue(txtGroupName,item.getGroup_name());
    }

}
