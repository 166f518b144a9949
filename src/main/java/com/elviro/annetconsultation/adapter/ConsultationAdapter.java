/*
 * Binds one consultation row: a colored state ring, an up or down referral label, the title,
 * purpose, apply time, source institution and a badge for new items. Every value is read from the
 * Consultation bean on each bind, with no state beyond the inherited context. Most views are set
 * on both sides of their branch, so a reused row does not keep an earlier item's color, label or
 * badge visibility.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class ConsultationAdapter extends LayoutListAdapter<Consultation> {

    public ConsultationAdapter(Context context, List<Consultation> items, int layoutId, boolean isForMdtList) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, Consultation item) {

        String purpose = item.getPurpose();

        // A missing state text shows as a question mark instead of an empty ring.
        String state = CommonUtil.isEmpty(item.getStateText()) ? "?" : item.getStateText();
        RingView tvState = (RingView) holder.findView(R.id.tv_consultation_state);
        // With an rgb value, the ring and its text both take that color; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if (!CommonUtil.isEmpty(item.getRgb())) {
            tvState.setBackgroundColor(Color.parseColor(item.getRgb()));
            tvState.setTextColor(Color.parseColor(item.getRgb()));
        } else {
            tvState.setBackgroundColor(Color.parseColor("#D8D8D8"));
            UiHelper.setTextColorRes(tvState, R.color.common_font_gray);
        }
        TextView tvTransType = (TextView) holder.findView(R.id.tv_trans_type);
        tvTransType.setVisibility(View.VISIBLE);
        // Only the type "1" gives the upward referral label; any other value, null included, shows
        // the downward one.
        if ("1".equals(item.getTransConsultationType())) {
            tvTransType.setText("上转诊");
        } else {
            tvTransType.setText("下转诊");
        }

        holder.setText(R.id.tv_consultation_state, state);
        String openingInfo = item.getTitle();
        if (!CommonUtil.isEmpty(openingInfo)) {
            // Spaces are stripped from the title before display.
            holder.setText(R.id.tv_consultation_member, openingInfo.replace(" ", ""));
        } else {
            holder.setText(R.id.tv_consultation_member, "");
        }

        // When the purpose equals the referral-consultation string, the caption before it is
        // blanked; purpose must be non-null here because equals is called on it.
        if (purpose.equals(CommonUtil.getStringRes(R.string.common_trans_consultation))) {
            holder.setText(R.id.tv_consultation_purpose_text, "");
        } else {
            holder.setText(R.id.tv_consultation_purpose_text, CommonUtil.getStringRes(R.string.trans_consultation_goal));
        }
        holder.setText(R.id.tv_consultation_purpose, purpose);
        holder.setText(R.id.tv_consultation_time, item.getApplyTime());
        // A patient sno type of "10" takes the name from patientHospital and any other type from
        // orgName, after the come-from prefix.
        String displayName = CommonUtil.getStringRes(R.string.come_from) +
                ("10".equals(item.getPatientSnoType()) ? item.getPatientHospital() : item.getOrgName());
        holder.setText(R.id.tv_consultation_name, displayName);
        TextView tv_consultation_new_nums = (TextView) holder.findView(R.id.tv_consultation_new_nums);
        int consultationNewNums = item.getConsultationNewNums();
        // The badge is hidden for zero or negative counts.
        if (consultationNewNums <= 0) {
            tv_consultation_new_nums.setVisibility(View.INVISIBLE);
        } else {
            tv_consultation_new_nums.setVisibility(View.VISIBLE);
            String newValue = String.valueOf(consultationNewNums);
            // Counts of 1 to 9 use news_num1, 10 to 99 use news_num2, and counts above 99 use
            // news_num3 with capped text, so 120 shows "99+".
            if (consultationNewNums < 10) {
                tv_consultation_new_nums.setBackground(context.getResources().getDrawable(R.drawable.news_num1));
            } else {
                tv_consultation_new_nums.setBackground(context.getResources().getDrawable(R.drawable.news_num2));
                if (consultationNewNums > 99) {
                    tv_consultation_new_nums.setBackground(context.getResources().getDrawable(R.drawable.news_num3));
                    newValue = "99+";
                }
            }
            tv_consultation_new_nums.setText(newValue);
        }
    }
}
