/*
 * Binds selectable attachment thumbnails: each row loads the local image if a path exists,
 * otherwise the remote URL, and shows a check overlay when the item is selected.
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

/**
 * 选择图片Adapter
 */

public class AttachmentSelectAdapter extends LayoutListAdapter<Attachment> {


    public AttachmentSelectAdapter(Context context, List<Attachment> items, int layoutId) {
        super(context, items, layoutId);
    }

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, Attachment item) {

        // The Boolean is unboxed below, so getSelect must not return null.
        Boolean isSelect = item.getSelect();
        ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_record_image);
        ImageView imageViewSelect = (ImageView) viewHolder.findView(R.id.iv_record_image_select);
        if (CommonUtil.isEmpty(item.getAttachmentLocal())) {
            UiHelper.loadImageWithPlaceholder(item.getAttachmentUrl(), imageView, R.drawable.annet_global_empty_pic);
        } else {
            UiHelper.loadImageWithPlaceholder(item.getAttachmentLocal(), imageView, R.drawable.annet_global_empty_pic);
        }
        // Set on every bind, so a recycled row never keeps the previous item's overlay.
        imageViewSelect.setVisibility(isSelect ? View.VISIBLE : View.GONE);
    }
}
