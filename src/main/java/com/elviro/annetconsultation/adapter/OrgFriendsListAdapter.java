/*
 * Backs an expandable list of organization members grouped by header strings, with each group's
 * OrgFriendBean rows found in childrenMap by header. A position marker on each row (first,
 * onlyFirst, last) decides whether a department heading appears above it and whether its divider
 * shows. Row clicks go through toggleSelect, which either opens details or edits selectedMap
 * depending on singleSelect and selectMode; the summary text opens a summary-only detail screen.
 * selectedMap is keyed by userId, and getChildView copies it onto each bean's select flag before
 * drawing.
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

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrgFriendsListAdapter extends BaseExpandableListAdapter
{

    private Context context;
    private Map<String, List<OrgFriendBean>> childrenMap;
    private List<String> groups;
    /**
     * Created only when selectMode is true at construction, or supplied through setSelectedMap;
     * updateCheckIcon reads it on every child bind.
     */
    private LinkedHashMap<String, Object> selectedMap;
    private boolean selectMode = false;
    private boolean singleSelect = false;
    private OnSelectionCountListener selectionListener;
    /**
     * Copied onto each bean while it is bound, before the bean can be passed to a detail screen.
     */
    private String orgName;

    public OrgFriendsListAdapter(Context context, Map<String, List<OrgFriendBean>> childrenMap, List<String> groups, boolean selectMode, boolean singleSelect, String orgName)
    {
        this.context = context;
        this.childrenMap = childrenMap;
        this.groups = groups;
        this.selectMode = selectMode;
        this.singleSelect = singleSelect;
        this.orgName = orgName;
        if (selectMode)
            selectedMap = new LinkedHashMap<>();
    }

    public List<String> getGroups()
    {
        return groups;
    }

    @Override
    public int getGroupCount()
    {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return childrenMap.get(groups.get(groupPosition)) == null ? 0 : childrenMap.get(groups.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return childrenMap.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupHolder holder;
        if (convertView != null && convertView.getTag(groupPosition) != null)
        {
            holder = (GroupHolder) convertView.getTag(groupPosition);
        }

        else
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_org_friends_parent, null);
            holder = new GroupHolder();
            holder.groupText = (TextView) convertView.findViewById(R.id.tv_item_org_friends_parent);
            convertView.setTag(groupPosition);
        }

        // A "♥" header is shown as "↑"; other titles are trimmed and shown as they are.
        String groupTitle = groups.get(groupPosition).trim();
        if ("♥".equals(groupTitle))
            groupTitle = "↑";
        holder.groupText.setText(groupTitle);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        System.currentTimeMillis();
        ChildHolder holder;
        if (convertView != null && convertView.getTag(childPosition) != null)
        {
            holder = (ChildHolder) convertView.getTag(childPosition);
        }
        else
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_org_friends_child, null);
            holder = new ChildHolder();
            holder.container = (LinearLayout)convertView.findViewById(R.id.ll_org_friend_item);
            holder.deptLayout = (RelativeLayout)convertView.findViewById(R.id.rl_org_friends_child_dept_name);
            holder.deptNameText = (TextView)convertView.findViewById(R.id.tv_item_org_friends_dept_name);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_is_select);
            holder.avatar = (ImageView)convertView.findViewById(R.id.iv_org_friends_face);
            holder.rightTip = (ImageView)convertView.findViewById(R.id.iv_right_tip);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_item_org_friend_name);
            holder.summaryText = (TextView)convertView.findViewById(R.id.tv_right_person_summary);
            holder.divider = convertView.findViewById(R.id.v_org_friend_lines);
            holder.deptTopDivider = convertView.findViewById(R.id.v_org_dept_name_top_lines);
            convertView.setTag(childPosition);
        }

        OrgFriendBean item = childrenMap.get(groups.get(groupPosition)).get(childPosition);

        // A null entry leaves the view as it is.
        if (item == null)
            return convertView;

        item.setOrgName(orgName);

        // Updates the bean's flag from selectedMap before anything reads isSelect below.
        updateCheckIcon(holder, item);

        // 科室名称展示区域
        if ("first".equals(item.getPosition())||"onlyFirst".equals(item.getPosition()))
        {
            holder.deptLayout.setVisibility(View.VISIBLE);
            String deptCode = item.getDeptName().trim();
            if ("♥".equals(deptCode))
            {
                deptCode = CommonUtil.getStringRes(R.string.default_dept);
                holder.deptLayout.setVisibility(View.GONE);
            }
            UiHelper.setTextViewValue(holder.deptNameText, deptCode);
        }else
        {
            holder.deptLayout.setVisibility(View.GONE);
        }

        // onlyFirst and last rows close a department, so their divider is hidden.
        if ("onlyFirst".equals(item.getPosition())||"last".equals(item.getPosition())){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        // The first child of a group has no line above its heading.
        if (childPosition == 0)
            holder.deptTopDivider.setVisibility(View.GONE);
        else
            holder.deptTopDivider.setVisibility(View.VISIBLE);

        // Select mode shows the check icon; otherwise the arrow tip is shown instead.
        holder.checkIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.rightTip.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // isSelect was just set from selectedMap, so this image matches the one updateCheckIcon
        // set.
        holder.checkIcon.setImageResource(
                item.isSelect() ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey
        );
        UiHelper.loadImageWithPlaceholder(item.getHeadIconUrl(), holder.avatar, R.drawable.annet_chat_male);

        // Falls back to the trimmed userId when the trimmed name is empty; a null name would
        // throw.
        String name = item.getName().trim();
        String string = CommonUtil.isEmpty(name)?item.getUserId().trim():name;
        UiHelper.setTextViewValue(holder.nameText, string);

        // The same listener goes on the row and on the summary text; onClick tells them apart by
        // view id.
        ChildClickListener listener = new ChildClickListener(item, holder);
        holder.container.setOnClickListener(listener);
        holder.summaryText.setOnClickListener(listener);

        return convertView;
    }

    /**
     * Derives the row's selected state from selectedMap, so stale flags on reused beans are
     * corrected on every bind.
     */
    private void updateCheckIcon(ChildHolder holder, OrgFriendBean item)
    {
        item.setSelect(selectedMap.containsKey(item.getUserId()));
        holder.checkIcon.setImageResource(
                selectedMap.containsKey(item.getUserId()) ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey
        );
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
    }

    public LinkedHashMap<String, Object> getSelectedMap()
    {
        return selectedMap;
    }

    /**
     * 设置已选中成员列表
     */
    public void setSelectedMap(LinkedHashMap<String, Object> selectedMap)
    {
        this.selectedMap = selectedMap;
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Object> entry : selectedMap.entrySet())
            ids.add(entry.getKey());
        for(Map.Entry<String, List<OrgFriendBean>> entry : childrenMap.entrySet())
            markSelected(entry.getValue(), ids);
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Linear scan of the ids for each bean, stopping at the first match; it only ever sets flags
     * to true.
     */
    private void markSelected(List<OrgFriendBean> sourceList, List<String> sourceIds)
    {
        for (OrgFriendBean user : sourceList)
        {
            for (String userId : sourceIds)
            {
                if (user.getUserId().equals(userId))
                {
                    user.setSelect(true);
                    break;
                }
            }
        }
    }

    /**
     * singleSelect is checked before selectMode. Tapping the selected row empties the map; tapping
     * another row replaces it, so with A selected, tapping B gives {B}. The full redraw lets
     * updateCheckIcon re-derive every flag, including the deselected one.
     */
    private void toggleSelect(OrgFriendBean bean, ChildHolder holder)
    {
        String userId = bean.getUserId();
        if (singleSelect)
        {
            if (selectedMap.containsKey(userId))
            {
                selectedMap.clear();
            }else
            {
                selectedMap.clear();
                bean.setSelect(true);
                selectedMap.put(userId, bean);
            }
            notifyDataSetChanged();
            notifySelectionChanged();
        }
        else if (selectMode)
        {
            // Multi-select toggles only this row and updates its icon directly, without a full
            // redraw.
            if (selectedMap.containsKey(userId))
            {
                selectedMap.remove(userId);
                bean.setSelect(false);
                holder.checkIcon.setImageResource(R.drawable.annet_check_circle_grey);
            }
            else
            {
                selectedMap.put(userId, bean);
                bean.setSelect(true);
                holder.checkIcon.setImageResource(R.drawable.annet_general_check_blue);
            }
            notifySelectionChanged();
        }
        else
        {
            //点击查看详细
            Intent intent = new Intent(context, UserDetailActivity.class);
            intent.putExtra("user", bean);
            intent.putExtra("userBeanType", "OrgFriendBean");
            context.startActivity(intent);
        }
    }

    /**
     * Opens the detail screen in summary-only mode for this member.
     */
    private void showSummary(OrgFriendBean item)
    {
        Intent intent = new Intent(context, UserDetailActivity.class);
        intent.putExtra("user", item);
        intent.putExtra("userBeanType", "OnlyShowSummary");
        context.startActivity(intent);

    }

    /**
     * Skipped when there is no listener or no selection map.
     */
    private void notifySelectionChanged()
    {
        if (selectionListener != null&&selectedMap!=null)
            selectionListener.onCountChanged(selectedMap.size());
    }

    public void setSelectionListener(OnSelectionCountListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    public interface OnSelectionCountListener
    {
        void onCountChanged(int count);
    }

    class GroupHolder
    {
        TextView groupText;
    }

    class ChildHolder
    {
        LinearLayout container;
        RelativeLayout deptLayout;
        TextView deptNameText;
        ImageView checkIcon;
        ImageView avatar;
        ImageView rightTip;
        TextView nameText;
        View divider;
        View deptTopDivider;
        TextView summaryText;
    }

    private class ChildClickListener implements View.OnClickListener
    {
        private OrgFriendBean bean;
        private ChildHolder holder;

        ChildClickListener(OrgFriendBean bean, ChildHolder holder)
        {
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ll_org_friend_item:
                    toggleSelect(bean, holder);
                    break;
                case R.id.tv_right_person_summary:
                    showSummary(bean);
                    break;
            }
        }
    }
}
