/*
 * Shows a list of medical advice entries in a swipe-menu RecyclerView, with one row per AdviceBean
 * giving its name, per-dose amount, usage, frequency and days. The swipe adapter asks
 * onCreateContentView for the advice_item row and passes that view to onCompatCreateViewHolder,
 * which builds an AdviceViewHolder. onBindViewHolder then fills the holder from the list and hands
 * it the current click listener. A row click goes from the row view to the holder and on to the
 * OnItemSelectListener as an adapter position. The list is held by reference, so a caller that
 * changes it must notify the adapter itself.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

public class AdviceListAdapter extends SwipeMenuAdapter {
    private Context context;
    private List<AdviceBean> advices;
    private OnItemSelectListener itemClickListener;

    public AdviceListAdapter(List<AdviceBean> advices, Context context) {
        this.context = context;
        this.advices = advices;
    }

    /**
     * The listener may be set after rows are bound. Each holder keeps its own copy, so a new
     * listener reaches a row only when that row is next bound.
     */
    public void setItemClickListener(OnItemSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return advices == null ? 0 : advices.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(R.layout.advice_item, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        return createHolder(realContentView, viewType);
    }

    public AdviceViewHolder createHolder(View parent, int viewType) {
        return new AdviceViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter creates comes from createHolder.
        bindHolder((AdviceViewHolder) holder, position);
    }
    
    public void bindHolder(AdviceViewHolder holder, int position) {
        holder.setContext(context);
        holder.bindData(advices.get(position));
        // The listener is set on every bind because holders are recycled across positions and must
        // not keep a stale listener.
        holder.setItemClickListener(itemClickListener);
    }

    static class AdviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;
        TextView nameView;
        TextView perDosageView;
        TextView usageView;
        TextView frequencyView;
        TextView daysView;
        OnItemSelectListener itemClickListener;

        private Context context;

        AdviceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.itemView = itemView;
            nameView = this.itemView.findViewById(R.id.tv_advice_name);
            perDosageView = this.itemView.findViewById(R.id.tv_advice_per_dosage);
            usageView = this.itemView.findViewById(R.id.tv_advice_usage);
            frequencyView = this.itemView.findViewById(R.id.tv_advice_frequency);
            daysView = this.itemView.findViewById(R.id.tv_advice_days);
        }

        public void setItemClickListener(OnItemSelectListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public void bindData(final AdviceBean bean) {
            UiHelper.setTextViewValue(nameView, bean.getName());
            UiHelper.setTextViewValue(perDosageView, bean.getPerDosage());
            UiHelper.setTextViewValue(usageView, bean.getUsageDescription());
            UiHelper.setTextViewValue(frequencyView, bean.getFrequencyDescription());
            UiHelper.setTextViewValue(daysView, bean.getDays());
        }

        @Override
        public void onClick(View v) {
          // getAdapterPosition returns RecyclerView.NO_POSITION when the row has been removed but
          // layout has not yet caught up, so the listener may receive -1.
          if (itemClickListener != null)
              itemClickListener.onItemSelected(getAdapterPosition());
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }
}
