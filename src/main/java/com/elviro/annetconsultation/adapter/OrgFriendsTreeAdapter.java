/*
 * Draws a flattened tree in a RecyclerView: each ItemBean carries a type (1 organisation, 2
 * department, 3 or 4 member) and a payload, and the type picks both the inflated layout and how
 * the row is filled. Rows of type 3 show a right arrow, rows of type 4 show a check icon driven by
 * the bean's select state. The adapter itself is the click listener for every row; bindHolder
 * stores the row's position in the item view tag and onClick forwards that position to the
 * registered OnItemClickListener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.ItemBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 通讯录机构友列表树视图
 * @ClassName: OrgFriendsTreeAdapter
 * @Description: (通讯录机构友列表树视图)
 */

public class OrgFriendsTreeAdapter  extends RecyclerView.Adapter implements View.OnClickListener {
    private List<ItemBean> items;
    private Context context;

    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Every row shares the adapter as listener, so the position must come from the tag set
            // during binding.
            itemView.setOnClickListener(OrgFriendsTreeAdapter.this);
        }
    }

    public OrgFriendsTreeAdapter(Context context, List<ItemBean> items){
        this.items=items;
        this.context=context;
    }

    // 类型 1: 机构, 2: 科室, 3/4: 成员
    public ItemViewHolder createHolder(ViewGroup parent, int viewType){
        View view = null;
        switch (viewType){
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_parent, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_child_dep, parent, false);
                break;
            case 3:
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_org_friends_child_name, parent, false);
                break;
            default:
                // Unknown types, including the fallback type from getItemViewType, get an empty
                // placeholder view.
                view = new View(parent.getContext());
                break;
        }
        return new ItemViewHolder(view);
    }

    public void bindHolder(ItemViewHolder holder, int position){
        if(items==null || position>=items.size()) return;
        ItemBean item = items.get(position);
        if(item==null) return;

        // Stored so onClick can report which row was tapped; rows that return early above get no
        // tag.
        holder.itemView.setTag(position);
        int type=item.getType();
        Object data=item.getData();
        switch (type){
            case 1:
            case 2:
                // Group rows expect a String payload; any other payload leaves the row's text
                // unchanged.
                if(data instanceof String){
                    TextView tv_name;
                    if (type == 1) {
                        tv_name = (TextView) holder.itemView.findViewById(R.id.tv_item_org_friends_parent);
                    } else {
                        tv_name = (TextView) holder.itemView.findViewById(R.id.tv_item_org_friends_dept_name);
                    }
                    if (tv_name != null) {
                        tv_name.setText((String) data);
                    }
                }
                break;
            case 3:
            case 4:
                if(data instanceof OrgFriendBean){
                    OrgFriendBean bean=(OrgFriendBean) data;
                    ImageView iv_org_friends_face = (ImageView) holder.itemView.findViewById(R.id.iv_org_friends_face);
                    TextView tv_item_org_friend_name = (TextView) holder.itemView.findViewById(R.id.tv_item_org_friend_name);
                    UiHelper.loadImageWithPlaceholder(bean.getHeadIconUrl(), iv_org_friends_face, R.drawable.annet_chat_male);
                    UiHelper.setTextViewValue(tv_item_org_friend_name, bean.getName());
                    // 需要隐藏分割线
                    View v_org_friend_lines = holder.itemView.findViewById(R.id.v_org_friend_lines);
                    // The divider under a member shows only when the next row is also a member,
                    // e.g. a member followed by a department hides it; the last row's divider is
                    // left as it was.
                    if(v_org_friend_lines!=null&&position+1<items.size()){
                        int nextType=items.get(position+1).getType();
                        if(nextType==3 || nextType==4){
                            v_org_friend_lines.setVisibility(View.VISIBLE);
                        }else{
                            v_org_friend_lines.setVisibility(View.GONE);
                        }
                    }

                    if (type == 3) {
                        ImageView iv_right_tip = (ImageView) holder.itemView.findViewById(R.id.iv_right_tip);
                        // Type 3 rows always show the arrow; only a hidden arrow is switched on.
                        if (iv_right_tip != null&&iv_right_tip.getVisibility()!=View.VISIBLE) {
                            iv_right_tip.setVisibility(View.VISIBLE);
                        }

                    }else{
                        ImageView iv_is_select = (ImageView) holder.itemView.findViewById(R.id.iv_is_select);
                        if (iv_is_select != null) {
                            iv_is_select.setVisibility(View.VISIBLE);
                            boolean isSelected = bean.isSelect();
                            iv_is_select.setImageResource(isSelected ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the RecyclerView default type and replaces it with the bean's type when the
        // position holds a non-null bean.
        int type=super.getItemViewType(position);
        if(items!=null&&position<items.size()){
            ItemBean itemBean = items.get(position);
            if(itemBean!=null){
                type=itemBean.type;
            }
        }
        return type;
    }

    @Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemViewHolder)holder,position);
    }

    @Override public int getItemCount() {
        return items!=null? items.size() : 0;
    }


    //定义接口
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setOnItemClickListener is called; clicks are then ignored.
     */
    private OnItemClickListener listener= null;

    //将条目点击转发给监听器
    @Override
    public void onClick(View v){
        if (listener != null){
            // Unboxes the position tag set in bindHolder.
            listener.onItemClick(v,(Integer) v.getTag());
        }
    }

    //提供set方法
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
