/*
 * Shows department names in a selection list. The selected item gets a white background and a
 * visible arrow, and the others get a gray background and an invisible arrow. The view fields are
 * overwritten on every bind, so they always refer to the most recently bound row.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 文件说明：科室适配器 <br/>
 */
public class SectionAdapter extends LayoutListAdapter<DeptListBean>
{
    /**
     * Reassigned on each bindViewHolder, so it refers only to the most recently bound row.
     */
    private ImageView arrow_general_right;
    private TextView sectionName;
    private LinearLayout ll_select_section;
    public SectionAdapter(Context context, List<DeptListBean> items, int layoutId)
    {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, DeptListBean deptListBean)
    {
        ll_select_section = (LinearLayout) holder.findView(R.id.ll_select_section);
        sectionName = (TextView) holder.findView(R.id.ll_select_section_name);
        arrow_general_right = (ImageView) holder.findView(R.id.iv_select_section_name_general_right);
        UiHelper.setTextViewValue(sectionName, deptListBean.getSectionName());
        // The state comes only from deptListBean.isSelect, so changing selection means updating
        // the beans and refreshing the list. INVISIBLE instead of GONE keeps the arrow's space, so
        // row layout stays the same in both states.
        if(deptListBean.isSelect()){
            ll_select_section.setBackgroundResource(R.color.common_bg_white);
            arrow_general_right.setVisibility(View.VISIBLE);
        }else{
            ll_select_section.setBackgroundResource(R.color.common_bg_gray);
            arrow_general_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setItems(List<DeptListBean> items)
    {
        // Only delegates to LayoutListAdapter.
        super.setItems(items);
    }
}
