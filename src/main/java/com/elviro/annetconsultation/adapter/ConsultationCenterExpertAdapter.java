/*
 * Feeds an expandable list in which each group is a string key from groupNames and each child is
 * an expert bean taken from expertMap under that key. Group rows show the trimmed key. Child rows
 * show a department header, separator lines, avatar, name and an optional check icon, driven by
 * the bean's position marker and select flag. Tapping a child row either toggles the expert in the
 * caller's selectedMap, when check icons are visible, or opens the user detail screen; tapping the
 * summary always opens it. Each toggle reports the new map size through ExpertSelectListener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConsultationCenterExpertAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Maps a group key to its experts. getChildrenCount treats a missing key as zero children, but
     * getChild and getChildView expect an entry to exist for every key in groupNames.
     */
    private Map<String, List<ConsultationCenterExpertBean>> expertMap;
    private List<String> groupNames;
    /**
     * When true, each toggle first clears every selection, so at most one expert stays in
     * selectedMap.
     */
    private boolean selectMode = false;
    /**
     * Controls two things: whether rows show the check icon, and whether a row tap toggles
     * selection instead of opening details.
     */
    private boolean checkVisible = false;
    /**
     * Map of selected experts keyed by user id. The reference is kept as passed, so additions,
     * removals and clears made here are visible to the caller holding the same map.
     */
    private LinkedHashMap<String, Object> selectedMap;
    private ExpertSelectListener selectListener;

    public ConsultationCenterExpertAdapter(ConsultationCenterExpertListActivity activity,
                                           HashMap<String, List<ConsultationCenterExpertBean>> map,
                                           List<String> groupNames,
                                           LinkedHashMap<String, Object> selectedMap) {
        super();
        this.context = activity;
        this.expertMap = map;
        this.groupNames = groupNames;
        this.selectedMap = selectedMap;
    }

    public List<String> getGroupNames() {
        return groupNames;
    }

    @Override
    public int getGroupCount() {
        // A null name list is treated as having no groups.
        return groupNames == null ? 0 : groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks the list up twice by group name; a key without a list counts as zero children.
        return expertMap.get(groupNames.get(groupPosition)) == null ? 0 : expertMap.get(groupNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expertMap.get(groupNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list cannot rely on ids
        // after the data changes; child ids also repeat across groups.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View view = convertView;
        // The row view is reused only when it carries a holder under a tag key equal to this
        // position; otherwise a fresh row is inflated.
        if (convertView != null && convertView.getTag(groupPosition) != null) {
            holder = (GroupViewHolder) convertView.getTag(groupPosition);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_org_friends_parent, null);
            holder = new GroupViewHolder();
            holder.groupNameView = (TextView) view.findViewById(R.id.tv_item_org_friends_parent);
            view.setTag(groupPosition);
        }
        String groupName = groupNames.get(groupPosition).trim();
        groupName = "\u2665".equals(groupName) ? "\u2191" : groupName;
        holder.groupNameView.setText(groupName);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        ChildViewHolder holder;
        View view = convertView;
        if (convertView != null && convertView.getTag(childPosition) != null) {
            holder = (ChildViewHolder) convertView.getTag(childPosition);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_org_friends_child, null);
            holder = new ChildViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_org_friend_item);
            holder.deptLayout = (RelativeLayout) view.findViewById(R.id.rl_org_friends_child_dept_name);
            holder.deptNameView = (TextView) view.findViewById(R.id.tv_item_org_friends_dept_name);
            holder.selectIconView = (ImageView) view.findViewById(R.id.iv_is_select);
            holder.faceView = (ImageView) view.findViewById(R.id.iv_org_friends_face);
            holder.nameView = (TextView) view.findViewById(R.id.tv_item_org_friend_name);
            holder.summaryView = (TextView) view.findViewById(R.id.tv_right_person_summary);
            holder.lineView = view.findViewById(R.id.v_org_friend_lines);
            holder.topLineView = view.findViewById(R.id.v_org_dept_name_top_lines);

            view.setTag(childPosition);
        }
        final ConsultationCenterExpertBean bean = expertMap.get(groupNames.get(groupPosition)).get(childPosition);
        if (bean != null) {
            // The department header appears only on beans marked "first" or "onlyFirst", so each
            // department run gets one heading.
            if ("first".equals(bean.getPosition()) || "onlyFirst".equals(bean.getPosition())) {
                // 显示科室名称
                holder.deptLayout.setVisibility(View.VISIBLE);
                String departmentName = bean.getDepartmentName().trim();
                // The department name U+2665 sets the default-department text but then hides the
                // header again, so that run shows no heading.
                if ("\u2665".equals(departmentName)) {
                    departmentName = CommonUtil.getStringRes(R.string.default_dept);
                    holder.deptLayout.setVisibility(View.GONE);

                }
                UiHelper.setTextViewValue(holder.deptNameView, departmentName);
            } else {
                // 隐藏科室名称
                holder.deptLayout.setVisibility(View.GONE);
            }
            // 处理底部横线，最后一个人底部没有
            if ("onlyFirst".equals(bean.getPosition()) || "last".equals(bean.getPosition())) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            // 处理顶部横线，第一个人顶部没有
            if (childPosition == 0) {
                holder.topLineView.setVisibility(View.GONE);
            } else {
                holder.topLineView.setVisibility(View.VISIBLE);
            }
            // The icon follows the bean's own select flag, not selectedMap, so the two must be
            // kept in step; toggleSelect and clearSelection do this.
            holder.selectIconView.setImageResource(bean.isSelect() ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
            holder.selectIconView.setVisibility(checkVisible ? View.VISIBLE : View.GONE);

            UiHelper.loadImageWithPlaceholder(bean.getFaceUrl(), holder.faceView, R.drawable.annet_chat_male);

            String name = bean.getName().trim();
            // Both name and user id are trimmed before use, so neither may be null. An empty name
            // falls back to the user id.
            name = CommonUtil.isEmpty(name) ? bean.getUserId().trim() : name;
            UiHelper.setTextViewValue(holder.nameView, name);
            // A new listener is made on every bind with the current bean and holder, so a recycled
            // row always acts on the expert it last displayed.
            ChildClickListener clickListener = new ChildClickListener(bean, holder);
            holder.itemLayout.setOnClickListener(clickListener);
            holder.summaryView.setOnClickListener(clickListener);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * 设置单选模式（每次选择前清空已选）
     *
     * @param selectMode 是否单选
     */
    public void setSelectMode(boolean selectMode) {
        // Read at the next toggle; it does not change selections already made.
        this.selectMode = selectMode;
    }

    /**
     * Rows already on screen keep their icon visibility until they are bound again.
     */
    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    // 私有控件处理方法封装

    /**
     * 跳转到专家个人信息界面
     *
     * @param bean 专家实体类
     */
    private void openUserDetail(ConsultationCenterExpertBean bean) {
        // 跳转到用户详细信息界面
        Intent intent = new Intent(context,
                UserDetailActivity.class);
        // Passes the bean itself as an extra, labelled with its class name under "userBeanType".
        intent.putExtra("user", bean);
        intent.putExtra("userBeanType", "ConsultationCenterExpertBean");
        context.startActivity(intent);
    }

    /**
     * 切换专家的选中状态（单选模式下先清空之前的选择）
     *
     * @param bean   专家实体类
     * @param holder 控件持有者
     */
    private void toggleSelect(ConsultationCenterExpertBean bean, ChildViewHolder holder) {
        // A bean with an empty user id only logs; nothing changes and no count is sent. For
        // example, in single mode with A selected, tapping B clears the map and all flags and then
        // adds B, giving a count of 1. Tapping B again clears, then removes B, giving a count of
        // 0.
        String identify = bean.getUserId();
        if (CommonUtil.isEmpty(identify)) {
            Logger.logInfo(ConsultationCenterExpertAdapter.class, "selectBean ---- StringUtil.StringisEmpty(identify)");
        } else {
            if (selectedMap.containsKey(identify)) {
                clearSelection(selectMode);
                // 在选中map中移除该识别号
                selectedMap.remove(identify);
                bean.setSelect(false);
                // The tapped row's icon is set directly so it updates without a rebind. In single
                // mode, clearSelection has already redrawn the other rows.
                holder.selectIconView.setImageResource(R.drawable.annet_check_circle_grey);
            } else {
                clearSelection(selectMode);
                selectedMap.put(identify, bean);
                bean.setSelect(true);
                holder.selectIconView.setImageResource(R.drawable.annet_general_check_blue);
            }
            notifySelectCount();
        }
    }

    /**
     * 清空之前所有的选择
     *
     * @param isOnlySelf 是否仅仅可以选一个(单选模式)
     */
    private void clearSelection(boolean isOnlySelf) {
        if (isOnlySelf) {
            selectedMap.clear();
            // Resets the flag on every bean in every group, so the other rows lose their check
            // icon when redrawn.
            for (Map.Entry<String, List<ConsultationCenterExpertBean>> entry : expertMap.entrySet()) {
                for (ConsultationCenterExpertBean consultationCenterExpertBean : entry.getValue()) {
                    consultationCenterExpertBean.setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 通知选中的数量变化
     */
    private void notifySelectCount() {
        // Skipped when no listener has been set, or when no map was given.
        if (selectListener != null && selectedMap != null) {
            selectListener.onSelectCountChanged(selectedMap.size());
        }
    }

    public void setSelectListener(ExpertSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface ExpertSelectListener {
        // 当选中的数量发生变化的时候回调
        void onSelectCountChanged(int count);
    }

    //组名部分

    class GroupViewHolder {
        TextView groupNameView;
    }

    // 成员布局

    class ChildViewHolder {
        LinearLayout itemLayout;
        RelativeLayout deptLayout;
        TextView deptNameView;
        ImageView selectIconView;
        ImageView faceView;
        TextView nameView;
        TextView summaryView;
        View lineView;
        View topLineView;
    }

    private class ChildClickListener implements View.OnClickListener {

        private ChildViewHolder holder;
        private ConsultationCenterExpertBean bean;

        // 记录被点击的条目
        public ChildClickListener(ConsultationCenterExpertBean bean, ChildViewHolder holder) {
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Row taps depend on checkVisible, while the summary view always opens the detail
            // screen; clicks from any other view do nothing.
            switch (v.getId()) {
                case R.id.ll_org_friend_item:
                    if (checkVisible) {
                        toggleSelect(bean, holder);
                    } else {
                        openUserDetail(bean);
                    }
                    break;
                case R.id.tv_right_person_summary:
                    openUserDetail(bean);
                    break;
                default:
                    break;
            }
        }
    }
}
