/*
 * Binds one consultation member's opinion row: name, organisation, time and opinion text, a
 * doctor-advice sub-list, a PACS result block, and voice, image, video and handwritten
 * attachments. Each attachment group is hidden when empty, so rows with no media collapse. After
 * binding, every attachment of the member is handed to an AttachmentManager download, and its
 * callback refreshes the matching voice or image adapter or sets the video thumbnail. The video
 * ImageView's tag records which attachment the row was bound to, so a late download result cannot
 * paint a thumbnail onto a row that has since been rebound to another member.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.VideoActivity;
import com.elviro.annetconsultation.bean.AdviceBean;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ConsultationOpinionAdapter
 * @Description: 申请单会诊意见列表适配器
 */

public class ConsultationOpinionAdapter extends LayoutListAdapter<ConsultationMember> {

    /**
     * Kept so the nested adapters and the video and image-viewer intents can be created from
     * inside bind and the click listeners.
     */
    private Context mContext;
    public ConsultationOpinionAdapter(Context context, List<ConsultationMember> items, int layoutId) {
        super(context, items, layoutId);
        this.mContext = context;
    }

    @Override
    public void bindViewHolder(final CommonViewHolder viewHolder, ConsultationMember data) {
        // The name falls back from the member's name to its user id to an empty string, e.g. name
        // "" and userId "u1" shows "u1".
        if (!CommonUtil.isEmpty(data.getName())) {
            viewHolder.setText(R.id.tv_opinion_name, data.getName());
        } else {
            if (!CommonUtil.isEmpty(data.getUserId())) {
                viewHolder.setText(R.id.tv_opinion_name, data.getUserId());
            } else {
                viewHolder.setText(R.id.tv_opinion_name, "");
            }
        }
        viewHolder.setText(R.id.tv_opinion_orgname, data.getOrgName() + " " + data.getDepartmentName());
        viewHolder.setText(R.id.tv_opinion_time, data.getOpinionTime());
        viewHolder.setText(R.id.tv_opinion_context, data.getConsultationOpinion());

        final ListView lv_opinion_voice = (ListView) viewHolder.findView(R.id.lv_opinion_voice);
        final GridView gv_opinion_image = (GridView) viewHolder.findView(R.id.gv_opinion_image);
        View rl_opinion_video = viewHolder.findView(R.id.rl_opinion_video);
        final ImageView iv_opinion_video_image = (ImageView) viewHolder.findView(R.id.iv_opinion_video_image);
        // Tags the view with the bound video attachment (possibly null); the download callback
        // compares against this tag before applying a thumbnail.
        iv_opinion_video_image.setTag(R.id.iv_opinion_video_image, data.getVideoAttachment());
        // Clears any thumbnail background left from a previous binding of this recycled row before
        // the new download can supply one.
        iv_opinion_video_image.setBackgroundDrawable(null);

        //医嘱
        LinearLayout include_advices = (LinearLayout) viewHolder.findView(R.id.ll_include_advices);
        ListView lv_doctors_advice = (ListView) viewHolder.findView(R.id.lv_doctors_advice);
        //获取成员的医嘱列表
        List<AdviceBean> mAdviceBeans = data.getDoctorAdvice();
        //如果有医嘱，展示，否则不展示
        if (mAdviceBeans != null && mAdviceBeans.size() > 0) {
            lv_doctors_advice.setVisibility(View.VISIBLE);
            include_advices.setVisibility(View.VISIBLE);
            lv_doctors_advice.setAdapter(new AdviceSimpleAdapter(mContext,mAdviceBeans,R.layout.advice_item));
        } else {
            lv_doctors_advice.setVisibility(View.GONE);
            include_advices.setVisibility(View.GONE);
        }

        //pacs结果
        View include = viewHolder.findView(R.id.ll_pacs_mode);
        TextView tvPacsConclusion = (TextView) viewHolder.findView(R.id.tv_pacs_conclusion);
        TextView tvPacsReport = (TextView) viewHolder.findView(R.id.tv_pacs_report);
        String pacsConclusion = data.getExamConclusion();
        String pacsExamSight = data.getExamSight();
        // The PACS block appears only when both the conclusion and the exam findings are
        // non-empty; one empty field hides the whole block.
        if (CommonUtil.isEmpty(pacsConclusion) || CommonUtil.isEmpty(pacsExamSight)) {
            include.setVisibility(View.GONE);
        } else {
            include.setVisibility(View.VISIBLE);
            tvPacsConclusion.setText(pacsConclusion);
            tvPacsReport.setText(pacsExamSight);
        }
        ImageView iv_opinion_handwritten_image = (ImageView) viewHolder.findView(R.id.iv_opinion_handwritten_image);
        final ArrayList<Attachment> validImageAttachments = data.getImageAttachments();
        final ArrayList<Attachment> validVoiceAttachments = data.getVoiceAttachments();
        final Attachment validVideoAttachment = data.getVideoAttachment();
        ArrayList<Attachment> validAttachment = data.getAttachments();
        // The same adapter instance serves as item-click listener and is kept final so the
        // download callback can refresh it.
        final AttachmentAdapter voiceAdapter = new AttachmentAdapter(validVoiceAttachments);
        lv_opinion_voice.setAdapter(voiceAdapter);
        lv_opinion_voice.setOnItemClickListener(voiceAdapter);
        // The list height is set from its content before the visibility is chosen.
        ViewUtils.setListViewHeight( lv_opinion_voice);
        if (validVoiceAttachments.size()==0){
            lv_opinion_voice.setVisibility(View.GONE);
        }else{
            lv_opinion_voice.setVisibility(View.VISIBLE);
        }

        if (validVideoAttachment != null) {
            rl_opinion_video.setVisibility(View.VISIBLE);
            // When a local file already exists, a thumbnail is extracted from it at once; with no
            // local path the image is cleared and the download callback may later supply a
            // background thumbnail.
            String path_url = validVideoAttachment.getAttachmentLocal();
            if (!CommonUtil.isEmpty(path_url)) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path_url, MediaStore.Images.Thumbnails.MINI_KIND);
                iv_opinion_video_image.setImageBitmap(bitmap);
            } else {
                iv_opinion_video_image.setImageBitmap(null);
            }
            iv_opinion_video_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local path is re-read at click time, so a click does nothing until the
                    // video file exists locally.
                    if (!CommonUtil.isEmpty(validVideoAttachment.getAttachmentLocal())) {
                        String path = validVideoAttachment.getAttachmentLocal();
                        Intent intent = new Intent(mContext, VideoActivity.class);
                        intent.putExtra("path", path);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            rl_opinion_video.setVisibility(View.GONE);
        }


