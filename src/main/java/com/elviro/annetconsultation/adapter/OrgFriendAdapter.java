/*
 * Binds organisation-friend rows with an avatar, a sort name and an optional check mark. The
 * adapter-wide selectable flag shows or hides the check icon for all rows, while each bean's
 * select state picks a checked or unchecked icon. setSelectable only stores the flag, so rows
 * change on the next bind.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 机构好友列表
 * @ClassName: OrgFriendAdapter
 * @Description: (机构好友列表适配器)
 */

public class OrgFriendAdapter extends LayoutListAdapter<OrgFriendBean> {
    private List<OrgFriendBean> beans;
    /**
     * Defaults to false, so check icons stay hidden until setSelectable(true) is called and the
     * list is rebound.
     */
    private boolean selectable;

    public OrgFriendAdapter(Context context, List<OrgFriendBean> items, int layoutId) {
        super(context, items, layoutId);
        beans=items;
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, OrgFriendBean member) {
        ImageView iv_is_select = (ImageView) viewHolder.findView(R.id.iv_is_select);
        CircleImageView iv_org_friends_face = (CircleImageView) viewHolder.findView(R.id.iv_org_friends_face);
        TextView tv_item_org_friend_name = (TextView) viewHolder.findView(R.id.tv_item_org_friend_name);

        String headIconUrl = member.getHeadIconUrl();
        member.getUserId();
        String sortName = member.getSortName();
        boolean isSelect = member.isSelect();

        iv_is_select.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The icon is set even when hidden, so switching selectable on shows the correct state
        // after a rebind.
        iv_is_select.setImageResource(isSelect ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);
        // An empty avatar URL shows the default male avatar instead of loading.
        if (!CommonUtil.isEmpty(headIconUrl)){
            UiHelper.loadImageWithPlaceholder(headIconUrl, iv_org_friends_face, R.drawable.annet_chat_male);
        }else{
            iv_org_friends_face.setImageResource(R.drawable.annet_chat_male);
        }
        UiHelper.setTextViewValue(tv_item_org_friend_name, sortName);
    }

    @Override
    public void setItems(List<OrgFriendBean> items) {
        super.setItems(items);
    }

    /**
     * No notifyDataSetChanged here; the caller must refresh the list for the change to show.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
