/*
 * Backs an expandable contacts list. Headers come from groups, and each header string is the key
 * in childrenMap for that group's UserBaseInfoBean rows. getChildView uses reserved userId values
 * to give the fixed entry rows bundled icons, loads a downloaded avatar for ordinary users, and
 * attaches a fresh ChildClickListener to each row. In select mode a click toggles the user in
 * selectedMap (keyed by userId, in insertion order), updates the bean's select flag and reports
 * the new count to OnSelectionCountListener. Otherwise, special rows open their own screens and
 * ordinary users go through searchNetFriend before UserDetailActivity opens.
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
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.DoctorUnionActivity;
import com.elviro.annetconsultation.activity.MyGroupActivity;
import com.elviro.annetconsultation.activity.NewFriendActivity;
import com.elviro.annetconsultation.activity.OrgFriendActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactsListAdapter extends BaseExpandableListAdapter
{

    private Context context;
    /**
     * Rows per group, keyed by the exact strings held in groups; a header with no entry here
     * counts as zero children.
     */
    private Map<String, List<UserBaseInfoBean>> childrenMap;
    private List<String> groups;
    /**
     * Created only when the constructor gets selectMode true, or supplied later through
     * setSelectedMap; the click handler reads and writes it only in its select-mode branch.
     */
    private LinkedHashMap<String, Object> selectedMap;

    private boolean selectMode = false;
    /**
     * When true, picking a new row first clears every other selection; it does not stop a selected
     * row from being deselected.
     */
    private boolean singleSelect = false;
    private OnSelectionCountListener selectionListener;

    /**
     * The map and list are kept by reference, so later edits to them show only after
     * notifyDataSetChanged.
     */
    public ContactsListAdapter(Context context, Map<String, List<UserBaseInfoBean>> childrenMap, List<String> groups, boolean selectMode)
    {
        this.context = context;
        this.childrenMap = childrenMap;
        this.groups = groups;
        this.selectMode = selectMode;
        if (selectMode)
            selectedMap = new LinkedHashMap<>();
    }

    /**
     * Swaps the row data without redrawing; the caller must still call notifyDataSetChanged.
     */
    public void setChildrenMap(Map<String, List<UserBaseInfoBean>> childrenMap)
    {
        this.childrenMap = childrenMap;
    }

    public List<String> getGroups()
    {
        return groups;
    }

    public void setGroups(List<String> groups)
    {
        this.groups = groups;
    }

    @Override
    public int getGroupCount()
    {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A header missing from childrenMap gives 0 instead of failing.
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
        // Unlike getChildrenCount there is no null check, so this is only valid for positions the
        // count reported.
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
        // Child ids are only the index within a group, so they repeat across groups; hasStableIds
        // returns false accordingly.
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
                    .inflate(R.layout.contacts_group_item, null);
            holder = new GroupHolder();
            holder.groupText = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(groupPosition);
        }

        // Titles are trimmed before comparison: "♥" hides the header text, "★" is shown as "↑",
        // and any other title is shown as it is.
        String groupTitle = groups.get(groupPosition).trim();
        if ("♥".equals(groupTitle))
        {
            holder.groupText.setVisibility(View.GONE);
        }
        else if ("★".equals(groupTitle))
        {
            holder.groupText.setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(holder.groupText, "↑");
        }
        else
        {
            holder.groupText.setVisibility(View.VISIBLE);
            UiHelper.setTextViewValue(holder.groupText, groupTitle);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        // Set for spacer rows so that the divider check further down also hides their divider.
        boolean isBlank = false;
        ChildHolder holder;
        if (convertView != null && convertView.getTag(childPosition) != null)
        {
            holder = (ChildHolder) convertView.getTag(childPosition);
        }
        else
        {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.contacts_child_item, null);
            holder = new ChildHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_net_friend_item);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_is_select);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_net_friends_face);
            holder.newNoticeIcon = (ImageView) convertView.findViewById(R.id.iv_item_new_friend_notice);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_net_friend_name);
            holder.divider = convertView.findViewById(R.id.v_net_friend_lines);
            convertView.setTag(childPosition);
        }

        UserBaseInfoBean item = childrenMap.get(groups.get(groupPosition)).get(childPosition);
        // The userId doubles as a row kind: reserved ids such as NewFriends or GroupChat mark
        // fixed entries that get bundled icons instead of a downloaded avatar.
        String id = item.getUserId();
        // blank spacer row: shrink height and hide its content
        if ("BlankSpace".equals(id)){
            isBlank = true;
            ViewGroup.LayoutParams params = holder.container.getLayoutParams();
            // The spacer is 34dp tall, converted to pixels for the screen's density.
            params.height = DialogUtil.dip2px(context,34.0F);
            holder.container.setLayoutParams(params);
            holder.avatar.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.newNoticeIcon.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        else
        if ("NewFriends".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contact_new_add);
            // The new-request dot follows the bean's isNotice flag.
            holder.newNoticeIcon.setVisibility(item.isNotice()?View.VISIBLE:View.GONE);
        }
        else if ("GroupChat".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contacts_groups);
        }
        else if ("OrgFriends".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contart_hospital_friends);
        }
        else if ("ExpertDoctors".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contart_cec_xxhdpi);
        }
        else if ("AnnetCustomService".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contart_customer_service);
        }
        else if ("SelectConsultationMember".equals(id))
        {
            holder.avatar.setImageResource(R.drawable.annet_contacts_groups);
        }
        else
        {
            // Ordinary users show the head icon from its URL, with the default avatar as a
            // placeholder.
            UiHelper.loadImageWithPlaceholder(item.getHeadIconUrl(), holder.avatar, R.drawable.annet_chat_male);
        }

        // The last row of a group and spacer rows draw no divider; in a group of three rows, only
        // rows 0 and 1 show one.
        if (isLastChild||isBlank){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Shows the trimmed sort name, or the trimmed userId when the sort name is empty after
        // trimming; a null sort name would throw here.
        String username = item.getSortName().trim();
        String string = CommonUtil.isEmpty(username)?item.getUserId().trim():username;
        UiHelper.setTextViewValue(holder.nameText, string);

        // The check icon appears only in select mode, and its image comes from the bean's own
        // isSelect flag, which the click handler keeps in step with selectedMap.
        holder.checkIcon.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkIcon.setImageResource(item.isSelect() ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
        // A new listener on every bind ties clicks to this row's current bean and holder, so a
        // reused view does not act on the row it showed before.
        ChildClickListener listener = new ChildClickListener(item, holder);
        holder.container.setOnClickListener(listener);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child reports as selectable; the actual click handling is the container listener
        // set in getChildView.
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

    public void setSelectedMap(LinkedHashMap<String, Object> selectedMap)
    {
        this.selectedMap = selectedMap;
    }

    /**
     * Flattens every group's list in the map's iteration order into a new list; a null list value
     * in the map would throw.
     */
    public List<UserBaseInfoBean> getAllUsers()
    {
        List<UserBaseInfoBean> all = new ArrayList<>();
        for (Map.Entry<String, List<UserBaseInfoBean>> entry : childrenMap.entrySet())
        {
            all.addAll(entry.getValue());
        }
        return all;
    }

    /**
     * Applies from the next click on; existing selections are left unchanged.
     */
    public void setSingleSelect(boolean singleSelect)
    {
        this.singleSelect = singleSelect;
    }

    class GroupHolder
    {
        TextView groupText;
    }

    class ChildHolder
    {
        LinearLayout container;
        ImageView checkIcon;
        ImageView avatar;
        TextView nameText;
        ImageView newNoticeIcon;
        View divider;
    }

    /**
     * Captures the bean and holder bound when the row was drawn, so the click updates exactly that
     * row's icon.
     */
    private class ChildClickListener implements View.OnClickListener
    {

        private UserBaseInfoBean bean;
        private ChildHolder holder;

        public ChildClickListener(UserBaseInfoBean bean, ChildHolder holder)
        {
            this.bean = bean;
            this.holder = holder;
        }

        @Override
        public void onClick(View view)
        {
            // The listener is only set on the row container, so this single case covers every
            // click it receives.
            switch (view.getId())
            {
                case R.id.ll_net_friend_item:
                    //跳转到联系人详细界面
                    String userId = bean.getUserId();
                    // In select mode a click never navigates: it toggles membership and returns
                    // before the navigation branches.
                    if (selectMode)
                    {
                        if (selectedMap.containsKey(userId))
                        {
                            selectedMap.remove(userId);
                            bean.setSelect(false);
                            holder.checkIcon.setImageResource(R.drawable.annet_check_circle_grey);
                        }
                        else
                        {
                            // For single select, the map and every other bean's flag are cleared
                            // across all groups before this user is added. The redraw removes
                            // ticks from rows that are not this one; for example, with A selected,
                            // tapping B leaves only {B}.
                            if (singleSelect)
                            {
                                selectedMap.clear();
                                for (Map.Entry<String, List<UserBaseInfoBean>> entry : childrenMap.entrySet())
                                {
                                    List<UserBaseInfoBean> children = entry.getValue();
                                    for (UserBaseInfoBean u : children)
                                    {
                                        // 清空掉其他所有的选中item
                                        if (!userId.equals(u.getUserId()))
                                            u.setSelect(false);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                            selectedMap.put(userId, bean);
                            bean.setSelect(true);
                            holder.checkIcon.setImageResource(R.drawable.annet_general_check_blue);
                        }
                        // The count is reported after every toggle; selecting a second user
                        // reports 2.
                        if (selectionListener != null)
                            selectionListener.onCountChanged(selectedMap.size());
                        return;
                    }

                    // Spacer rows ignore clicks.
                    if ("BlankSpace".equals(userId))
                    {

                    }
                    else
                    if ("NewFriends".equals(userId))
                    {
                        // Opening the new-friend screen first marks all system messages as read.
                        DaoManager.getInstance().getSystemMsgDao().markAllRead();
                        Intent intent = new Intent(context, NewFriendActivity.class);
                        context.startActivity(intent);
                    }
                    else if ("GroupChat".equals(userId))
                    {
                        Intent intent = new Intent(context, MyGroupActivity.class);
                        context.startActivity(intent);
                    }
                    else if ("OrgFriends".equals(userId))
                    {
                        Intent intent = new Intent(context, OrgFriendActivity.class);
                        context.startActivity(intent);
                    }
                    else if ("ExpertDoctors".equals(userId))
                    {
                        //查看医联体
                        Intent intent = new Intent(context, DoctorUnionActivity.class);
                        context.startActivity(intent);
                    }
                    else if ("AnnetCustomService".equals(userId))
                    {
                        //启动到联系我们界面
                        Intent intent = new Intent(context, ChatActivity.class);
                        // Opens a chat with a fixed session type and session id.
                        intent.putExtra("sessionType", 0);
                        intent.putExtra("sessionId", "200061");
                        context.startActivity(intent);
                    }
                    else if ("SelectConsultationMember".equals(userId))
                    {
                        // Needs an org code from FocusPatientCache; without one, a toast asks the
                        // user to choose a patient and nothing opens.
                        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                        Consultation consultation = new Consultation();
                        Intent intent = new Intent(context, ConsultationCenterListActivity.class);
                        if(CommonUtil.isEmpty(FocusPatientCache.getOrgCode())){
                            ToastUtil.show("请先选择病人");
                            return;
                        }
                        consultation.setOrgCode(FocusPatientCache.getOrgCode());
                        // Opens the consultation center list for viewing only: no selection, an
                        // empty select map, and a Consultation that carries just the org code.
                        intent.putExtra("isCreateGroup", false);
                        intent.putExtra("isConsultation", false);
                        intent.putExtra("isSingleSelect", false);
                        intent.putExtra("needSelect", false);
                        intent.putExtra("selectMap",map);
                        intent.putExtra("consultation", consultation);
                        context.startActivity(intent);
                    }
                    else
                        searchNetFriend(bean);
                    break;
            }
        }
    }

    /**
     * 查询联系人
     */
    private void searchNetFriend(final UserBaseInfoBean user)
    {
        // A null bean is logged and ignored.
        if (user == null){
            Logger.logInfo(ContactsListAdapter.class,"searchNetFriend ---- bean == null");
            return;
        }
        String userId = user.getUserId();
        String phone = user.getPhone();
        // Looks the user up through the Tencent IM helper by id and phone, passing "" for an empty
        // phone. On a result the returned bean is shown; on a message the list's own bean is shown
        // instead, so whichever callback fires opens the detail screen.
        TencentImHelper.searchUserByPhone(
                userId,CommonUtil.isEmpty(phone)?"":phone,new ResultCallback()
                {
                    @Override
                    public void onResult(Object data)
                    {
                        // Assumes the helper delivers a UserBaseInfoBean as the result object.
                        UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) data;
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("user", userBaseInfoBean);
                        intent.putExtra("userBeanType", "UserBaseInfoBean");
                        context.startActivity(intent);
                    }

                    @Override
                    public void onMessage(String message)
                    {
                        Logger.logInfo(ContactsListAdapter.class,"searchNewFriends ---- "+message+ " ---- 直接显示互联网信息："+user.toString());
                        Intent intent = new Intent(context, UserDetailActivity.class);
                        intent.putExtra("user", user);
                        intent.putExtra("userBeanType", "UserBaseInfoBean");
                        context.startActivity(intent);
                    }
                });
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Only delegates; the single-select click path calls it to redraw every row's check icon.
        super.notifyDataSetChanged();
    }

    public void setSelectionListener(OnSelectionCountListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    /**
     * Receives the size of selectedMap after each select-mode toggle.
     */
    public interface OnSelectionCountListener
    {
        void onCountChanged(int count);
    }
}
