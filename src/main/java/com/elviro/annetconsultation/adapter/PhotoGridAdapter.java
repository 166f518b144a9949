/*
 * Shows photo attachments in a grid hosted by CameraModeActivity, plus two trailing placeholder
 * cells marked by the local paths "add" and "edit". Photo cells, whose local path is empty, load
 * the attachment URL and either open a preview screen or, in edit mode, toggle a single selection
 * that shows a delete icon. The edit cell flips editMode, shows or hides the activity's bottom bar
 * and scrolls the grid to the end. The photos field and the base class's items refer to the same
 * list, which this adapter mutates in place.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class PhotoGridAdapter extends LayoutListAdapter<PhotoModeAttachment> {
    
    private CameraModeActivity activity;
    /**
     * The same list object the base class shows; placeholders appended to it also appear in the
     * caller's list.
     */
    private ArrayList<PhotoModeAttachment> photos;
    /**
     * The constructor's editMode argument only decides whether placeholders are added; this field
     * starts false and changes through setEditMode or the edit cell.
     */
    private boolean editMode = false;
    
    public PhotoGridAdapter(Context context, ArrayList<PhotoModeAttachment> photos, int layoutId, boolean editMode) {
        super(context, photos, layoutId);
        // The context must be a CameraModeActivity, or this cast throws ClassCastException.
        this.activity = (CameraModeActivity) context;
        this.photos = photos;
        // Example: 3 photos outside edit mode become 5 items, the last two being the add and edit
        // cells; an empty or null list gets none.
        if (photos != null && !editMode && photos.size() != 0) {
            addPlaceholderItems();
        }
    }
    
    /**
     * 替换显示的照片（如按标签筛选后）
     */
    public void setPhotos(ArrayList<PhotoModeAttachment> photos) {
        // No placeholders are added here, so the given list is shown exactly as passed.
        this.photos = photos;
        setItems(photos);
    }

    private void addPlaceholderItems() {
        PhotoModeAttachment add = new PhotoModeAttachment();
        // These local paths are the markers bindViewHolder checks to pick a cell's role.
        add.setLocalPath("add");
        PhotoModeAttachment edit = new PhotoModeAttachment();
        edit.setLocalPath("edit");
        photos.add(add);
        photos.add(edit);
    }
    
    @Override public void bindViewHolder(CommonViewHolder holder, PhotoModeAttachment item) {
        View FlImage = holder.findView(R.id.fl_image);
        ViewUtils.setViewHeightByRatio(activity, FlImage, 3);
        ImageView ivImage = holder.findView(R.id.iv_item_record_add_photo);
        ImageView ivDelete = holder.findView(R.id.iv_item_record_add_photo_delete);
        // Visibility and the delete icon are reset on every bind because rows are recycled.
        ivDelete.setVisibility(View.GONE);
        holder.getItemView().setVisibility(View.VISIBLE);
        String localPath = item.getLocalPath();
        // An empty local path means a real attachment, loaded from its URL.
        if (CommonUtil.isEmpty(localPath)) {
            holder.getItemView().setVisibility(View.VISIBLE);
            ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String attUrl = item.getAttachmentUrl();
            UiHelper.loadImage(attUrl, ivImage);
            if (editMode && item.isSelect()) {
                ivDelete.setVisibility(View.VISIBLE);
            } else {
                ivDelete.setVisibility(View.GONE);
            }
            holder.getItemView().setOnClickListener(v -> {
                if (editMode) {
                    Boolean selected = item.isSelect();
                    item.setSelect(!selected);
                    if (selected) {
                        ivDelete.setVisibility(View.GONE);
                    } else {
                        ivDelete.setVisibility(View.VISIBLE);
                        // Selecting one photo clears every other selection, so after this click at
                        // most one photo is selected.
                        for (PhotoModeAttachment attachment : photos) {
                            if (!(attachment == item)) {
                                attachment.setSelect(false);
                            }
                        }
                    }
                    // Refreshes the grid so other rows hide their delete icons.
                    notifyDataSetChanged();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(activity, CameraModePreviewActivity.class);
                    // putExtra only accepts this because PhotoModeAttachment is Serializable or
                    // Parcelable.
                    intent.putExtra("photoMode", item);
                    activity.startActivity(intent);
                }
            });
        } else if ("add".equals(localPath)) {
            // Posted to the view's queue, so the icon is set after the current bind returns.
            holder.getItemView().post(() -> ivImage.setImageResource(R.drawable.btn_carmera_circle_grey));
            ivImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.getItemView().setOnClickListener(v -> {
                activity.showAddImagePopup();
            });
        } else if ("edit".equals(localPath)) {
            holder.getItemView().post(() -> ivImage.setImageResource(R.drawable.btn_more_circle_grey));
            ivImage.setScaleType(ImageView.ScaleType.CENTER);
            holder.getItemView().setOnClickListener(v -> {
                activity.showAddImagePopup();
            });
            holder.getItemView().setOnClickListener(v -> {
                // Toggling here does not touch selections; the bottom bar follows the new mode.
                editMode = !editMode;
                activity.setBottomBarVisible(editMode);
                notifyDataSetChanged();
                //滑动到底部
                ViewParent parent = v.getParent();
                if (parent != null && parent instanceof GridView) {
                    ((GridView) parent).smoothScrollToPosition(photos.size());
                } else {
                    // Only reached when the edit cell's parent is not a GridView, so no scroll
                    // happens.
                    Logger.logInfo("parent != null && parent instanceof GridView 类型错误！");
                }
            });
        } else {
            // Any other non-empty local path leaves the cell without a click handler from this
            // bind.
            Logger.logInfo("localPath 不为空，但是没相应操作");
        }
    }
    
    public void setEditMode(boolean editMode) {
        // Does not refresh the grid; call notifyDataSetChanged afterwards for rows to reflect the
        // new mode.
        this.editMode = editMode;
    }
}
