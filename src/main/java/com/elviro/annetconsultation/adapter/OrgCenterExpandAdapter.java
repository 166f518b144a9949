/*
 * Backs an expandable list whose groups are organisations and whose children are that
 * organisation's consultation centers. Group rows show the organisation name, logo, an up or down
 * arrow for the expanded state and up to three control badges; child rows show only the center
 * name. Both row kinds reuse convertView and cache their subviews in a holder stored in the view
 * tag. Group and child ids are plain positions and ids are declared unstable, so the list cannot
 * track items across data changes by id.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.OrgCenterBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class OrgCenterExpandAdapter extends BaseExpandableListAdapter {

    private List<OrgCenterBean> orgCenterList;
    private Context context;

    public OrgCenterExpandAdapter(ConsultationCenterListActivity context, List<OrgCenterBean> list) {
        this.context = context;
        this.orgCenterList = list;
    }

    @Override
    public int getGroupCount() {
        // A null organisation list is treated as zero groups.
        return orgCenterList == null ? 0 : orgCenterList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose center list is null reports zero children, so getChild and getChildView
        // are not reached for it.
        List<ConsultationCenterBean> centerList = orgCenterList.get(groupPosition).getCenterList();
        return centerList == null ? 0 : centerList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orgCenterList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this does not check for a null center list; it relies on the
        // count having been zero for such groups.
        return orgCenterList.get(groupPosition).getCenterList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // A null parent is passed to inflate, so the layout's root layout parameters are not
            // applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_center_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The arrow is reset on every bind because a recycled group row may have been expanded
        // before.
        if (isExpanded) {
            holder.arrowView.setImageResource(R.drawable.annet_nav_up_grey_small);
        } else {
            holder.arrowView.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
        OrgCenterBean orgCenterBean = orgCenterList.get(groupPosition);
        UiHelper.setTextViewValue(holder.hospitalNameView, orgCenterBean.getConsultationName());
        String logoUrl = orgCenterBean.getLogoUrl();
        // An empty logo URL sets the default icon directly rather than starting a load.
        if (!CommonUtil.isEmpty(logoUrl)) {
            UiHelper.loadImageWithPlaceholder(logoUrl, holder.logoView, R.drawable.ic_hospital_defalut);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_hospital_defalut);
        }
        // Each badge is shown only when its flag string equals "1"; any other value, including
        // null, hides it, and "1".equals avoids a null dereference.
        holder.preControlView.setVisibility("1".equals(orgCenterBean.getPreControl()) ? View.VISIBLE : View.GONE);
        holder.afterControlView.setVisibility("1".equals(orgCenterBean.getAfterControl()) ? View.VISIBLE : View.GONE);
        holder.transControlView.setVisibility("1".equals(orgCenterBean.getReferralPreControl()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_org_center_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        ConsultationCenterBean centerBean = orgCenterList.get(groupPosition).getCenterList().get(childPosition);
        UiHelper.setTextViewValue(holder.nameView, centerBean.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected, so child clicks reach the list's child-click listener.
        return true;
    }

    /**
     * Caches the group row's subviews so findViewById runs only when a row is first inflated.
     */
    private static class GroupViewHolder{
        View view;
        ImageView logoView;
        ImageView arrowView;
        TextView hospitalNameView;
        TextView preControlView;
        TextView afterControlView;
        TextView transControlView;

        GroupViewHolder(View view) {
            this.view = view;
            logoView = (ImageView) view.findViewById(R.id.iv_org_url);
            arrowView = (ImageView) view.findViewById(R.id.iv_right_tip);
            hospitalNameView = (TextView) view.findViewById(R.id.tv_org_hospital_name);
            preControlView = (TextView) view.findViewById(R.id.tv_pre_control);
            afterControlView = (TextView) view.findViewById(R.id.tv_after_control);
            transControlView = (TextView) view.findViewById(R.id.tv_trans_control);
        }
    }

    /**
     * Caches the single name view of a center row.
     */
    private static class ChildViewHolder{
        View view;
        TextView nameView;

        ChildViewHolder(View view) {
            this.view = view;
            nameView = (TextView) view.findViewById(R.id.tv_org_center_expert_name);
        }
    }
}
