/*
 * Binds rounds opinion rows: the name, time and text, then the item's attachments split by type
 * code. Code 0 goes to an audio ListView, code 1 to an image GridView, and code 3 to the
 * handwritten images, of which only the first is loaded. Each bind starts a download of all
 * attachments through a new AttachmentManager, whose per-attachment callback refreshes the list or
 * grid holding that attachment. A long press asks the RemoteRoundsActivity host to confirm
 * deleting the row's item.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.remoterounds.RemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RemoteRoundBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 查房意见列表Adapter
 */

public class RemoteRoundAdapter extends LayoutListAdapter<RemoteRoundBean> {

    /**
     * The context must be a RemoteRoundsActivity, since the constructor casts it. The host starts
     * image previews and confirms deletes.
     */
    private RemoteRoundsActivity activity;

    public RemoteRoundAdapter(Context context, List<RemoteRoundBean> items, int layoutId) {
        super(context, items, layoutId);
        this.activity = (RemoteRoundsActivity)context;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, RemoteRoundBean item) {

        if (!CommonUtil.isEmpty(item.getName())) {
            viewHolder.setText(R.id.tv_opinion_name, item.getName());
        } else {
            viewHolder.setText(R.id.tv_opinion_name, "");
        }

        viewHolder.setText(R.id.tv_opinion_time, item.getCreateDate());
        viewHolder.setText(R.id.tv_opinion_context, item.getContent());

        ListView attachmentListView = (ListView) viewHolder.findView(R.id.lv_opinion_voice);
        GridView gridView = (GridView) viewHolder.findView(R.id.gv_opinion_image);
        ImageView handwrittenImageView = (ImageView) viewHolder.findView(R.id.iv_opinion_handwritten_image);

        // The download callback below looks up each finished attachment in the split lists with
        // indexOf.
        ArrayList<Attachment> attachments = AttachmentManager.convertRemoteAttachments(item.getRemoteRoundAttachments());

        AttachmentManager attachmentManager = new AttachmentManager();
        ArrayList<Attachment> audioAttachments = AttachmentManager.splitByType(attachments , 0);
        ArrayList<Attachment> imageAttachments = AttachmentManager.splitByType(attachments ,1);
        ArrayList<Attachment> handwrittenAttachment = AttachmentManager.selectSpecialImages(attachments,3);

        // The audio adapter also serves as the item click listener, so it handles taps on its own
        // rows.
        AttachmentAdapter attachmentAdapter = new AttachmentAdapter(audioAttachments);
        attachmentListView.setAdapter(attachmentAdapter);
        attachmentListView.setOnItemClickListener(attachmentAdapter);
        // The list is sized from the adapter's rows because it sits inside another list's row; an
        // empty audio list is then hidden.
        ViewUtils.setListViewHeight(attachmentListView);
        if (audioAttachments.size() == 0){
            attachmentListView.setVisibility(View.GONE);
        } else {
            attachmentListView.setVisibility(View.VISIBLE);
        }
        // The fully qualified name selects the activity package's AttachmentAdapter, which is a
        // different class from the AttachmentAdapter used for audio above.
        com.elviro.annetconsultation.activity.AttachmentAdapter restImageAdapter = new com.elviro.annetconsultation.activity.AttachmentAdapter(activity, imageAttachments, R.layout.item_authorize_record_add_photo, "1");
        gridView.setAdapter(restImageAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // URLs are collected at tap time from the whole image list, so the preview receives
            // every image and opens at the tapped position.
            ArrayList<String> urlList = new ArrayList<>();
            for (Attachment attachment : imageAttachments) {
                urlList.add(attachment.getAttachmentUrl());
            }
            // 预览图片集,可滑动
            Intent intent = new Intent(activity, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", urlList);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        });
        // The grid is sized from the image count, then hidden when there are no images.
        ViewUtils.setGridViewHeight(gridView,imageAttachments.size());
        if(imageAttachments.size()== 0){
            gridView.setVisibility(View.GONE);
        }else {
            gridView.setVisibility(View.VISIBLE);
        }
        // Clearing the drawable when there is no handwritten image stops a recycled row from
        // keeping another item's picture.
        if (handwrittenAttachment.size() != 0){
            UiHelper.loadImage(handwrittenAttachment.get(0).getAttachmentUrl(),handwrittenImageView);
        } else {
            handwrittenImageView.setImageDrawable(null);
        }
        //附件下载
        attachmentManager.startDownload(attachments,0 ,attachment -> {
            int typeCode = AttachmentManager.getTypeCode(attachment);
            if (typeCode == 0){
                int pos = audioAttachments.indexOf(attachment);
                if (pos != -1){
                    attachmentListView.post(attachmentAdapter::notifyDataSetChanged);
                }
            }
            else if (typeCode == 1){
                int pos = imageAttachments.indexOf(attachment);
                if (pos != -1){
                    restImageAdapter.notifyDataSetChanged();
                }
            }
        });

        viewHolder.getItemView().setOnLongClickListener(v -> {
                // Both callback methods are empty, so this adapter takes no action on the outcome
                // of the confirmation.
                activity.confirmDelete(item, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {

                    }

                    @Override
                    public void onMessage(String msg) {

                    }
                });
            // Returning false reports the long press as not consumed.
            return false;
        });
    }
}
