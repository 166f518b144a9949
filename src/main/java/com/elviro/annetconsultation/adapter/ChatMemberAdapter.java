/*
 * Lists chat members as avatar-and-name rows from a list of TIMUserProfileBean. newViewHolder
 * inflates a row and looks up its two views, then bindViewHolder loads the avatar from the
 * member's face URL or a default drawable and sets the name. A click listener, if set before
 * binding, receives the row view and the position it was bound at.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.TIMUserProfileBean;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class ChatMemberAdapter extends RecyclerView.Adapter {
    
    /**
     * Must be non-null: getItemCount and bindViewHolder use it without a guard.
     */
    private List<TIMUserProfileBean> members;
    private LayoutInflater inflater;
    private ChatMemberClickListener listener;
    
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChatMemberViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void setListener(ChatMemberClickListener l) {
        listener = l;
    }
    
    public ChatMemberAdapter(Context context, List<TIMUserProfileBean> members) {
        inflater = LayoutInflater.from(context);
        this.members = members;
    }

    public ChatMemberViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater built from the constructor's context, not the parent's context.
        View view = inflater.inflate(R.layout.item_chat_menber, parent, false);
        ChatMemberViewHolder holder = new ChatMemberViewHolder(view);
        // The child views are looked up here rather than in the holder constructor, so holders
        // must be created through this method.
        holder.avatarView = view.findViewById(R.id.civ_member);
        holder.nameView = view.findViewById(R.id.tv_member_name);
        return holder;
    }
    
    public void bindViewHolder(ChatMemberViewHolder holder, int position) {
        TIMUserProfileBean member = members.get(position);
        String faceUrl = member.getFaceUrl();
        String identifier = member.getIdentifier();
        String name = member.getName();
        // An empty face URL sets the default drawable explicitly, so a recycled row does not keep
        // the previous member's avatar.
        if (CommonUtil.isEmpty(faceUrl)) {
            holder.avatarView.setImageResource(R.drawable.annet_chat_male);
        } else {
            UiHelper.loadImage(faceUrl, holder.avatarView);
        }
        UiHelper.setTextViewValue(holder.nameView, name);
        if (this.listener != null) {
            // position is captured when the row is bound, not read when it is clicked.
            holder.itemView.setOnClickListener(v -> {
                listener.onItemClick(holder.itemView, position);
            });
        }
    }
    
    @Override public int getItemCount() {
        return members.size();
    }
    
    public static class ChatMemberViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        public ChatMemberViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    public interface ChatMemberClickListener {
        void onItemClick(View v, int position);
    }
}
