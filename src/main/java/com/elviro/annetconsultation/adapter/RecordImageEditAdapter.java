/*
 * Binds record image cells that are either add or edit marker icons or attachment images, with a
 * delete button shown only on real images in edit mode. toggleEditMode flips the mode and rebinds
 * every row. A delete click removes that row's item from the adapter's list and then rebinds all
 * rows.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class RecordImageEditAdapter extends LayoutListAdapter<Attachment> {

    public RecordImageEditAdapter(Context context, List<Attachment> items, int layoutId) {
        super(context, items, layoutId);
    }

    /**
     * Starts off and changes only through toggleEditMode.
     */
    private boolean editMode = false;

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, Attachment item) {
        ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_record_image);
        // The first bind stores the layout's original scale type on the view, keyed by the view's
        // own id, and every bind restores it. A recycled view that showed a marker with CENTER
        // therefore gets its original scaling back for a real image.
        if (imageView.getTag(R.id.iv_record_image) == null) {
            imageView.setTag(R.id.iv_record_image, imageView.getScaleType());
        }
        imageView.setScaleType((ImageView.ScaleType) imageView.getTag(R.id.iv_record_image));
        String attachmentAttribute = item.getAttachmentAttribute();
        if ("addType".equals(attachmentAttribute)) {
            imageView.setImageResource(R.drawable.annet_chat_add_max);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if ("editType".equals(attachmentAttribute)) {
            imageView.setImageResource(R.drawable.annet_pencil_circle_grey);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
        } else if (CommonUtil.isEmpty(item.getAttachmentLocal())) {
            UiHelper.loadImageWithPlaceholder(item.getAttachmentUrl(), imageView, R.drawable.annet_global_empty_pic);
        } else {
            UiHelper.loadImageWithPlaceholder(item.getAttachmentLocal(), imageView, R.drawable.annet_global_empty_pic);
        }
        ImageView iv_delete = (ImageView) viewHolder.findView(R.id.iv_delete);
        if (editMode && !"addType".equals(attachmentAttribute) && !"editType".equals(attachmentAttribute)) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }

        // The position is read from the holder at click time, not captured at bind time.
        iv_delete.setOnClickListener(v -> {
            items.remove(viewHolder.getPosition());
            notifyDataSetChanged();
        });
    }

    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }
}
