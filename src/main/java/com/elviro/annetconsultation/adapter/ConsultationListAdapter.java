/*
 * Renders the patient consultation list for PatientConsultationListActivity in a swipe-menu
 * RecyclerView, with one item_consultation row per Consultation. The adapter wraps each inflated
 * row in a ConsultationViewHolder and, on every bind, gives it the activity, the consultation, and
 * the current click and long-click listeners. The holder turns the consultation into a colored
 * state badge, title, purpose and time texts, a pay-status label, member names, an unread counter
 * and a referral button. The referral button's click calls back into the activity. Row clicks and
 * long clicks reach the listeners as adapter positions.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultationListAdapter extends SwipeMenuAdapter {

    private PatientConsultationListActivity activity;
    private List<Consultation> consultations = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Unlike the click listener, the long-click listener has no setter here; it is
     * package-private, so it can only be assigned from within this package.
     */
    OnItemSelectListener itemClickListener;
    OnItemChangeListener itemLongClickListener;

    public ConsultationListAdapter(PatientConsultationListActivity activity, List<Consultation> consultations) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.consultations = consultations;
    }
    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return consultations == null ? 0 : consultations.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.item_consultation, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return createHolder(realContentView, viewType);
    }

    public ConsultationViewHolder createHolder(View parent, int viewType) {
        return new ConsultationViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createHolder.
        bindHolder((ConsultationViewHolder) holder, position);
    }


    public void bindHolder(ConsultationViewHolder holder, int position) {
        // The activity is handed over before bindData because the referral click handler and the
        // unread-count backgrounds both use it.
        holder.setActivity(activity);
        holder.bindData(consultations.get(position));
        holder.setItemClickListener(itemClickListener);
        // Both listeners are set on every bind because holders are recycled and must not keep
        // listeners from an earlier binding.
        holder.setItemLongClickListener(itemLongClickListener);
    }

    static class ConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private PatientConsultationListActivity activity;
        private RingView stateView;
        private TextView transTypeView;
        private TextView newNumsView;
        private TextView memberView;
        private TextView timeView;
        private TextView purposeView;
        private TextView nameView;
        private TextView transButton;
        private TextView payStateView;

        ConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            stateView = itemView.findViewById(R.id.tv_consultation_state);
            transTypeView = itemView.findViewById(R.id.tv_trans_type);
            newNumsView = itemView.findViewById(R.id.tv_consultation_new_nums);
            memberView = itemView.findViewById(R.id.tv_consultation_member);
            timeView = itemView.findViewById(R.id.tv_consultation_time);
            purposeView = itemView.findViewById(R.id.tv_consultation_purpose);
            nameView = itemView.findViewById(R.id.tv_consultation_name);
            transButton = itemView.findViewById(R.id.tv_trans_consul_btn);
            payStateView = itemView.findViewById(R.id.tv_pay_state);
        }

        OnItemSelectListener itemClickListener;

        public void setItemClickListener(OnItemSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        OnItemChangeListener itemLongClickListener;

        public void setItemLongClickListener(OnItemChangeListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
        }

        public void bindData(Consultation bean) {
            // A null consultation is only logged, so the recycled row keeps whatever it showed
            // last.
            if (bean == null) {
                Logger.logInfo(ConsultationListAdapter.class, "setData ---- bean == null");
            } else {
                // When the consultation has an rgb string, it paints both the background and the
                // text of the RingView. Color.parseColor throws IllegalArgumentException for a
                // string it cannot parse. With no rgb, the badge falls back to a light gray fill
                // with gray text.
                if (!CommonUtil.isEmpty(bean.getRgb())) {
                    stateView.setBackgroundColor(Color.parseColor(bean.getRgb()));
                    stateView.setTextColor(Color.parseColor(bean.getRgb()));
                } else {
                    stateView.setBackgroundColor(Color.parseColor("#D8D8D8"));
                    UiHelper.setTextColorRes(stateView, R.color.common_font_gray);
                }
                // "?" is shown when the consultation has no state text.
                String stateText = "?";
                if (!CommonUtil.isEmpty(bean.getStateText())) {
                    stateText = bean.getStateText();
                }
                UiHelper.setTextViewValue(stateView, stateText);
                // Every space is removed from the title before it is shown in the member field.
                UiHelper.setTextViewValue(memberView, bean.getTitle().replace(" ", ""));
                UiHelper.setTextViewValue(purposeView, bean.getPurpose());
                UiHelper.setTextViewValue(timeView, bean.getApplyTime());
                UiHelper.setTextViewValue(transTypeView, bean.getTransConsultationType());
                // This writes the raw count. When the count is positive, the counter block at the
                // end of this method overwrites it with the capped text.
                UiHelper.setTextViewValue(newNumsView, Integer.valueOf(bean.getConsultationNewNums()));
                String payState = bean.getPayStatus();
                // The pay label is hidden when the status is empty or "0" and is visible for any
                // other value. Only "1" and "2" restyle it below.
                payStateView.setVisibility(CommonUtil.isEmpty(payState)||payState.equals("0")?View.GONE:View.VISIBLE);
                if("1".equals(payState))
                {
                    // 1 未支付  2 已支付  0 不需要支付无支付信息
                    payStateView.setBackgroundResource(R.drawable.shape_consultation_pay_state_1);
                    UiHelper.setTextViewValue(payStateView, "未支付");
                    UiHelper.setTextColorRes(payStateView, R.color.network_failure_btn);
                }else if("2".equals(payState)){
                    payStateView.setBackgroundResource(R.drawable.shape_consultation_pay_state_2);
                    UiHelper.setTextViewValue(payStateView, "已支付");
                    UiHelper.setTextColorRes(payStateView, R.color.anesthesia_state);
                }


                final String memberNames = bean.getMemberNames();
                UiHelper.setTextViewValue(nameView, memberNames);
                nameView.setVisibility(CommonUtil.isEmpty(memberNames) ? View.GONE : View.VISIBLE);

                // The referral button is shown only when the session user id equals the
                // consultation's user id and the state is "60". The click handler is attached
                // whatever the visibility.
                transButton.setVisibility(
                        SessionCache.getUserId().equals(bean.getUserId()) && "60".equals(bean.getState())
                                ? View.VISIBLE : View.GONE);
                // 转诊
                transButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The anonymous listener captures the bean and is replaced on every bind,
                        // so the button always refers to the consultation that is currently bound.
                        activity.startReferral(bean);
                    }
                });

                // The counter badge depends on size: 1–9 uses news_num1, 10–99 uses news_num2, and
                // above 99 uses news_num3 with the text "99+". For example, 5 shows "5", 42 shows
                // "42" on the wider badge, and 150 first gets news_num2, then news_num3, and reads
                // "99+".
                int num = bean.getConsultationNewNums();
                if (num <= 0) {
                    newNumsView.setVisibility(View.INVISIBLE);   // 控件显示的时候有个占位
                } else {
                    newNumsView.setVisibility(View.VISIBLE);
                    String text = String.valueOf(num);
                    if (num < 10) {
                        newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num1));
                    } else {
                        newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num2));
                        if (num > 99) {
                            newNumsView.setBackground(activity.getResources().getDrawable(R.drawable.news_num3));
                            text = "99+";
                        }
                    }

                    newNumsView.setText(text);
                }
            }
        }

        @Override
        public void onClick(View v) {
          // The position may be RecyclerView.NO_POSITION (-1) if the row was removed before layout
          // updated.
          if (itemClickListener != null)
              itemClickListener.onItemSelected(getAdapterPosition());
        }

        public void setActivity(PatientConsultationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onLongClick(View v) {
          if (itemLongClickListener != null)
              itemLongClickListener.onItemChanged(getAdapterPosition());
          // Returning true consumes the long press even when no listener is set, so no click
          // follows it.
          return true;
        }
    }
}
