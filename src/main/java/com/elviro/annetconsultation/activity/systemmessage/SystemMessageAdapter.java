/*
 * A RecyclerView adapter that shows one row per SystemMessage from a list owned by the caller.
 * Each row uses one layout: a holder finds its five text views once, and binding fills them with
 * the message's historical time, hospital, title, formatted time and content. It reads the list
 * given at construction on every call, so changes the caller makes to that list appear after a
 * notify call.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * The adapter is raw, so onBindViewHolder casts each holder. That cast holds because every holder
 * comes from inflateViewHolder.
 */
public class SystemMessageAdapter extends RecyclerView.Adapter {
    private List<SystemMessage> messages;

    /**
     * Keeps the caller's list reference rather than a copy. Item count and binding follow whatever
     * that list holds.
     */
    public SystemMessageAdapter(List<SystemMessage> message) {
        this.messages = message;
    }

    /**
     * viewType is ignored, so every row uses the same item layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SystemMessageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return messages != null ? messages.size() : 0;
    }

    public SystemMessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_system_massage, parent, false);
        return new SystemMessageViewHolder(view);
    }

    /**
     * Skips binding when the position is past the end of the list or the item is null, so the row
     * keeps whatever text it last had.
     */
    public void bindViewHolder(SystemMessageViewHolder holder, int position) {
        if (messages != null && messages.size() > position) {
            SystemMessage systemMsg = messages.get(position);
            if (systemMsg != null) {
                UiHelper.setTextViewValue(holder.historicalTimeView, systemMsg.getHistoricalTime());
                UiHelper.setTextViewValue(holder.hospitalView, systemMsg.getHospital());
                UiHelper.setTextViewValue(holder.titleView, systemMsg.getTitle());
                // The time field is a string. It is parsed with parseLongSafe and then formatted
                // with DateUtil.formatTime before display.
                UiHelper.setTextViewValue(holder.timeView, DateUtil.formatTime(CommonUtil.parseLongSafe(systemMsg.getTime()).longValue()));
                UiHelper.setTextViewValue(holder.contextView, systemMsg.getContext());
            }
        }
    }

    /**
     * Finds the row's text views once at creation, so binding does no view lookups.
     */
    public class SystemMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView historicalTimeView, titleView, hospitalView, timeView, contextView;

        public SystemMessageViewHolder(View itemView) {
            super(itemView);
            historicalTimeView = (TextView) itemView.findViewById(R.id.tv_system_message_historical_time);
            titleView = (TextView) itemView.findViewById(R.id.tv_item_system_message_title);
            hospitalView = (TextView) itemView.findViewById(R.id.tv_item_system_message_hospital);
            timeView = (TextView) itemView.findViewById(R.id.tv_item_system_message_time);
            contextView = (TextView) itemView.findViewById(R.id.tv_item_system_message_context);
        }
    }
}
