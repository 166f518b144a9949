/*
 * Shows a grid of picked image attachments, each with an upload shadow, progress text and delete
 * button, and runs their uploads through AvatarManager. An upload starts during binding only when
 * an item carries a non-null isMyVoice marker. markFailedUploads sets that marker on every item
 * not yet uploaded, and the bind clears it before uploading so a later rebind does not start the
 * upload again. Upload callbacks record the result in updateSuccess and refresh the list on the UI
 * thread, so the next bind shows or hides the shadow from that flag.
 */
package com.elviro.annetconsultation.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.ServiceException;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.ui.AvatarManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

public class AttachmentAdapter2 extends LayoutListAdapter<Attachment> {
    private final OnDeleteListener onDeleteListener;
    /**
     * Held as an Activity because the upload callbacks post their view changes through
     * activity.runOnUiThread.
     */
    private Activity activity;

    public AttachmentAdapter2(Activity context, List<Attachment> items, int layoutId, OnDeleteListener onDeleteListener) {
        super(context, items, layoutId);
        this.activity = context;
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, Attachment item) {

        View image = holder.findView(R.id.fl_image);
        ViewUtils.adjustWidthByRatio(activity, image, 3);

        ImageView photo = (ImageView) holder.findView(R.id.iv_item_record_add_photo);
        View photoShadow = holder.findView(R.id.fl_item_record_add_photo_shadow);
        TextView photoProgress = (TextView) holder.findView(R.id.tv_item_record_add_photo_progress);
        View ivDelete = holder.findView(R.id.iv_item_record_add_photo_delete);

        // Tapping the shadow of any item retries every failed upload in the list, not only this
        // one.
        photoShadow.setOnClickListener(view -> markFailedUploads());

        ivDelete.setOnClickListener(v -> {
            // Position is read when the button is tapped, not at bind time, so the removal matches
            // the row's current place; the listener is told after the item has left items.
            int position = holder.getPosition();
            items.remove(position);
            onDeleteListener.onDeleteRequested();
            notifyDataSetChanged();
        });

        UiHelper.loadImage(item.getAttachmentLocal(), photo);
        // With no marker there is nothing to start, and the shadow only reflects the stored
        // result: it stays visible while the item is not yet uploaded or has failed.
        if (item.getIsMyVoice() == null) {
            if (item.getUpdateSuccess()) {
                photoShadow.setVisibility(View.INVISIBLE);
            } else {
                photoShadow.setVisibility(View.VISIBLE);
            }
        } else {
            // The marker is cleared before uploading so that the notifyDataSetChanged calls from
            // the callbacks rebind this item through the branch above instead of uploading again.
            item.setIsMyVoice(null);
            bindUploadProgress(photoProgress, photoShadow, item);
        }
    }

    private void markFailedUploads() {
        for (Attachment item : items) {
            // Items already marked or already uploaded are skipped, so each failed item gets one
            // marker per tap.
            if (item.getIsMyVoice() != null
                    || item.getUpdateSuccess()) {
                continue;
            }
            item.setIsMyVoice("需要重新上传");
        }
        // Resubmits the same list through setItems; marked items begin uploading when they are
        // next bound.
        setItems(items);
    }

    /**
     * 绑定上传进度
     *
     * @param progress 展示进度
     * @param shadow   阴影
     * @param item     附件
     */
    private void bindUploadProgress(TextView progress, View shadow, Attachment item) {
        if (item == null) {
            return;
        }
        // The text is reset to 0% before the success check, so an item that is already uploaded
        // still shows 0% and runs no upload.
        UiHelper.setTextViewValue(progress, "0%");
        if (item.getUpdateSuccess()) {
            return;
        }
        shadow.setVisibility(View.VISIBLE);
        AvatarManager.uploadImage(item.getAttachmentUrl(), item.getAttachmentLocal(), (request, currentSize, totalSize) -> {
            int percent = CommonUtil.percentOf(currentSize, totalSize);
            // Only whole tens are posted to the UI thread, so 30 is shown, 35 is skipped, and the
            // text stays at the last multiple of ten reached.
            if (percent % 10 == 0) {
                activity.runOnUiThread(() -> UiHelper.setTextViewValue(progress, percent + "%"));
            }
        }, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                //上传失败
                Logger.logInfo(CommonUtil.getStringRes(R.string.upload_fail) + item.getAttachmentUrl()
                        + (clientException == null ? "" : clientException.getMessage())
                        + (serviceException == null ? "" : serviceException.getMessage()));
                // With updateSuccess false, the rebind triggered below keeps the shadow visible,
                // and the item can be marked again by the next tap-to-retry.
                item.setUpdateSuccess(false);
                activity.runOnUiThread(() -> {
                    UiHelper.setTextViewValue(progress, CommonUtil.getStringRes(R.string.upload_fail));
                    ToastUtil.showToast("上传失败，点击图片重新上传");
                    notifyDataSetChanged();
                });

            }

            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Logger.logInfo(CommonUtil.getStringRes(R.string.upload_success) + item.getAttachmentUrl());
                // Set before the UI update so the rebind caused by notifyDataSetChanged also keeps
                // the shadow hidden.
                item.setUpdateSuccess(true);
                activity.runOnUiThread(() -> {
                    shadow.setVisibility(View.INVISIBLE);
                    notifyDataSetChanged();
                });
            }
        });
    }

    public interface OnDeleteListener {
        void onDeleteRequested();
    }
}
