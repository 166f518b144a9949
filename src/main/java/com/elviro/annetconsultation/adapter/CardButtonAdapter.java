/*
 * Shows card buttons, each an icon, headline and optional subhead, from a list of CardButtonBean.
 * Every row uses the single view type set with setViewType: 1 selects the big card layout and any
 * other value the normal one. Rows are bound by position, and a click reports that position to the
 * listener registered before binding.
 */
package com.elviro.annetconsultation.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class CardButtonAdapter extends RecyclerView.Adapter {
    
    private List<CardButtonBean> buttons;
    private CardButtonClickListener listener;
    /**
     * Returned by getItemViewType for every position, so all rows share one layout; set it before
     * the list creates holders.
     */
    private int viewType = 0;
    
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CardButtonViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return newViewHolder(parent, type);
    }

    public CardButtonAdapter(List<CardButtonBean> buttons) {
        this.buttons = buttons;
    }
    public CardButtonViewHolder newViewHolder(ViewGroup parent, int type) {
        View view;
        
        // Example: setViewType(1) makes every row inflate item_card_button_big; 0 or 2 both give
        // item_card_button.
        if(type == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_button_big,parent,false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_button,parent,false);
        }
        
        return new CardButtonViewHolder(view);
    }
    
    public void bindViewHolder(CardButtonViewHolder holder, int position) {
        // A null list, an index past its end or a null entry leaves the holder unchanged instead
        // of throwing.
        if(buttons==null || position >= buttons.size() || buttons.get(position)==null){
            return;
        }
        int icSrc = buttons.get(position).getIcSrc();
        String headline = buttons.get(position).getHeadline();
        String subhead = buttons.get(position).getSubhead();
        // findViewById returns null when a layout lacks the id, so each view is checked before
        // use.
        if(holder.iconView!=null){
            holder.iconView.setImageResource(icSrc);
        }
        // A null headline leaves whatever text the recycled view already had.
        if(holder.headlineView!=null&&headline!=null){
            holder.headlineView.setText(buttons.get(position).getHeadline());
        }
        if(holder.subheadView!=null){
            // The subhead is hidden rather than blanked when null, and shown again on the next
            // bind that has one.
            if(subhead!=null) {
                holder.subheadView.setVisibility(View.VISIBLE);
                holder.subheadView.setText(subhead);
            }else{
                holder.subheadView.setVisibility(View.GONE);
            }
        }
        if(listener!=null){
            // The lambda captures the position at bind time; the listener must be set before rows
            // are bound for clicks to report anything.
            holder.itemView.setOnClickListener((v)->listener.onItemClick(position));
        }
    }


    @Override public int getItemViewType(int position) {
        return viewType;
    }
    
    public void setViewType(int viewType) {
        this.viewType=viewType;
    }
    
    @Override public int getItemCount() {
        return buttons!=null? buttons.size() : 0;
    }
    
    public void setListener(CardButtonClickListener l) {
        listener = l;
    }
    
    public interface CardButtonClickListener {
        void onItemClick(int position);
    }
    
    /**
     * Inner (non-static) class; its own itemView field mirrors the one inherited from
     * RecyclerView.ViewHolder.
     */
    public class CardButtonViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView iconView;
        TextView headlineView;
        TextView subheadView;
    
        public CardButtonViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
    
            iconView = itemView.findViewById(R.id.item_card_button_image);
            headlineView = itemView.findViewById(R.id.item_card_button_headline);
            subheadView = itemView.findViewById(R.id.item_card_button_subhead);
        }
    }
}
