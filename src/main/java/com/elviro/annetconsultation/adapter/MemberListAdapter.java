/*
 * Shows group members with name and avatar, and caps the list at 40 entries. The trimming happens
 * inside getCount, which edits the constructor's list in place but keeps its last two entries at
 * the end. setItems refills that same list instead of swapping it, so the cap and the base adapter
 * keep working on one instance.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 群成员列表
 */

public class MemberListAdapter extends LayoutListAdapter<TIMUserProfileBean> {
    private List<TIMUserProfileBean> members;

    /**
     * The most rows getCount leaves in the list.
     */
    private final int maxDisplayCount = 40;

    public MemberListAdapter(Context context, List<TIMUserProfileBean> data, int itemResId) {
        super(context, data, itemResId);
        this.members = data;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, TIMUserProfileBean dataBean) {
        ImageView logoUrlView = (ImageView) holder.findView(R.id.iv_group_member_head);
        UiHelper.setTextViewValue((TextView) holder.findView(R.id.tv_group_member_name), dataBean.getName());
        String faceUrl = dataBean.getFaceUrl();
        // An empty face URL shows the default avatar drawable directly; otherwise the URL is
        // loaded.
        if(CommonUtil.isEmpty(faceUrl)){
            logoUrlView.setImageResource(R.drawable.annet_chat_male);
        }else {
            UiHelper.loadImage(faceUrl, logoUrlView);
        }

    }

    @Override
    public int getCount() {
        // Example with 45 members: items 43 and 44 are saved, the loop runs for i = 38..44 and
        // drops the last entry 7 times, leaving 38. Re-adding 43 then 44 gives 40, with the last
        // two in their original order. Once trimmed, later calls see 40 and change nothing.
        int size = members.size();
        if (size > maxDisplayCount){
            TIMUserProfileBean groupOwnerProfileBean = members.get(size -1);
            TIMUserProfileBean managerProfileBean = members.get(size -2);
            for (int i = maxDisplayCount -2 ; i< size; i++){
                members.remove(members.size()-1);
            }
            members.add(managerProfileBean);
            members.add(groupOwnerProfileBean);
        }
        return super.getCount();
    }

    @Override
    public void setItems(List<TIMUserProfileBean> itemDatas) {
        // Passing the same list skips clear(), which would otherwise empty it before addAll copied
        // from it.
        if (itemDatas != members) {
            members.clear();
            members.addAll(itemDatas);
        }
        notifyDataSetChanged();
    }
}
