/*
 * Binds the image type groups of a medical record: each row shows the type's name, its date and a
 * nested three-column grid of its attachments. A click in a grid first records the owning type as
 * selected. It then opens the image picker, starts RecordImageActivity with request codes 101 and
 * 102, or opens the large image viewer. setMedicalRecord supplies the record sent along on an edit
 * click.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.MedicalRecordActivity;
import com.elviro.annetconsultation.activity.recordimage.RecordImageActivity;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;

public class RecordImageTypeAdapter extends LayoutListAdapter<RecordImageTypeBean> {

    private MedicalRecordActivity activity;
    /**
     * Refers to the same list as the base class's items; setItems keeps the two in step, and the
     * edit intent sends this list whole.
     */
    private List<RecordImageTypeBean> types;
    /**
     * Null until setMedicalRecord is called; sent as it is in the edit intent.
     */
    MedicalRecordBean medicalRecord;


    public RecordImageTypeAdapter(Context context, List<RecordImageTypeBean> items, int layoutId) {
        super(context, items, layoutId);
        // The context must be a MedicalRecordActivity, since this cast throws for any other
        // context.
        this.activity = (MedicalRecordActivity) context;
        this.types = items;
    }

    public RecordImageTypeBean getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(RecordImageTypeBean selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * Set on a grid click to the type whose attachments hold the clicked cell, when one is found;
     * read back for the edit intent.
     */
    private RecordImageTypeBean selectedType = null;

    @Override
    public void bindViewHolder(CommonViewHolder viewHolder, RecordImageTypeBean item) {
        TextView tv_record_image_type = (TextView) viewHolder.findView(R.id.tv_record_image_type);
        TextView tv_record_image_create_date = (TextView) viewHolder.findView(R.id.tv_record_image_create_date);
        RecyclerView recyclerView = (RecyclerView) viewHolder.findView(R.id.nest_grid_view_record_images);
        UiHelper.setTextViewValue(tv_record_image_type, item.getImageTypeName());
        UiHelper.setTextViewValue(tv_record_image_create_date, item.getCreateDate());
        // A new grid adapter is created on every bind, wrapping the type's own attachment list.
        AttachmentGridAdapter adapter = new AttachmentGridAdapter(activity, item.getImageAttachments(), R.layout.item_record_image_grid_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(position -> {
            List<Attachment> recordImageList = adapter.getAttachments();
            String attachmentAttribute = recordImageList.get(position).getAttachmentAttribute();
            // The owning type is looked up from the clicked grid's list. If no match is found, the
            // previous selection stays and is what the edit screen receives.
            RecordImageTypeBean typeBean = MedicalRecordImageManager.findImageTypeBean(types, recordImageList);
            if (typeBean != null) {
                setSelectedType(typeBean);
            }
            if ("addType".equals(attachmentAttribute)) {
                MatisseHelper.openPicker(activity, 101);
            } else if ("editType".equals(attachmentAttribute)) {
                Intent intentImageNum = new Intent(activity, RecordImageActivity.class);
                intentImageNum.putExtra("currentBean", getSelectedType());
                intentImageNum.putExtra("mMedicalRecordBean", medicalRecord);
                intentImageNum.putExtra("allBean", (Serializable) types);
                activity.startActivityForResult(intentImageNum, 102);
            } else {
                // A tap on a real image passes its grid position to the viewer, together with the
                // URLs extracted from the whole list.
                MedicalRecordImageManager.openBigImageView(MedicalRecordImageManager.extractUrls(recordImageList), position, activity);
            }
        });
    }

    @Override
    public void setItems(List<RecordImageTypeBean> items) {
        // Sorting happens before the base class gets the list, so rows appear sorted and types
        // refers to that same sorted list.
        MedicalRecordImageManager.sortTypeBeans(items);
        super.setItems(items);
        this.types = items;
    }

    public void setMedicalRecord(MedicalRecordBean record) {
        medicalRecord = record;
    }

    public List<RecordImageTypeBean> getTypes() {
        return types;
    }

}