        // This image grid uses the activity package's AttachmentAdapter, not the AttachmentAdapter
        // used for voice above.
        final com.elviro.annetconsultation.activity.AttachmentAdapter photoAdapter = new com.elviro.annetconsultation.activity.AttachmentAdapter(mContext,validImageAttachments, R.layout.item_authorize_record_add_photo, "1");
        gv_opinion_image.setAdapter(photoAdapter);
        // Tapping an image opens the full-size viewer on the whole image list at the tapped index.
        gv_opinion_image.setOnItemClickListener((parent,view,position,id)-> imageBrower(position, validImageAttachments));
        ViewUtils.setGridViewHeight(gv_opinion_image,validImageAttachments.size());
        if (validImageAttachments.size() == 0) {
            gv_opinion_image.setVisibility(View.GONE);
        } else {
            gv_opinion_image.setVisibility(View.VISIBLE);
        }

        if (data.getHandWrittenAttachment() != null) {
            UiHelper.loadImage(data.getHandWrittenAttachment().getAttachmentUrl(),iv_opinion_handwritten_image);
        } else {
            iv_opinion_handwritten_image.setImageDrawable(null);
        }

        final AttachmentManager attachmentManager=new AttachmentManager();
        // Downloads every attachment of the member; the callback uses the type code from
        // AttachmentManager, where 0 is voice, 1 is image and 2 is video.
        attachmentManager.startDownload(validAttachment, 0, new AttachmentManager.DownloadCallback() {
            @Override
            public void onDownloaded(Attachment attachment) {
                int type = AttachmentManager.getTypeCode(attachment);
                // 语音
                if (type == 0) {
                    // Only attachments found in this row's own lists trigger a refresh, and the
                    // refresh is posted to the view so it runs on the UI thread.
                    int position = validVoiceAttachments.indexOf(attachment);

                    if (position != -1) {
                        lv_opinion_voice.post(new Runnable() {
                            @Override
                            public void run() {
                                voiceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                // 图片
                } else if (type == 1) {
                    int position = validImageAttachments.indexOf(attachment);
                    if (position != -1) {
                        gv_opinion_image.post(new Runnable() {
                            @Override
                            public void run() {
                                photoAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                // 视频
                } else if (type == 2) {
                    String path = attachment.getAttachmentLocal();
                    if (!CommonUtil.isEmpty(path)) {
                        // The thumbnail is built before posting; only the final assignment to the
                        // view runs inside the posted Runnable.
                        final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                        iv_opinion_video_image.post(new Runnable() {
                            @Override
                            public void run() {
                                // A reference comparison: if the row has been rebound and now
                                // carries a different video attachment, the stale thumbnail is
                                // dropped.
                                if (iv_opinion_video_image.getTag(R.id.iv_opinion_video_image) != validVideoAttachment) {
                                    return;
                                }
                                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                                iv_opinion_video_image.setBackgroundDrawable(drawable);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Builds the viewer's URL list in the same order as the attachments, so the passed position
     * indexes the image that was tapped, e.g. tapping the third image sends position 2.
     */
    private void imageBrower(int position, ArrayList<Attachment> attachments) {
        ArrayList<String> urls = new ArrayList<String>();
        for (Attachment attachment : attachments) {
            urls.add(attachment.getAttachmentUrl());
        }
        Intent intent = new Intent(mContext, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("imgUrl", urls);
        bundle.putInt("position", position);// 点击的
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
