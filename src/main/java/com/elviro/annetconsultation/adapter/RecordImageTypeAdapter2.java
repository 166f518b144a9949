/*
 * Lists image categories. Each row shows the category name, its date and a nested grid of its
 * attachments through a new RecordImageEditAdapter, with this adapter as every grid's click
 * listener. onItemClick first records which category the tapped grid belongs to, readable through
 * getSelectedType. It then acts on the tapped attachment's attribute: "addType" opens the picker,
 * "editType" toggles that grid's edit mode, and anything else opens the big-image viewer at the
 * tapped position. The context must be an AddRemoteRoundsActivity.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.BigImageNavigator;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.view.NestGridView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 影像资料分类列表，点击图片可添加、编辑或查看大图
 */
public class RecordImageTypeAdapter2 extends LayoutListAdapter<RecordImageTypeBean> implements AdapterView.OnItemClickListener {
    private AddRemoteRoundsActivity activity;
    /**
     * Null until a grid tap finds a matching category; after that it holds the last match.
     */
    private RecordImageTypeBean selectedType = null;
    private List<RecordImageTypeBean> beans;
    public RecordImageTypeAdapter2(Context context, List<RecordImageTypeBean> items, int layoutId) {
        super(context, items, layoutId);
        // Throws ClassCastException if the adapter is built from any other context.
        activity = (AddRemoteRoundsActivity) context;
        this.beans = items;
    }

    public RecordImageTypeBean getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(RecordImageTypeBean selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void bindViewHolder(CommonViewHolder holder, RecordImageTypeBean bean) {
        TextView typeTextView = (TextView) holder.findView(R.id.tv_record_image_type);
        TextView dateTextView = (TextView) holder.findView(R.id.tv_record_image_create_date);
        NestGridView imageGrid = (NestGridView) holder.findView(R.id.nest_grid_view_record_images);
        UiHelper.setTextViewValue(typeTextView, bean.getImageTypeName());
        UiHelper.setTextViewValue(dateTextView, bean.getCreateDate());
        List<Attachment> attachments = bean.getImageAttachments();
        // Each bind creates a fresh grid adapter over the bean's own attachment list.
        RecordImageEditAdapter imageEditAdapter = new RecordImageEditAdapter(activity, attachments, R.layout.item_remote_image_grid_view);
        imageGrid.setAdapter(imageEditAdapter);
        imageGrid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's adapter is always the RecordImageEditAdapter set in bindViewHolder, and its
        // items field is read directly.
        RecordImageEditAdapter nestGridViewAdapter = (RecordImageEditAdapter) parent.getAdapter();
        List<Attachment> attachments = nestGridViewAdapter.items;
        String attribute = attachments.get(position).getAttachmentAttribute();
        // When no category matches, the previous selection is kept instead of being cleared.
        RecordImageTypeBean recordImageTypeBean = MedicalRecordImageManager.findImageTypeBean(beans, attachments);
        if (recordImageTypeBean != null) {
            setSelectedType(recordImageTypeBean);
        }
        if ("addType".equals(attribute)) {
            MatisseHelper.openPicker(activity, 101);
        } else if ("editType".equals(attribute)) {
            nestGridViewAdapter.toggleEditMode();
        } else {
            // The tapped grid position is passed unchanged as the viewer's starting index.
            List<String> urls = MedicalRecordImageManager.extractUrls(attachments);
            BigImageNavigator.openBigImage(urls, position, activity);
        }
    }

    @Override
    public void setItems(List<RecordImageTypeBean> items) {
        // Sorting before calling super means the base class stores the sorted list. beans is
        // updated so findImageTypeBean searches the current categories.
        MedicalRecordImageManager.sortTypeBeans(items);
        super.setItems(items);
        this.beans = items;
    }
}
