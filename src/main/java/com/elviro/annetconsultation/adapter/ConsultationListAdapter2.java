/*
 * Feeds a swipe-menu RecyclerView with consultation records, using two row layouts: plain
 * consultations and referral-mode ones. getItemViewType picks 0 or 1 from isReferralMode,
 * onCreateContentView inflates the matching layout, and onCompatCreateViewHolder wraps it in the
 * matching holder. onBindViewHolder then sends each holder to a bind method that fills state,
 * title, purpose, time and an unread-count badge. The list is kept as the same object the caller
 * passed in, so each bind reads whatever that list holds at that moment. Row taps reach the shared
 * OnItemSelectListener with the adapter position, and the transfer button calls back into the
 * owning activity.
 */
package com.elviro.annetconsultation.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.patientconsultationlist.PatientConsultationListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.data.UserInfo;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.view.RingView;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class ConsultationListAdapter2 extends SwipeMenuAdapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private PatientConsultationListActivity activity;
    private List<Consultation> consultations;
    /**
     * Copied into each holder on every bind, so a listener set after rows are bound reaches those
     * rows only once they are rebound.
     */
    OnItemSelectListener clickListener;

    public ConsultationListAdapter2(PatientConsultationListActivity activity, List<Consultation> lists) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.consultations = lists;
    }

    public void setClickListener(OnItemSelectListener l) {
        clickListener = l;
    }


    @Override
    public long getItemId(int position) {

        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed; the id does not identify a consultation.
        return (long) position;
    }


    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflates from the parent's context rather than the stored inflater; attachToRoot is
        // false because RecyclerView attaches the row itself.
        if (viewType == 0) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_consultation, parent, false);
        } else if (viewType == 1) {
            return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trans_consultation, parent, false);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View contentView, int viewType) {
        // Each view type must get the holder whose view ids exist in the layout inflated for that
        // type, or its findViewById lookups return null.
        if (viewType == 0) {
            return new ConsultationViewHolder(contentView);
        } else if (viewType == 1) {
            return new TransConsultationViewHolder(contentView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The listener is handed over again on every bind because holders are recycled across
        // positions and clickListener may have changed since the holder was created.
        if (holder instanceof ConsultationViewHolder) {
            ConsultationViewHolder consultationViewHolder = (ConsultationViewHolder) holder;
            consultationViewHolder.setListener(clickListener);
            bindConsultationItem(consultationViewHolder, pos);
        } else if (holder instanceof TransConsultationViewHolder) {
            TransConsultationViewHolder transConsultationViewHolder = (TransConsultationViewHolder) holder;
            transConsultationViewHolder.setListener(clickListener);
            bindTransConsultationItem(transConsultationViewHolder, pos);
        }

    }


    private void bindConsultationItem(ConsultationViewHolder holder, int position) {
        final Consultation consultation = consultations.get(position);
        String payState = consultation.getPayStatus();

        // The pay badge shows for any non-empty state other than "0"; only "1" (unpaid label,
        // failure colour) and "2" (paid label) get a background and text below, so another value
        // keeps the text and background the recycled view already had.
        if (!CommonUtil.isEmpty(payState) && !"0".equals(payState)) {
            holder.payStateView.setVisibility(View.VISIBLE);
        } else {
            holder.payStateView.setVisibility(View.GONE);
        }


        if ("1".equals(payState)) {
            holder.payStateView.setBackgroundResource(R.drawable.shape_consultation_pay_state_1);
            UiHelper.setTextViewValue(holder.payStateView, "未支付");
            UiHelper.setTextColorRes(holder.payStateView, R.color.network_failure_btn);
        } else if ("2".equals(payState)) {
            holder.payStateView.setBackgroundResource(R.drawable.shape_consultation_pay_state_2);
            UiHelper.setTextViewValue(holder.payStateView, "已支付");
            UiHelper.setTextColorRes(holder.payStateView, R.color.anesthesia_state);

        }


        // The rgb string goes through Color.parseColor (for example "#FF8800") and is used for
        // both text and background; an empty value falls back to a fixed grey background with the
        // gray font colour.
        if (!CommonUtil.isEmpty(consultation.getRgb())) {
            holder.stateView.setBackgroundColor(Color.parseColor(consultation.getRgb()));
            holder.stateView.setTextColor(Color.parseColor(consultation.getRgb()));
        } else {
            holder.stateView.setBackgroundColor(Color.parseColor("#D8D8D8"));
            UiHelper.setTextColorRes(holder.stateView, R.color.common_font_gray);
        }

        // Shows "?" when the state text is empty.
        String stateStr = !CommonUtil.isEmpty(consultation.getStateText()) ? consultation.getStateText() : "?";
        UiHelper.setTextViewValue(holder.stateView, stateStr);

        // Strips every space from the title; getTitle must not return null here.
        UiHelper.setTextViewValue(holder.memberView, consultation.getTitle().replace(" ", ""));

        UiHelper.setTextViewValue(holder.purposeView, consultation.getPurpose());
        UiHelper.setTextViewValue(holder.timeView, consultation.getApplyTime());
        UiHelper.setTextViewValue(holder.newNumsView, consultation.getConsultationNewNums());


        // The name line is hidden when memberNames is empty, so the row collapses instead of
        // showing a blank line.
        String memberNames = consultation.getMemberNames();
        UiHelper.setTextViewValue(holder.nameView, consultation.getMemberNames());
        holder.nameView.setVisibility(CommonUtil.isEmpty(memberNames) ? View.GONE : View.VISIBLE);

        int transferVisi = View.GONE;
        // The transfer button shows only when the consultation's user id equals the logged-in
        // user's and its state is "60"; equals is called on UserInfo.getUserId(), so that id must
        // be non-null.
        if (UserInfo.getUserId().equals(consultation.getUserId()) && "60".equals(consultation.getState())) {
            transferVisi = View.VISIBLE;
        }

        holder.transferButton.setVisibility(transferVisi);

        // A new listener is set on each bind so the tap carries this position's consultation, not
        // one from an earlier bind of the recycled holder.
        holder.transferButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.readyToReferral(consultation);
            }
        });

        // Badge: zero or below hides it with INVISIBLE, so it still takes its space; 1–9 use
        // news_num1, 10–99 news_num2, above 99 news_num3 with the text "99+". For 150, news_num2
        // is set first and then replaced by news_num3.
        int news = consultation.getConsultationNewNums();
        if (news <= 0) {
            holder.newNumsView.setVisibility(View.INVISIBLE);
        } else {
            holder.newNumsView.setVisibility(View.VISIBLE);
            String newsStr = String.valueOf(news);
            Drawable drawable;
            if (news < 10) {
                drawable = activity.getResources().getDrawable(R.drawable.news_num1);
                holder.newNumsView.setBackground(drawable);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.news_num2);
                holder.newNumsView.setBackground(drawable);

                if (news > 99) {
                    drawable = activity.getResources().getDrawable(R.drawable.news_num3);
                    holder.newNumsView.setBackground(drawable);
                    newsStr = "99+";
                }
            }

            holder.newNumsView.setText(newsStr);
        }

    }

    private void bindTransConsultationItem(TransConsultationViewHolder holder, int position) {
        // Uses the same state-colour and badge rules as bindConsultationItem; it adds a
        // referral-direction label, an organisation line and a purpose prefix, and has no pay
        // badge or transfer button.
        final Consultation consultation = consultations.get(position);
        String stateStr = !CommonUtil.isEmpty(consultation.getStateText()) ? consultation.getStateText() : "?";

        if (!CommonUtil.isEmpty(consultation.getRgb())) {
            holder.stateView.setBackgroundColor(Color.parseColor(consultation.getRgb()));
            holder.stateView.setTextColor(Color.parseColor(consultation.getRgb()));
        } else {
            holder.stateView.setBackgroundColor(Color.parseColor("#D8D8D8"));
            UiHelper.setTextColorRes(holder.stateView, R.color.common_font_gray);
        }

        // The direction label is made visible on every bind; type "1" shows the upward-referral
        // text, and any other value, null included, shows the downward one.
        holder.transTypeView.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(holder.transTypeView, "1".equals(consultation .getTransConsultationType()) ? "上转诊" : "下转诊");

        UiHelper.setTextViewValue(holder.stateView, stateStr);

        String title = consultation.getTitle();
        // An empty title clears the member view so a recycled row does not keep the previous
        // title.
        if (!CommonUtil.isEmpty(title)) {
            title = title.replace(" ", "");
            UiHelper.setTextViewValue(holder.memberView, title);
        } else  {
            UiHelper.setTextViewValue(holder.memberView, "");
        }


        String purpose = consultation.getPurpose();

        // A purpose equal to the common_trans_consultation string is shown as is; any other gets
        // the trans_consultation_goal string in front. equals is called on purpose, so it must be
        // non-null.
        if (purpose.equals(CommonUtil.getStringRes(R.string.common_trans_consultation))) {
            UiHelper.setTextViewValue(holder.purposeView, purpose);
        } else  {
            UiHelper.setTextViewValue(holder.purposeView, CommonUtil.getStringRes(R.string.trans_consultation_goal) + purpose);
        }

        UiHelper.setTextViewValue(holder.timeView, consultation.getApplyTime());
        // The name line always shows the come_from string followed by the organisation name.
        UiHelper.setTextViewValue(holder.nameView, CommonUtil.getStringRes(R.string.come_from) + consultation.getOrgName());


        TextView transNewNums = holder.newNumsView;
        int news = consultation.getConsultationNewNums();
        // Same badge thresholds as the plain row: 1–9, 10–99, and over 99 shown as "99+".
        if (news <= 0) {
            transNewNums.setVisibility(View.INVISIBLE);
        } else {
            transNewNums.setVisibility(View.VISIBLE);
            String newsStr = String.valueOf(news);
            Drawable drawable;
            if (news < 10) {
                drawable = activity.getResources().getDrawable(R.drawable.news_num1);
                transNewNums.setBackground(drawable);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.news_num2);
                transNewNums.setBackground(drawable);

                if (news > 99) {
                    drawable = activity.getResources().getDrawable(R.drawable.news_num3);
                    transNewNums.setBackground(drawable);
                    newsStr = "99+";
                }
            }

            transNewNums.setText(newsStr);
        }
    }


    /**
     * Looks up the plain-row views once per inflated layout. The whole row is its own click target
     * and reports getAdapterPosition, which is NO_POSITION (-1) if tapped while the item is being
     * removed.
     */
    static class ConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        OnItemSelectListener listener;
        RingView stateView;
        TextView newNumsView;
        TextView payStateView;
        TextView memberView;
        TextView timeView;
        TextView purposeView;
        TextView nameView;
        TextView transferButton;

        ConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stateView = (RingView) itemView.findViewById(R.id.tv_consultation_state);
            newNumsView = (TextView) itemView.findViewById(R.id.tv_consultation_new_nums);
            payStateView = (TextView) itemView.findViewById(R.id.tv_pay_state);
            memberView = (TextView) itemView.findViewById(R.id.tv_consultation_member);
            timeView = (TextView) itemView.findViewById(R.id.tv_consultation_time);
            purposeView = (TextView) itemView.findViewById(R.id.tv_consultation_purpose);
            nameView = (TextView) itemView.findViewById(R.id.tv_consultation_name);
            transferButton = (TextView) itemView.findViewById(R.id.tv_trans_consul_btn);
        }

        public void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemSelected(getAdapterPosition());
            }
        }

    }

    /**
     * Same pattern for referral rows; it holds only the views bindTransConsultationItem sets.
     */
    static class TransConsultationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RingView stateView;
        TextView transTypeView;
        TextView newNumsView;
        TextView memberView;
        TextView timeView;
        TextView purposeView;
        TextView nameView;
        OnItemSelectListener listener;

        TransConsultationViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            stateView = (RingView) itemView.findViewById(R.id.tv_trans_consultation_state);
            newNumsView = (TextView) itemView.findViewById(R.id.tv_trans_consultation_new_nums);
            transTypeView = (TextView) itemView.findViewById(R.id.tv_trans_type);
            memberView = (TextView) itemView.findViewById(R.id.tv_trans_consultation_member);
            timeView = (TextView) itemView.findViewById(R.id.tv_trans_consultation_time);
            purposeView = (TextView) itemView.findViewById(R.id.tv_trans_consultation_purpose);
            nameView = (TextView) itemView.findViewById(R.id.tv_trans_consultation_name);
        }

        public void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemSelected(getAdapterPosition());
            }
        }
    }

    /**
     * Referral-mode items use type 1 and all others type 0. onCreateContentView and
     * onCompatCreateViewHolder must handle the same two values, and both return null for any
     * other.
     */
    @Override
    public int getItemViewType(int position) {
        if (consultations.get(position).isReferralMode()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return consultations.size() == 0 ? 0 : consultations.size();
    }

}
