/*
 * Lists PACS orders in a RecyclerView with a serial number, a name and a sort handle. With
 * sortable off, binding renumbers each bean's serial to its position plus one; with it on, the
 * stored serial is shown unchanged and the handle appears. Every touch on a row is reported to the
 * OnOrderTouchListener with the row's holder.
 */
package com.elviro.annetconsultation.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PacsOrderBean;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class PacsOrderAdapter extends RecyclerView.Adapter {

    private List<PacsOrderBean> orders;
    /**
     * Starts false, so the first bind assigns serials from positions.
     */
    private boolean sortable=false;

    private OnOrderTouchListener touchListener;

    public PacsOrderAdapter(List<PacsOrderBean> orders) {
        this.orders = orders;
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderNoView;
        TextView nameView;
        ImageView sortView;

        @SuppressLint("ClickableViewAccessibility")
        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNoView = (TextView) itemView.findViewById(R.id.tv_order_no);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            sortView= (ImageView) itemView.findViewById(R.id.iv_sort);
            // Returns false so the touch still reaches the row's normal handling after the
            // listener is told; the listener fires for every touch event, not once per gesture.
            itemView.setOnTouchListener((v,event)->{
                if (touchListener!=null){
                    touchListener.onOrderTouch(this);
                }
                return false;
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((OrderViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    //创建视图持有者
    @NonNull
    public OrderViewHolder createHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pacs_order, parent, false);
        return new OrderViewHolder(view);
    }

    //绑定数据到持有者持有的视图上
    public void bindHolder(@NonNull OrderViewHolder holder, int position){
        if(orders!=null&&orders.size()>=position){
            PacsOrderBean bean=orders.get(position);
            holder.nameView.setText(bean.getName());
            if(sortable){
                holder.orderNoView.setText(String.valueOf(bean.getSerial()));
                holder.sortView.setVisibility(View.VISIBLE);
            }else{
                // Writes the serial back into the bean, e.g. the row at position 2 gets serial 3,
                // so the list order becomes the stored numbering.
                bean.setSerial(position+1);
                holder.orderNoView.setText(String.valueOf(bean.getSerial()));
                holder.sortView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orders!=null?orders.size():0;
    }

    /**
     * Only stores the flag; rows show the new mode after they are rebound.
     */
    public void setSortable(boolean editable) {
        this.sortable = editable;
    }

    public void setOnOrderTouchListener(OnOrderTouchListener touchListener){
        this.touchListener=touchListener;
    }

    public interface OnOrderTouchListener{
        void onOrderTouch(OrderViewHolder holder);
    }
}
