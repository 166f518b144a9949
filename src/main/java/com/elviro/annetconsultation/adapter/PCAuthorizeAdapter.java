/*
 * Binds authorization request rows: a status badge chosen from the item's isAuthorize code, an
 * unread marker, and the push time, hospital and reason texts.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PCAuthorizeAdapter extends LayoutListAdapter<PCAuthorizeBean> {


    public PCAuthorizeAdapter(Context context, List<PCAuthorizeBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PCAuthorizeBean item) {

        // The codes map as follows: "0" to on_requesting with shape_circle, "1" to have_power with
        // the gray shape, and "2" to have_refuse with the red shape. Any other value, including
        // null, leaves the badge's text and background as the recycled row had them.
        if ("0".equals(item.getIsAuthorize())) {
            viewHolder.setText(R.id.tv_is_authorize, CommonUtil.getStringRes(R.string.on_requesting));
            viewHolder.findView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle);
        } else if ("1".equals(item.getIsAuthorize())) {
            viewHolder.setText(R.id.tv_is_authorize, CommonUtil.getStringRes(R.string.have_power));
            viewHolder.findView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle_gray);
        } else if ("2".equals(item.getIsAuthorize())) {
            viewHolder.setText(R.id.tv_is_authorize, CommonUtil.getStringRes(R.string.have_refuse));
            viewHolder.findView(R.id.tv_is_authorize).setBackgroundResource(R.drawable.shape_circle_red);
        }

        // Only the string "0" counts as unread; null or any other value hides the marker.
        viewHolder.findView(R.id.iv_is_new).setVisibility("0".equals(item.getIsRead()) ? View.VISIBLE : View.GONE);
        viewHolder.setText(R.id.tv_push_time, item.getPushMsgTime());
        viewHolder.setText(R.id.tv_authorize_hospital_name, item.getHospital());
        viewHolder.setText(R.id.tv_authorize_reason, item.getReason());
    }

    @Override
    public void setItems(List<PCAuthorizeBean> items) {
        super.setItems(items);
    }
}
