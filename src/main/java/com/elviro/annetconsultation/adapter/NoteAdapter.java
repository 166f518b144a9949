/*
 * Shows a chat-style list of notes in a RecyclerView, placing notes whose msgSource is "1" on the
 * right layout and all others on the left. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder routes it to a bind method that fills the
 * timestamp and text and wires the clicks. Each note's timestamp row is shown or hidden by
 * comparing its time with the previous note's. A long press records the note's position in
 * selectedPosition and then lets the holder's copy/delete context menu open.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is the same list object the constructor receives; addNotes appends into it, so the
     * caller's list grows too.
     */
    private List<NoteBean> notes;
    private OnNoteClickListener onNoteClickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Position of the last long-pressed note; it keeps that value until another long press or a
     * setSelectedPosition call.
     */
    private int selectedPosition;

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public NoteAdapter(List<NoteBean> notes, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.notes = notes;
    }

    public void setOnNoteClickListener(OnNoteClickListener l) {
        this.onNoteClickListener = l;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View type 0 is the right layout and 1 is the left, matching getItemViewType; any other
        // type would leave holder null.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.smart_note_right_item, parent, false);
            holder = new RightNoteHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.smart_note_left_item, parent, false);
            holder = new LeftNoteHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LeftNoteHolder) {
            bindLeftNote((LeftNoteHolder) viewHolder, position);
        } else if (viewHolder instanceof RightNoteHolder) {
            bindRightNote((RightNoteHolder) viewHolder, position);
        }
    }

    private void bindRightNote(final RightNoteHolder holder, final int position) {
        NoteBean noteBean = notes.get(position);
        bindTimestamp(holder.timestampView, noteBean, position);
        UiHelper.setTextViewValue(holder.textView, noteBean.getMsgContent());
        bindClickListeners(holder, holder.bodyLayout);
    }

    private void bindLeftNote(final LeftNoteHolder holder, final int position) {
        NoteBean noteBean = notes.get(position);
        bindTimestamp(holder.timestampView, noteBean, position);
        UiHelper.setTextViewValue(holder.textView, noteBean.getMsgContent());
        bindClickListeners(holder, holder.bodyLayout);
    }

    private void bindClickListeners(final RecyclerView.ViewHolder holder, final LinearLayout body) {
        // Listeners are attached only if a click listener was set before binding, so setting one
        // later affects only rows bound afterwards.
        if (onNoteClickListener != null) {
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position is read at click time, so the callback gets the row's
                    // current place instead of the one it had at bind.
                    int position = holder.getLayoutPosition();
                    onNoteClickListener.onItemClick(body, position);
                }
            });
            body.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = holder.getLayoutPosition();
                    // Stored before the callback, so getSelectedPosition already returns this note
                    // inside onItemLongClick.
                    setSelectedPosition(position);
                    onNoteClickListener.onItemLongClick(body, position);
                    // Returning false leaves the long click unconsumed, so Android goes on to show
                    // the context menu the holder registered on this body.
                    return false;
                }
            });
        }
    }

    public void addNotes(List<NoteBean> notes) {
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        NoteBean noteBean = notes.get(position);
        // A msgSource of "1" goes right; any other value, null included, goes left.
        return "1".equals(noteBean.getMsgSource()) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        if (notes.size() == 0) {
            return 0;
        } else {
            return notes.size();
        }
    }

    private void bindTimestamp(TextView timestampView, NoteBean noteBean, int position) {
        // msgTime may be in seconds or milliseconds. A 13-digit value is taken as milliseconds and
        // divided by 1000, so it ends up in seconds like a 10-digit one and is scaled back for
        // formatting without its sub-second part. Long.valueOf throws NumberFormatException if the
        // value is not a number.
        String time = noteBean.getMsgTime();
        Long current = Long.valueOf(noteBean.getMsgTime());
        if (time.length() == 13) {
            current = current / 1000;
        }
        UiHelper.setTextViewValue(timestampView, DateUtil.formatTime(current * 1000));
        int size = notes.size();
        // A single note always shows its time. With two or more notes, the first shows its time,
        // and later ones show it only when at least 180 seconds passed since the note before, so a
        // 100-second gap hides the row and a 200-second gap shows it.
        if (size == 1) {
            timestampView.setVisibility(View.VISIBLE);
        } else if (size >= 2) {
            if (position == 0) {
                timestampView.setVisibility(View.VISIBLE);
            } else {
                NoteBean lastNoteBean = notes.get(position - 1);
                String lastTime = lastNoteBean.getMsgTime();
                // The previous time goes through parseLongSafe and a null check before its length
                // is read, and the same 13-digit rule brings it to seconds.
                Long last = CommonUtil.parseLongSafe(lastTime);
                if (lastTime != null && lastTime.length() == 13) {
                    last = last / 1000;
                }
                boolean sub = (current - last) < 60 * 3 ? false : true;
                timestampView.setVisibility(sub ? View.VISIBLE : View.GONE);
            }
        } else {
            timestampView.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for right-side notes; it registers itself on the body as the context-menu creator,
     * offering item ids 1 and 2 in group 0.
     */
    static class RightNoteHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        TextView timestampView;
        TextView textView;
        LinearLayout bodyLayout;

        RightNoteHolder(View view) {
            super(view);
            timestampView = view.findViewById(R.id.tv_note_timestamp);
            textView = view.findViewById(R.id.tv_note_text);
            bodyLayout = view.findViewById(R.id.ll_note_body);
            bodyLayout.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 1, 0, "复制");
            menu.add(0, 2, 0, "删除");
        }
    }

    /**
     * Holder for left-side notes, with the same views and the same two menu items as
     * RightNoteHolder.
     */
    static class LeftNoteHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        LeftNoteHolder(View view) {
            super(view);
            timestampView = view.findViewById(R.id.tv_note_timestamp);
            textView = view.findViewById(R.id.tv_note_text);
            bodyLayout = view.findViewById(R.id.ll_note_body);
            bodyLayout.setOnCreateContextMenuListener(this);
        }

        TextView timestampView;
        TextView textView;
        LinearLayout bodyLayout;

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.add(0, 1, 0, "复制");
            menu.add(0, 2, 0, "删除");
        }
    }

    public interface OnNoteClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }
}
