/*
 * Feeds a swipe-menu RecyclerView with group names. onCreateContentView inflates item_group for
 * each row, and onCompatCreateViewHolder wraps that view in a GroupViewHolder. On every bind the
 * holder receives the context, the group's name and the current OnItemSelectListener. A tap on a
 * row reports its adapter position to that listener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.List;

/**
 * 群组列表
 */

public class GroupListAdapter extends SwipeMenuAdapter {

    private Context context;

    /**
     * Held by reference from the constructor, not copied. getItemCount treats null as empty, but
     * bindViewHolder indexes it directly.
     */
    private List<Group> groups;
    private OnItemSelectListener listener;

    public GroupListAdapter(List<Group> searchResults, Context context) {
        super();
        this.context = context;
        groups = searchResults;
    }

    public void setItemClickListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can exist before search results arrive.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public View onCreateContentView(ViewGroup viewGroup, int i) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group, viewGroup, false);
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int i) {
        return createViewHolder(view, i);
    }

    /**
     * viewType is ignored; every row uses the same holder type.
     */
    public GroupViewHolder createViewHolder(View view, int viewType) {
        return new GroupViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerView, int i) {
        bindViewHolder((GroupViewHolder) recyclerView, i);
    }

    /**
     * The holder copies the listener at bind time. A listener changed with setItemClickListener
     * reaches a row only when that row is next bound.
     */
    public void bindViewHolder(GroupViewHolder holder, int position) {
        holder.setContext(context);
        holder.bind(groups.get(position));
        holder.setListener(listener);
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private Context context;

        private CircleImageView headView;
        private TextView nameView;
        OnItemSelectListener listener;

        GroupViewHolder(View itemView) {
            super(itemView);
            // The holder itself is the row's click listener, registered once when the holder is
            // created.
            itemView.setOnClickListener(this);
            headView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_group_name);

        }

        public void setContext(Context context) {
            this.context = context;
        }

        public void setListener(OnItemSelectListener listener) {
            this.listener = listener;
        }


        public void bind(Group group) {

            // Only the group name is bound here.
            UiHelper.setTextViewValue(nameView, group.getGroup_name());

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition gives the row's current position and can be
                // RecyclerView.NO_POSITION (-1) while the item is being removed; that value is
                // passed on as is.
                listener.onItemSelected(getAdapterPosition());
            }
        }
    }

}
