/*
 * Binds one row per patient group of push messages; only the first message in the group supplies
 * the row's read state, name, bed number, title and time. Before display, the time is parsed with
 * one date pattern taken from string resources and formatted with a shorter one.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;

import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushSamePatientBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PushSamePatientAdapter extends LayoutListAdapter<PushSamePatientBean> {


    public PushSamePatientAdapter(Context context, List<PushSamePatientBean> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, PushSamePatientBean item) {
        List<PushBaseBean> pushBaseBeanList = item.getPushBaseBeanList();
        // The group's list must hold at least one message, since get(0) throws on an empty list.
        PushBaseBean pushBaseBean = pushBaseBeanList.get(0);
        String isRead = pushBaseBean.getIsRead();
        String name = pushBaseBean.getName();
        String bedNum = pushBaseBean.getBedNum();
        String title = pushBaseBean.getTitle();
        String pushMsgTime = pushBaseBean.getPushMsgTime();
        if (CommonUtil.isEmpty(pushMsgTime)) {
            pushMsgTime = "";
        } else {
            // Both patterns come from string resources, so parsing follows whatever those
            // resources hold. A time that does not match the first pattern is logged and shown as
            // an empty string, not as the raw value.
            SimpleDateFormat sf1 = new SimpleDateFormat(CommonUtil.getStringRes(R.string.y_m_d_h_m_s));
            SimpleDateFormat sf2 = new SimpleDateFormat(CommonUtil.getStringRes(R.string.m_d_date));
            Date date = null;
            try {
                date = sf1.parse(pushMsgTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            pushMsgTime = date == null ? "" : sf2.format(date);
        }
        // Only "0" counts as unread; null or any other value shows the read badge.
        if ("0".equals(isRead)) {
            viewHolder.setText(R.id.tv_is_read, CommonUtil.getStringRes(R.string.no_read));
            viewHolder.findView(R.id.tv_is_read).setBackgroundResource(R.drawable.shape_circle);
        } else {
            viewHolder.setText(R.id.tv_is_read, CommonUtil.getStringRes(R.string.have_read));
            viewHolder.findView(R.id.tv_is_read).setBackgroundResource(R.drawable.shape_circle_gray);
        }
        // Empty or null fields are written as "", so a recycled row never keeps the previous
        // patient's text.
        if (!CommonUtil.isEmpty(name)) {
            viewHolder.setText(R.id.tv_patient_name, name);
        } else {
            viewHolder.setText(R.id.tv_patient_name, "");
        }
        if (!CommonUtil.isEmpty(bedNum)) {
            viewHolder.setText(R.id.tv_bed_num, bedNum);
        } else {
            viewHolder.setText(R.id.tv_bed_num, "");
        }
        if (!CommonUtil.isEmpty(pushMsgTime)) {
            viewHolder.setText(R.id.tv_push_time, pushMsgTime);
        } else {
            viewHolder.setText(R.id.tv_push_time, "");
        }
        if (!CommonUtil.isEmpty(title)) {
            viewHolder.setText(R.id.tv_examine_name, title);
        } else {
            viewHolder.setText(R.id.tv_examine_name, "");
        }
    }

    @Override
    public void setItems(List<PushSamePatientBean> items) {
        super.setItems(items);
    }
}
