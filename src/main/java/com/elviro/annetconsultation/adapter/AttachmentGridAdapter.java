/*
 * Shows a list of attachments as RecyclerView grid cells, each holding a progress image view. The
 * RecyclerView callbacks hand off to createItemView, bindItem and bindItemWithPayload. Binding
 * picks an icon or an image source from the attachment's attribute and local path, and stores the
 * position in the cell's tag. The holder's click listener reads that tag back and passes it to the
 * listener given to setItemClickListener. That listener is read at click time, so it may be set
 * before or after binding.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.ProgressImageViewNew;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AttachmentGridAdapter extends RecyclerView.Adapter<AttachmentGridAdapter.AttachmentViewHolder> {

    private Context context;
    /**
     * Held by reference as passed in; getAttachments returns this same list, so callers see and
     * change exactly what the grid shows.
     */
    private final List<Attachment> attachments;
    private final int itemLayoutId;
    private OnItemActionListener itemClickListener;

    public AttachmentGridAdapter(Context context, List<Attachment> attachments, int itemLayoutId) {
        this.context = context;
        this.attachments = attachments;
        this.itemLayoutId = itemLayoutId;
    }

    @NonNull
    public AttachmentViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the view itself.
        View itemView = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
        return new AttachmentViewHolder(itemView);
    }

    public void bindItem(@NonNull AttachmentViewHolder viewHolder, int position) {
        // Out-of-range positions and null entries are skipped, so the recycled cell keeps whatever
        // it showed before.
        if (position < attachments.size() && attachments.get(position) != null) {
            Attachment attachment = attachments.get(position);
            // The tag is the only link from a click back to the item; the holder's listener
            // unboxes it as an Integer.
            viewHolder.itemView.setTag(position);
            ProgressImageViewNew imageView = viewHolder.progressView;
            String attachmentAttribute = attachment.getAttachmentAttribute();
            // The two marker attributes show fixed icons, centered, with progress 100. Otherwise a
            // local path, when present, wins over the URL, and only a local image shows the
            // attachment's own progress: a remote image always shows 100, while a local one at 40
            // shows 40.
            if ("addType".equals(attachmentAttribute)) {
                imageView.setImageResource(R.drawable.annet_chat_add_max);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setProgress(100);
            } else if ("editType".equals(attachmentAttribute)) {
                imageView.setImageResource(R.drawable.annet_pencil_circle_grey);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setProgress(100);
            } else if (CommonUtil.isEmpty(attachment.getAttachmentLocal())) {
                // Restores the layout's scale type, since a recycled cell may still carry CENTER
                // from a marker item.
                imageView.setScaleType(viewHolder.defaultScaleType);
                UiHelper.loadImageWithPlaceholder(attachment.getAttachmentUrl(), imageView, R.drawable.annet_global_empty_pic);
                imageView.setProgress(100);
            } else {
                imageView.setScaleType(viewHolder.defaultScaleType);
                UiHelper.loadImageWithPlaceholder(attachment.getAttachmentLocal(), imageView, R.drawable.annet_global_empty_pic);
                imageView.setProgress(attachment.getProgress());
            }
        }
    }

    public void bindItemWithPayload(@NonNull AttachmentViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        // RecyclerView's default three-argument bind forwards to the two-argument one, so payloads
        // are ignored and every partial update becomes a full bindItem.
        super.onBindViewHolder(viewHolder, position, payloads);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return attachments == null ? 0 : attachments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull AttachmentViewHolder holder, int position, @NonNull List<Object> payloads) {
        bindItemWithPayload(holder, position, payloads);
    }

    @NonNull
    @Override
    public AttachmentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent,viewType);
    }

    public class AttachmentViewHolder extends RecyclerView.ViewHolder {

        ProgressImageViewNew progressView;
        /**
         * Captured once from the inflated layout so bindItem can undo the CENTER set for marker
         * items.
         */
        ImageView.ScaleType defaultScaleType;

        public AttachmentViewHolder(View view) {
            super(view);
            progressView = (ProgressImageViewNew) view.findViewById(R.id.progress_img_view);
            defaultScaleType = progressView.getScaleType();
            // An inner class, so this listener can reach the adapter's itemClickListener field.
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemAction((Integer) v.getTag());
                }
            });
        }
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setItemClickListener(OnItemActionListener clickListener) {
        itemClickListener = clickListener;
    }
}
