/*
 * Drives the photo grid for one record-image category. bindViews looks up the views and attaches
 * an adapter built on the attachments list. loadData fills that list from the current category
 * passed in the activity's intent. In edit mode, grid taps toggle each photo's select flag and
 * keep selectedAttachments in step. The delete and move-to popups then rewrite the current
 * category and merge the results into allBeans through MedicalRecordImageManager. finishWithResult
 * prunes allBeans, clears selections and hands allBeans back with result code 102.
 */
package com.elviro.annetconsultation.activity.recordimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.AttachmentSelectAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.RecordImageTypeBean;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.DeleteImagePopup;
import com.elviro.annetconsultation.view.RecordAddPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecordImagePresenter extends BasePresenter<RecordImageContract.RecordImageView>
        implements AdapterView.OnItemClickListener {

    private RecordImageActivity activity;
    private LinearLayout llMain;
    private LinearLayout llTitle;
    private LinearLayout llBottom;
    private RelativeLayout rlDelete;
    private RelativeLayout rlAddTo;
    private TextView tvTitle;
    private GridView gridView;
    private ImageView ivDelete;
    private TextView tvDelete;
    private ImageView ivAddTo;
    private TextView tvAddTo;
    private AttachmentSelectAdapter adapter;
    private MedicalRecordBean medicalRecord;
    private RecordImageTypeBean currentBean;
    /**
     * The adapter is constructed with this list, so it is only changed in place (clear, addAll,
     * iterator remove) and the adapter is notified after each change.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Holds the photos whose select flag is on, in tap order; it is cleared after each delete or
     * move.
     */
    private ArrayList<Attachment> selectedAttachments = new ArrayList<>();
    private boolean editMode = false;
    /**
     * Replaced in loadData by the "allBean" extra, and returned under the same key in
     * finishWithResult.
     */
    private List<RecordImageTypeBean> allBeans = new ArrayList<>();
    private DeleteImagePopup deletePopup;
    private RecordAddPopup typePopup;

    /**
     * Moves the selected photos into the category picked at position i. The new category bean is
     * built from selectedAttachments, and modifyAttachments also reads it, so the list is cleared
     * only near the end. The grid list is pruned before setTypeAttachments so the current category
     * keeps only the photos that stayed.
     */
    private AdapterView.OnItemClickListener typeItemListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l) {
            // 1. 在原数组中删除掉移出的照片
            removeAttachments(attachments, selectedAttachments);
            // 2. 刷新当前界面
            adapter.notifyDataSetChanged();
            // 3. 新增一个当前类别
            RecordImageTypeBean bean = MedicalRecordImageManager.createImageTypeBean(
                    CommonUtil.recordSourceToType(typePopup.getItems().get(i)),
                    selectedAttachments);
            // 4. 将当前界面的数据放入到原来的类别中
            MedicalRecordImageManager.setTypeAttachments(currentBean, attachments);
            // 5. 然后组重新将当前的类别装到原数组中进行更新
            MedicalRecordImageManager.updateTypeBean(allBeans, currentBean);
            // 6. 将新数据加到原数组中
            MedicalRecordImageManager.mergeTypeBean(allBeans, bean);
            // 7. 修改最终的数据
            MedicalRecordImageManager.modifyAttachments(selectedAttachments);
            // 8. 重置底部按钮状态
            updateBottomButtons();
            // 9. 清空已添加的数据
            selectedAttachments.clear();
            // 10. 取消弹框
            typePopup.dismiss();
        }
    };
    /**
     * The popup is dismissed for any click, but only the delete item's id leads to deleteSelected.
     */
    private View.OnClickListener deleteItemListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            deletePopup.dismiss();
            switch (view.getId()) {
                case R.id.tv_record_image_delete: // 删除
                    deleteSelected();
                    break;
            }
        }
    };

    /**
     * Takes the activity both as the view source and as the click listener for the title and
     * bottom buttons, so their clicks return through onViewClick.
     */
    public void bindViews(RecordImageActivity recordImageActivity) {
        this.activity = recordImageActivity;
        this.llMain = (LinearLayout) recordImageActivity.findViewById(R.id.ll_record_image_main);
        this.llTitle = (LinearLayout) recordImageActivity.findViewById(R.id.ll_record_image_title);
        this.llBottom =
                (LinearLayout) recordImageActivity.findViewById(R.id.ll_record_image_bottom);
        this.rlDelete =
                (RelativeLayout) recordImageActivity.findViewById(R.id.rl_record_image_delete);
        this.rlAddTo =
                (RelativeLayout) recordImageActivity.findViewById(R.id.rl_record_image_add_to);
        this.ivDelete = (ImageView) recordImageActivity.findViewById(R.id.iv_image_delete);
        this.tvDelete = (TextView) recordImageActivity.findViewById(R.id.tv_image_delete);
        this.ivAddTo = (ImageView) recordImageActivity.findViewById(R.id.iv_image_add_to);
        this.tvAddTo = (TextView) recordImageActivity.findViewById(R.id.tv_image_add_to);

        this.llTitle.setOnClickListener(recordImageActivity);
        this.rlDelete.setOnClickListener(recordImageActivity);
        this.rlAddTo.setOnClickListener(recordImageActivity);

        this.tvTitle = (TextView) recordImageActivity.findViewById(R.id.tv_record_image_title);
        this.gridView = (GridView) recordImageActivity.findViewById(R.id.gv_record_image);
        // The adapter is created once, so a repeated bindViews reuses it over the same attachments
        // list.
        if (this.adapter == null) {
            this.adapter = new AttachmentSelectAdapter(recordImageActivity, attachments,
                    R.layout.item_record_image);
        }
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
    }

    public void loadData() {
        Intent intent = activity.getIntent();
        allBeans = (List<RecordImageTypeBean>) intent.getSerializableExtra("allBean");
        currentBean = (RecordImageTypeBean) intent.getSerializableExtra("currentBean");
        medicalRecord = (MedicalRecordBean) intent.getSerializableExtra("mMedicalRecordBean");
        // With no current category the screen stays empty and only a log line is written.
        if (currentBean == null) {
            Logger.logInfo(RecordImagePresenter.class, "initData ---- currentBean == null");
        } else {
            List<Attachment> attachments = currentBean.getImageAttachments();
            String imageTypeName = currentBean.getImageTypeName();
            UiHelper.setTextViewValue(this.tvTitle, imageTypeName);
            // The category's own list passes through removePlaceholders before it is copied into
            // the grid list.
            MedicalRecordImageManager.removePlaceholders(attachments);
            // A null or empty list leaves the grid empty.
            if (attachments != null && attachments.size() > 0) {
                showAttachments(attachments);
            }
        }
    }

    /**
     * Routes clicks from the bottom bar (delete, move-to) and from the activity's header (select
     * toggle, back).
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_record_image_delete: // 删除选中的图片
                onDeleteClick();
                break;
            case R.id.rl_record_image_add_to: // 改变选中图片的类别
                ToastUtil.show("添加");
                onAddToClick();
                break;
            case R.id.tv_basehead_right_text: // 选择图片
                this.toggleEditMode();
                break;
            case R.id.iv_basehead_back: // 返回
                this.finishWithResult();
                break;
        }
    }

    /**
     * Returns the whole category list, not just the shown one, so earlier moves and deletes on
     * allBeans reach the caller.
     */
    void finishWithResult() {
        Intent intent = new Intent();
        // 1. 删除掉只有占位图的类别
        MedicalRecordImageManager.removeEmptyTypes(allBeans);
        // 2. 取消掉所有有效图片的已选状态
        MedicalRecordImageManager.deselectAllAttachments(allBeans);
        // 3. 返回结果并关闭页面
        intent.putExtra("allBean", (Serializable) allBeans);
        activity.setResult(102, intent);
        activity.finish();
    }

    /**
     * Does nothing while no photo is selected; the same rule holds for onDeleteClick.
     */
    private void onAddToClick() {
        // 1. 判断是否有选中的
        boolean selected = selectedAttachments.size() > 0;
        // 2. 调用添加到方法
        if (selected) {
            showTypePopup();
        }
    }

    private void onDeleteClick() {
        // 1. 判断是否有选中的
        boolean selected = selectedAttachments.size() > 0;
        // 2. 调用删除方法
        if (selected) {
            showDeletePopup();
        }
    }

    /**
     * Flips edit mode, showing the bottom bar only while editing and telling the view to switch
     * its header label.
     */
    private void toggleEditMode() {
        this.editMode = !this.editMode;
        this.llBottom.setVisibility(this.editMode ? View.VISIBLE : View.GONE);
        this.view.setSelectMode(this.editMode);
    }

    /**
     * Copies the given items into the adapter's list, so later removals from the grid list leave
     * the source list untouched until setTypeAttachments writes it back.
     */
    private void showAttachments(List<Attachment> datas) {
        // 1. 刷新图片列表
        this.attachments.clear();
        if (datas != null && datas.size() > 0) {
            this.attachments.addAll(datas);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Position i indexes the attachments list the adapter shows.
     */
    @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // 1. 判断是否为选择模式
        if (this.editMode) { // 意味着为选择模式
            Attachment attachment = attachments.get(i);
            // The flag is flipped first and then read back. Tapping an unselected photo sets it to
            // true and adds it to the selection; a second tap sets it to false and removes it.
            attachment.setSelect(!attachment.getSelect());
            adapter.notifyDataSetChanged();
            if (attachment.getSelect()) { // 意味着已经选中了
                selectedAttachments.add(attachment);
            } else { // 意味着没有选中（取消选择状态）
                selectedAttachments.remove(attachment);
            }
            updateBottomButtons();
        } else {
            // Builds one path per attachment in grid order, preferring the local path and falling
            // back to the URL when the local path is empty.
            ArrayList<String> datas = new ArrayList<>();
            for (Attachment attachment : attachments) {
                String local = attachment.getAttachmentLocal();
                String url = attachment.getAttachmentUrl();
                if (CommonUtil.isEmpty(local)) {
                    datas.add(url);
                } else {
                    datas.add(local);
                }
            }
            // 启动到大图页面查看
            Intent intent = new Intent(activity, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", datas);
            // Position i lines up with datas because every attachment adds exactly one entry, in
            // the same order.
            bundle.putInt("position", i);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * Both bottom buttons turn blue when at least one photo is selected and grey when none is.
     */
    private void updateBottomButtons() {
        // 1. 判断当前是否有选中的图片
        boolean selected = selectedAttachments.size() > 0;
        // 2. 重置底部按钮状态
        ivDelete.setImageResource(
                selected ? R.drawable.ic_trash_blue : R.drawable.ic_trash_grey);
        ivAddTo.setImageResource(
                selected ? R.drawable.ic_move_blue : R.drawable.ic_move_grey);
        UiHelper.setTextColorRes(tvDelete,
                selected ? R.color.common_font_blue : R.color.common_font_gray);
        UiHelper.setTextColorRes(tvAddTo,
                selected ? R.color.common_font_blue : R.color.common_font_gray);
    }

    private void showDeletePopup() {
        // A new popup is created each time and kept in a field so its click listener can dismiss
        // it.
        this.deletePopup = new DeleteImagePopup(this.activity, this.deleteItemListener);
        this.deletePopup.showAtLocation((View) this.activity.findViewById(R.id.ll_record_image_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showTypePopup() {
        this.typePopup = new RecordAddPopup(this.activity, this.typeItemListener);
        this.typePopup.showAtLocation((View) this.activity.findViewById(R.id.ll_record_image_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The steps run in order. The grid list is pruned before setTypeAttachments, deleteAttachments
     * still sees the selection before it is cleared, and the buttons are refreshed after clearing
     * so they turn grey.
     */
    private void deleteSelected() {
        // 删除选中的
        // 1. 先在原数组中删除掉选中的
        removeAttachments(attachments, selectedAttachments);
        // 2. 然后重新刷新当前数据
        adapter.notifyDataSetChanged();
        // 3. 然后从原大数组中删除掉
        MedicalRecordImageManager.deleteAttachments(selectedAttachments);
        // 4. 然后将当前类别中的数据改掉
        MedicalRecordImageManager.setTypeAttachments(currentBean, attachments);
        // 5. 最后将当前类别从原数组中进行更新
        MedicalRecordImageManager.updateTypeBean(allBeans, currentBean);
        // 6. 重置已选数据
        selectedAttachments.clear();
        // 7. 更新底部按钮
        updateBottomButtons();
    }

    /**
     * Matches photos by equal attachment URL rather than by identity. For a grid of [A, B, C] with
     * B selected, the result is [A, C].
     */
    private void removeAttachments(ArrayList<Attachment> attachments,
            ArrayList<Attachment> selectedAttachments) {
        for (Iterator<Attachment> i = attachments.iterator(); i.hasNext(); ) {
            Attachment attachment = i.next();
            for (Attachment selectedAttachment : selectedAttachments) {
                if (attachment.getAttachmentUrl()
                        .equals(selectedAttachment.getAttachmentUrl())) {
                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // the break stops the inner loop once this photo is matched.
                    i.remove();
                    break;
                }
            }
        }
    }
}
