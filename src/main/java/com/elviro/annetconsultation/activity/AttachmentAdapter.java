/*
 * Binds each Attachment in the list to a read-only photo cell. The image frame is resized through
 * ViewUtils.setViewHeightByRatio with ratio 3, and the shadow, progress and delete overlays are
 * hidden. The picture is loaded from the local path when that is non-empty, otherwise from the
 * attachment URL.
 */
package com.elviro.annetconsultation.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.CommonViewHolder;
import com.elviro.annetconsultation.adapter.LayoutListAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AttachmentAdapter extends LayoutListAdapter<Attachment> {

    public AttachmentAdapter(Context context, List<Attachment> list, int layoutId, String eventName) {
        super(context, list, layoutId);

    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, Attachment object) {

        View rl_annex = holder.findView(R.id.fl_image);
        ViewUtils.setViewHeightByRatio(context, rl_annex, 3);

        ImageView iv_photo = (ImageView) holder.findView(R.id.iv_item_record_add_photo);
        View shadow = holder.findView(R.id.fl_item_record_add_photo_shadow);
        TextView tv_progress = (TextView) holder.findView(R.id.tv_item_record_add_photo_progress);
        ImageView iv_delete = (ImageView) holder.findView(R.id.iv_item_record_add_photo_delete);

        // All three overlays are hidden on every bind, so a recycled cell never keeps upload state
        // or a delete control from an earlier row.
        shadow.setVisibility(View.GONE);
        tv_progress.setVisibility(View.GONE);
        iv_delete.setVisibility(View.GONE);

        // A local file wins over the URL; an empty or null local path falls back to the remote
        // URL.
        if (!CommonUtil.isEmpty(object.getAttachmentLocal())) {
            UiHelper.loadImage(object.getAttachmentLocal(), iv_photo);
        } else {
            UiHelper.loadImage(object.getAttachmentUrl(), iv_photo);
        }

    }
}
