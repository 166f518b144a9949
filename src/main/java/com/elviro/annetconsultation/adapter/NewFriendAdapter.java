/*
 * Renders incoming friend requests and lets the user accept one from its row. Each row shows an
 * avatar, a name (the user id if the name is empty), the application reason, and a state label
 * that doubles as the accept button. Bean state 1 means waiting, 2 means acceptable and 3 means
 * already added. An accepted id is recorded in acceptedIds, and later binds read that set ahead of
 * the bean state. The label's tag carries the row's id, so the asynchronous accept result only
 * repaints a label that still belongs to the same request.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewFriendAdapter extends LayoutListAdapter<NewFriendBean> {

    /**
     * Ids whose accept call returned success while this adapter existed; entries are only added,
     * never removed, so they also outlive setItems.
     */
    private final Set<String> acceptedIds = new HashSet<>();

    public NewFriendAdapter(Context context, List<NewFriendBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    /**
     * Rows themselves never react to list clicks; the state label's own listener is the only click
     * target.
     */
    @Override public boolean isEnabled(int position) {
        return false;
    }

    @Override public void bindViewHolder(CommonViewHolder viewHolder, final NewFriendBean friend) {
        ImageView civNewFriend = (ImageView) viewHolder.findView(R.id.civ_new_friend);
        TextView tvName = (TextView) viewHolder.findView(R.id.tv_name);
        TextView tvContent = (TextView) viewHolder.findView(R.id.tv_content);

        final TextView tvReceiveState = (TextView) viewHolder.findView(R.id.tv_receive_state);
        // The tag lets handleAddResult check whether this recycled view still shows the same
        // request when the callback arrives.
        tvReceiveState.setTag(friend.getIdentify());
        // 更新数据
        String friendIcon = friend.getFaceUrl();
        final String friendId = friend.getIdentify();
        final String friendName = friend.getName();
        final String applicationReason = friend.getContent();

        // 设置头像
        if (!CommonUtil.isEmpty(friendIcon)) {
            UiHelper.loadImageWithPlaceholder(friendIcon, civNewFriend, R.drawable.annet_chat_male);
        } else {
            UiHelper.loadImageResource(civNewFriend, R.drawable.annet_chat_male);
        }

        // 设置好友名
        if (CommonUtil.isEmpty(friendName)) {
            Logger.logInfo(NewFriendAdapter.class, "StringUtil.StringisEmpty(name) 显示userId");
            UiHelper.setTextViewValue(tvName, friendId);
        } else {
            UiHelper.setTextViewValue(tvName, friendName);
        }

        // 设置验证信息
        if (CommonUtil.isEmpty(applicationReason)) {
            Logger.logInfo(NewFriendAdapter.class, "StringUtil.StringisEmpty(content) 显示空");
            UiHelper.setTextViewValue(tvContent, "");
        } else {
            UiHelper.setTextViewValue(tvContent, applicationReason);
        }

        // An accepted id forces state 3, e.g. bean state 2 after a successful accept rebinds as
        // "added". Values other than 1, 2 and 3 leave the label's text, background and colour as
        // they were.
        final int state = acceptedIds.contains(friendId) ? 3 : friend.getState();
        if (state == 1) {
            // 更新文本
            tvReceiveState.setText(CommonUtil.getStringRes(R.string.wait_verify));
            // 更新背景
            tvReceiveState.setBackgroundResource(0);
            // 更新字体颜色
            tvReceiveState.setTextColor(context.getResources().getColor(R.color.common_line_gray));
        } else if (state == 2) {
            // 更新文本
            tvReceiveState.setText(CommonUtil.getStringRes(R.string.receive_str));
            // 更新背景
            tvReceiveState.setBackgroundResource(R.drawable.shape_green_rounded_rectangle);
            // 更新字体颜色
            tvReceiveState.setTextColor(context.getResources().getColor(R.color.common_font_white));
        } else if (state == 3) {
            // 更新文本
            tvReceiveState.setText(CommonUtil.getStringRes(R.string.have_add));
            // 更新背景
            tvReceiveState.setBackgroundResource(0);
            // 更新字体颜色
            tvReceiveState.setTextColor(context.getResources().getColor(R.color.common_line_gray));
        }

        // 设置接受按钮监听器
        tvReceiveState.setOnClickListener(new View.OnClickListener() {
            // The state is captured at bind time, so only a row bound as 2 sends an accept
            // request.
            @Override public void onClick(View view) {
                if (state == 2) { // 是否同意
                    acceptFriendRequest(tvReceiveState, friend.getIdentify());
                }
            }
        });
    }

    /**
     * 通过好友同意接口
     */
    private void acceptFriendRequest(final TextView tvReceiveState, final String identifier) {
        // Answers the request with AgreeAndAdd and a fixed remark of "response".
        TIMFriendAddResponse response = new TIMFriendAddResponse();
        response.setIdentifier(identifier);
        response.setRemark("response");
        response.setType(TIMFriendResponseType.AgreeAndAdd);

        TIMFriendshipManager.getInstance().addFriendResponse(response, new TIMValueCallBack() {
            @Override public void onSuccess(Object object) {
                handleAddResult((TIMFriendResult) object);
            }

            // Failures are only logged; the row keeps state 2, so tapping it again repeats the
            // request.
            @Override public void onError(int code, String desc) {
                Logger.logInfo(NewFriendAdapter.class, "错误码 = " + code + "描述 = " + desc);
            }

            public void handleAddResult(TIMFriendResult result) {
                // Any other status changes nothing.
                if (result.getStatus() == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
                    // The id is recorded before the tag check, so a row that has scrolled away
                    // still shows state 3 when it is bound again.
                    acceptedIds.add(identifier);
                    // A different tag means the view was rebound to another request; its look is
                    // then left alone.
                    if (!identifier.equals(tvReceiveState.getTag())) {
                        return;
                    }
                    // 接受好友请求成功后更新提示
                    // 更新文本
                    tvReceiveState.setText(CommonUtil.getStringRes(R.string.have_add));
                    // 更新背景
                    tvReceiveState.setBackgroundResource(0);
                    // 更新字体颜色
                    tvReceiveState.setTextColor(context.getResources().getColor(R.color.common_line_gray));
                }
            }
        });
    }

    /**
     * Only delegates to the base list.
     */
    @Override
    public void setItems(List<NewFriendBean> items) {
        super.setItems(items);
    }

}
