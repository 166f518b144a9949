/*
 * Binds a list of AdviceModelBean rows into a RecyclerView whose adapter base, SwipeMenuAdapter,
 * adds the swipe menu around each row. onCreateContentView supplies the row layout,
 * onCompatCreateViewHolder builds an AdviceViewHolder for the view the base class passes in, and
 * onBindViewHolder fills it. Each bind copies the host activity and the current item-select
 * listener into the holder, so a listener set later through setListener reaches a row on its next
 * bind. Row clicks report the holder's current adapter position to that listener.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.confirmadvice.ConfirmAdviceActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdviceAdapter extends SwipeMenuAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, which may be null;
     * getItemCount guards that case.
     */
    private List<AdviceModelBean> advices = new ArrayList<>();
    /**
     * Stays null until setListener is called; bindViewHolder pushes it into every holder it binds.
     */
    OnItemSelectListener listener;
    private LayoutInflater inflater;
    private ConfirmAdviceActivity activity;
    
    @Override public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int viewType) {
        return newViewHolder(view, viewType);
    }
    
    /**
     * The cast holds because every holder this adapter creates comes from newViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AdviceViewHolder) holder, position);
    }
    
    public AdviceAdapter(ConfirmAdviceActivity activity, List<AdviceModelBean> advices) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.advices = advices;
    }
    
    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is ever bound from it.
        return advices == null ? 0 : advices.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_confirm_advice, parent, false);
    }


    /**
     * The second argument carries the view type from onCompatCreateViewHolder, not a position, and
     * is ignored.
     */
    public AdviceViewHolder newViewHolder(View view, int position) {
        return new AdviceViewHolder(view);
    }

    /**
     * Holders are recycled, so the activity, item data and listener are reapplied on every bind
     * rather than once at creation.
     */
    public void bindViewHolder(AdviceViewHolder holder, int position) {
        ConfirmAdviceActivity activity = this.activity;
        holder.setActivity(activity);
        holder.bind(advices.get(position));
        holder.setListener(listener);
    }

    /**
     * Holds the row's text views and forwards clicks on the whole row to whichever listener was
     * last set.
     */
    static class AdviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;
        private TextView preDoseView;
        private TextView usageView;
        private TextView frequencyView;
        private TextView allDoseView;
        private TextView drugRoomView;
        private TextView timeView;
        private TextView skinTestView;

        OnItemSelectListener listener;

        private ConfirmAdviceActivity activity;

        AdviceViewHolder(View view) {
            super(view);
            // Registered once at creation; the listener field it reads can be replaced on later
            // binds.
            view.setOnClickListener(this);
            nameView = view.findViewById(R.id.tv_advice_name);
            preDoseView = view.findViewById(R.id.tv_advice_pre_dose);
            usageView = view.findViewById(R.id.tv_advice_usage);
            frequencyView = view.findViewById(R.id.tv_advice_frequency);
            allDoseView = view.findViewById(R.id.tv_advice_all_dose);
            drugRoomView = view.findViewById(R.id.tv_advice_drug_room);
            timeView = view.findViewById(R.id.tv_advice_time);
            skinTestView = view.findViewById(R.id.tv_advice_skin_test);
        }

        public void setListener(OnItemSelectListener listener){
            this.listener = listener;
        }
        public void bind(AdviceModelBean item) {
            UiHelper.setTextViewValue(nameView, item.getDrugName());
            UiHelper.setTextViewValue(preDoseView, item.getOnceDosage());
            UiHelper.setTextViewValue(usageView, item.getUsage());
            UiHelper.setTextViewValue(frequencyView, item.getOrderFrequence());
            UiHelper.setTextViewValue(allDoseView, item.getTotalDose());
            UiHelper.setTextViewValue(drugRoomView, item.getDrugDept());
            UiHelper.setTextViewValue(timeView, item.getStartTime());
            // An empty skin-test value falls back to the fixed skin-test label, so this view is
            // never left blank.
            UiHelper.setTextViewValue(skinTestView, CommonUtil.isEmpty(item.getSkinTest())?"皮试":item.getSkinTest());
            // Visibility is set both ways on every bind, so a recycled row that hid an empty field
            // shows it again for an item that has one.
            usageView.setVisibility(CommonUtil.isEmpty(item.getUsage())? View.GONE: View.VISIBLE);
            preDoseView.setVisibility(CommonUtil.isEmpty(item.getOnceDosage())? View.GONE: View.VISIBLE);
            allDoseView.setVisibility(CommonUtil.isEmpty(item.getTotalDose())? View.GONE: View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if(listener!=null){
                // getAdapterPosition reflects inserts and removals since the bind; during a
                // pending layout it can be RecyclerView.NO_POSITION (-1).
                listener.onItemSelected(getAdapterPosition());
            }
        }

        public void setActivity(ConfirmAdviceActivity activity) {
            this.activity = activity;
        }

    }
}
