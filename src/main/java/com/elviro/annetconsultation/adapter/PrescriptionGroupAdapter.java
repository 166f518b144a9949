/*
 * Feeds an expandable list of prescription orders grouped under string headers. groups gives the
 * header order and childMap maps each header string to its orders, so every child lookup goes from
 * group position to header, then to list, then to child position. Header views flip an up or down
 * arrow by expansion state. Child views show name, dose with unit, usage, frequency, start or
 * operate time, and optional type, skin-test, limit and urgent markers, and the divider is hidden
 * on each group's last row. Both view kinds reuse convertView through a holder stored in its tag.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;
import java.util.Map;

/**
 * 医嘱分组 adapter
 */
public class PrescriptionGroupAdapter extends BaseExpandableListAdapter {
    /**
     * Header strings double as childMap keys, so two equal headers share one child list.
     */
    private List<String> groups;
    private Map<String, List<Prescription>> childMap;

    /**
     * Used only to get a LayoutInflater for the rows.
     */
    private Context context;

    public PrescriptionGroupAdapter(Context context, List<String> groups, Map<String, List<Prescription>> childMap) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
    }

    @Override
    public int getGroupCount() {
        // A null group list counts as empty.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero when there is no map, the header is null or no list sits under that header; for
        // example, header "A" mapped to three orders gives 3.
        int count = 0;
        if (childMap != null) {
            String key = groups.get(groupPosition);
            if (key != null) {
                List<Prescription> childrenList = childMap.get(key);
                count = childrenList == null ? 0 : childrenList.size();
            }
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object obj = null;
        if (childMap != null) {
            String key = groups.get(groupPosition);
            if (key != null) {
                List<Prescription> childrenList = childMap.get(key);
                obj = childrenList == null ? null : childrenList.get(childPosition);
            }
        }
        return obj;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Inflation and view lookups happen only for a fresh row; a recycled row brings its holder
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prescription_expand_title, parent, false);

            holder = new GroupViewHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.icon = convertView.findViewById(R.id.iv_title_img);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        String title = groups.get(groupPosition);
        UiHelper.setTextViewValue(holder.title, title);
        // The arrow points up when the group is expanded and down when it is collapsed.
        if (isExpanded) {
            holder.icon.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            holder.icon.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prescription_expand_child, parent, false);

            holder = new ChildViewHolder();
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.doseOnce = convertView.findViewById(R.id.tv_dose_once);
            holder.useName = convertView.findViewById(R.id.tv_use_name);
            holder.recipeAvge = convertView.findViewById(R.id.tv_recipe_avge);
            holder.recipeType = convertView.findViewById(R.id.tv_recipe_type);

            holder.time = convertView.findViewById(R.id.tv_time);
            holder.skinTest = convertView.findViewById(R.id.tv_skin_test);
            holder.limitFlag = convertView.findViewById(R.id.tv_limit_flagv);
            holder.urgentFlag = convertView.findViewById(R.id.tv_urgent_flag);
            holder.buttonLine = convertView.findViewById(R.id.button_line);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Same lookup as getChild; when it finds no child, no field is set.
        if (childMap != null) {
            String key = groups.get(groupPosition);
            if (key != null) {
                List<Prescription> childrenList = childMap.get(key);
                Prescription child = childrenList == null ? null : childrenList.get(childPosition);
                if (child != null) {
                    UiHelper.setTextViewValue(holder.title, child.getItem_name());
                    // Dose and unit are joined with no space, so "500" and "mg" show as "500mg".
                    UiHelper.setTextViewValue(holder.doseOnce, child.getDose_once() + child.getDose_unit());
                    UiHelper.setTextViewValue(holder.useName, child.getUse_name());
                    UiHelper.setTextViewValue(holder.recipeAvge, child.getRecipe_avge());
                    // The type label is hidden when empty and otherwise shows the raw type text.
                    if (CommonUtil.isEmpty(child.getRecipe_type())) {
                        holder.recipeType.setVisibility(View.GONE);
                    } else {
                        holder.recipeType.setVisibility(View.VISIBLE);
                        holder.recipeType.setText(child.getRecipe_type());
                    }

                    // The begin date takes precedence; the operate date is used only when the
                    // begin date is empty.
                    if (!CommonUtil.isEmpty(child.getBegin_date())) {
                        UiHelper.setTextViewValue(holder.time, child.getBegin_date());
                    } else {
                        UiHelper.setTextViewValue(holder.time, child.getOperate_date());
                    }

                    // Any non-empty skin-test value shows the marker; the code sets only its
                    // visibility, never its text.
                    if (CommonUtil.isEmpty(child.getSkin_test())) {
                        holder.skinTest.setVisibility(View.GONE);
                    } else {
                        holder.skinTest.setVisibility(View.VISIBLE);
                    }

                    // Only the exact code "2" shows the limit marker, and empty or any other value
                    // hides it; the urgent flag below follows the same rule.
                    if (CommonUtil.isEmpty(child.getLimit_flag()) || !child.getLimit_flag().equals("2")) {
                        holder.limitFlag.setVisibility(View.GONE);
                    } else {
                        holder.limitFlag.setVisibility(View.VISIBLE);
                    }

                    if (CommonUtil.isEmpty(child.getUrgent_flag()) || !child.getUrgent_flag().equals("2")) {
                        holder.urgentFlag.setVisibility(View.GONE);
                    } else {
                        holder.urgentFlag.setVisibility(View.VISIBLE);
                    }

                    // 最后一项不显示分隔线
                    if (childPosition == childrenList.size() - 1) {
                        // For three orders, positions 0 and 1 keep the line and position 2 hides
                        // it.
                        holder.buttonLine.setVisibility(View.GONE);
                    } else {
                        holder.buttonLine.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every order row is selectable, so child click listeners receive taps.
        return true;
    }

    /**
     * Holders live in each row's tag, so findViewById runs once per inflated row.
     */
    static class GroupViewHolder {
        TextView title;
        ImageView icon;
    }

    static class ChildViewHolder {
        TextView title;// 标题
        TextView doseOnce;// 剂量
        TextView useName;// 方法
        TextView recipeAvge;// 频率
        TextView recipeType;// 长期临时
        TextView time;
        TextView skinTest;// 皮试
        TextView limitFlag;// 限制使用
        TextView urgentFlag;// 急
        View buttonLine;// 按钮上面的线

    }

}
