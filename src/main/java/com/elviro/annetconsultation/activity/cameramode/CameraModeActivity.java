/*
 * Shows a grid of photo attachments fetched through PhotoApi: either the signed-in user's own
 * photos or those of the focused patient, chosen by the "myImageMode" intent extra. The header
 * filter icon opens a popup of system and custom tags. Ticking a tag only flips a flag on its
 * bean; pressing OK copies the ticked beans into selectedTags and narrows the grid to attachments
 * that carry any of them. An add-image popup leads either to the camera screen or to a gallery
 * pick, which is handed to the preview screen. A bottom bar deletes or retags the first selected
 * attachment, and only when its owner is the current user.
 */
package com.elviro.annetconsultation.activity.cameramode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.MatisseHelper;
import com.elviro.annetconsultation.activity.addimagetag.AddImageTagActivity;
import com.elviro.annetconsultation.activity.cameramodepreview.CameraModePreviewActivity;
import com.elviro.annetconsultation.activity.cameraparams.CameraActivity;
import com.elviro.annetconsultation.adapter.PhotoGridAdapter;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.TagStateBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.PhotoApi;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.ViewUtils;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultation.view.tagview.TagAdapter;
import com.elviro.annetconsultation.view.tagview.TagFlowLayout;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves views from the activity layout and from both popups' content views, since all
 * of them register this activity as listener; onTagClick likewise serves both tag flow layouts.
 */
public class CameraModeActivity extends MVPBaseActivity<CameraModeView, Object> implements CameraModeView, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TagFlowLayout.OnTagClickListener {
    private SwipeRefreshLayout refreshLayout;
    private GridView gridView;
    private PhotoGridAdapter photoAdapter;
    private Button addImageButton;
    private LinearLayout addImageLayout;
    /**
     * Full, unfiltered result of the last load. A successful non-empty load replaces this
     * reference, so the adapter built in initViews keeps the first, empty list until
     * loadAttachments builds a new adapter around the new one.
     */
    private ArrayList<PhotoModeAttachment> attachments = new ArrayList<>();
    //底部删除，修改标签控件
    private LinearLayout rootLayout;
    private ImageView delIcon;
    private TextView delText;
    private LinearLayout delLayout;
    private ImageView changeTagIcon;
    private TextView changeTagText;
    private LinearLayout changeTagLayout;
    private LinearLayout bottomLayout;
    /**
     * Kept in step with the bottom bar's visibility by setBottomBarVisible.
     */
    private boolean bottomBarShown;
    //我的图片入口
    private boolean myImageMode = false;
    private LayoutInflater inflater;
    /**
     * Passed to the picker and matched in onActivityResult to recognise the pick's result.
     */
    private int pickRequestCode = 100;
    private static int defaultPickLimit = 100;

    private ActionPopup filterPopup;
    //重置按钮
    private TextView resetTagView;
    //确定按钮
    private TextView okTagView;
    private ActionPopup tipPopup;
    /**
     * systemTags and customTags hold beans whose select flags are the pending choice in the filter
     * popup. selectedTags holds the filter last confirmed with OK, and only that list drives
     * onResume, loading and deletion.
     */
    private List<TagStateBean> systemTags = new ArrayList<>();
    private List<TagStateBean> customTags = new ArrayList<>();
    private ArrayList<TagStateBean> selectedTags = new ArrayList<>();
    /**
     * Both adapters wrap the same list objects that loadTagLabels clears and refills, so
     * notifyDataChanged is enough to redraw them. Their chips come from createTagView, which needs
     * the inflater set in initViews.
     */
    private TagAdapter systemTagAdapter = new TagAdapter<TagStateBean>(systemTags) {
        @Override
        protected View getView(ViewGroup parent, int position, TagStateBean tagBean) {
            return createTagView(parent, position, tagBean);
        }
    };

    private TagAdapter customTagAdapter = new TagAdapter<TagStateBean>(customTags) {
        @Override
        protected View getView(ViewGroup parent, int position, TagStateBean tagBean) {
            return createTagView(parent, position, tagBean);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_mode);
        initViews();
    }

    /**
     * Both lists are cleared before the result is checked, so a null, non-list or empty result
     * leaves them empty and the adapters are not notified. Labels whose isPublic is "0" become
     * custom tags, those with "1" become system tags, and any other value is dropped. Refilling
     * discards any pending selection.
     */
    private void loadTagLabels() {
        //获取标签
        PhotoApi.getInstance().getPhotoLabels(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                customTags.clear();
                systemTags.clear();
                if (result == null || !(result instanceof ArrayList)) {
                    return;
                }
                ArrayList<PhotoLabel> photoLabels = (ArrayList<PhotoLabel>) result;
                if (photoLabels.size() == 0) {
                    return;
                }
                for (PhotoLabel label : photoLabels) {
                    TagStateBean tagStateBean = new TagStateBean("0", label.getName(), false, label);
                    if ("0".equals(label.getIsPublic())) {
                        customTags.add(tagStateBean);
                    } else if ("1".equals(label.getIsPublic())) {
                        systemTags.add(tagStateBean);
                    }
                }
                customTagAdapter.notifyDataChanged();
                systemTagAdapter.notifyDataChanged();
            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    /**
     * Uses only the text variant of the shared tag item layout, hiding the icon and the edit
     * field. The background is chosen from the bean's select flag, so after each notifyDataChanged
     * a chip shows its current state.
     */
    private View createTagView(ViewGroup parent, int position, TagStateBean tagBean) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tag_label_item, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_tag_label);
        ImageView tagImg = (ImageView) view.findViewById(R.id.iv_tag_label);
        EditText inputEdit = (EditText) view.findViewById(R.id.edit_tag_label);
        tv.setVisibility(View.VISIBLE);
        tagImg.setVisibility(View.GONE);
        inputEdit.setVisibility(View.GONE);
        UiHelper.setTextViewValue(tv, tagBean.getTagStr());
        UiHelper.setTextColorRes(tv, R.color.common_font_white);
        view.setBackgroundResource(tagBean.isSelect() ? R.drawable.tag_label_item_checked_bg : R.drawable.tag_label_item_normal_write_bg);
        return view;
    }

    //系统标签和自定义标签统一取消选中状态
    private void clearTagSelection() {
        for (TagStateBean bean : systemTags) {
            bean.setSelect(false);
        }
        for (TagStateBean bean : customTags) {
            bean.setSelect(false);
        }
        systemTagAdapter.notifyDataChanged();
        customTagAdapter.notifyDataChanged();
        updateFilterButtons();
    }

    /**
     * Rebuilds selectedTags from the flags in both lists, system tags first, so the confirmed
     * filter equals the popup's state at that moment. Example: one system and one custom tag
     * ticked gives a two-item list, the highlighted filter icon, and a grid of attachments
     * carrying either label. With nothing ticked, the default icon and the full list return.
     */
    private void applyTagFilter() {
        selectedTags = new ArrayList<>();
        for (TagStateBean bean : systemTags) {
            if (bean.isSelect()) {
                selectedTags.add(bean);
            }
        }
        for (TagStateBean bean : customTags) {
            if (bean.isSelect()) {
                selectedTags.add(bean);
            }
        }
        if (selectedTags.size() != 0) {
            //过滤图标变色
            rightIcon.setImageResource(R.drawable.btn_nav_fliter_seleted);
        } else {
            //恢复默认过滤图标
            rightIcon.setImageResource(R.drawable.btn_nav_fliter);
        }
        //关闭popup
        dismissFilterPopups();

        //数据过滤展示
        if (selectedTags.size() != 0) {
            ArrayList<PhotoModeAttachment> filterItems = filterAttachmentsByTags(selectedTags);
            photoAdapter.setPhotos(filterItems);
        } else {
            photoAdapter.setPhotos(attachments);
        }
    }

    /**
     * An attachment is kept when any selected tag id equals any of its label ids, so tags combine
     * as OR. With A and B selected, labels [B, C] match and [] does not.
     */
    private ArrayList<PhotoModeAttachment> filterAttachmentsByTags(ArrayList<TagStateBean> selectedTags) {
        ArrayList<PhotoModeAttachment> filterItems = new ArrayList<>();
        for (PhotoModeAttachment attachment : attachments) {
            ArrayList<PhotoLabel> labels = attachment.getPhotoLabels();
            Boolean isFind = false;
            for (TagStateBean tag : selectedTags) {
                for (PhotoLabel label : labels) {
                    // Scanning continues after a match; the outcome depends only on whether any
                    // selected id equals any label id.
                    if (tag.getId().equals(label.getId())) {
                        isFind = true;
                    }
                }
            }
            if (isFind) {
                filterItems.add(attachment);
            }
        }
        return filterItems;
    }

    /**
     * Closes whichever popup is open and does nothing for a popup that was never built or is
     * already closed.
     */
    private void dismissFilterPopups() {
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /**
     * Returns early while the filter popup is showing. Otherwise it inflates a fresh popup each
     * time and rebinds resetTagView and okTagView, so those fields always refer to the newest
     * popup. Both flow layouts reuse the long-lived adapters, so tags ticked earlier but not
     * confirmed appear ticked again.
     */
    private void showFilterPopup() {
        if (filterPopup != null && filterPopup.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.filter_image_popup_window, null);
        ImageView closeIcon = contentView.findViewById(R.id.iv_filter_my_image_back);
        resetTagView = (TextView) contentView.findViewById(R.id.tv_select_tag_reset);
        okTagView = (TextView) contentView.findViewById(R.id.tv_select_tag_ok);
        closeIcon.setOnClickListener(this);
        resetTagView.setOnClickListener(this);
        okTagView.setOnClickListener(this);

        LinearLayout systemLabelGroup = contentView.findViewById(R.id.include_system_label);
        ImageView systemLabelIcon = systemLabelGroup.findViewById(R.id.iv_icd_icon);
        TextView systemLabelText = systemLabelGroup.findViewById(R.id.tv_tag_left_title);
        TagFlowLayout systemLabelTagView = systemLabelGroup.findViewById(R.id.tag_flow_layout);
        systemLabelIcon.setImageResource(R.drawable.ic_label_blue_small);
        UiHelper.setTextViewValue(systemLabelText, "系统标签");
        UiHelper.setTextColorRes(systemLabelText, R.color.tag_font_gray);
        systemLabelTagView.setAdapter(systemTagAdapter);
        // onTagClick tells the two layouts apart by this string, so it must match the literal
        // there; the custom layout's string below follows the same rule.
        systemLabelTagView.setTag("tag_system_flow_layout");
        systemLabelTagView.setOnTagClickListener(this);

        LinearLayout customLabelGroup = contentView.findViewById(R.id.include_custom_label);
        ImageView customLabelIcon = customLabelGroup.findViewById(R.id.iv_icd_icon);
        TextView customLabelText = customLabelGroup.findViewById(R.id.tv_tag_left_title);
        TagFlowLayout customLabelTagView = customLabelGroup.findViewById(R.id.tag_flow_layout);
        customLabelIcon.setImageResource(R.drawable.ic_label_green_small);
        UiHelper.setTextViewValue(customLabelText, "自定义标签");
        UiHelper.setTextColorRes(customLabelText, R.color.tag_font_gray);
        customLabelTagView.setAdapter(customTagAdapter);
        customLabelTagView.setTag("tag_custom_flow_layout");
        customLabelTagView.setOnTagClickListener(this);

        // Colours Reset and OK from the current flags before the popup appears.
        updateFilterButtons();
        filterPopup = new ActionPopup.Builder(this).setContentView(contentView).setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.AnimDown).setDimAmount(0.8f)
                .setOutsideTouchable(true).build();
        // Drops the popup down below rootLayout.
        filterPopup.showAsDropDown(rootLayout);
    }

    @Override
    public void onTagClick(ViewGroup parent, View view, int position) {
        // position indexes systemTags or customTags, in the same order the matching adapter draws
        // them.
        if ("tag_system_flow_layout".equals(parent.getTag())) {
            toggleSystemTag(position);
        } else if ("tag_custom_flow_layout".equals(parent.getTag())) {
            toggleCustomTag(position);
        }
        updateFilterButtons();
    }

    /**
     * Each break leaves only its own loop, so hasTag is true if any bean in either list is ticked.
     * When true, Reset and OK get their active backgrounds; otherwise both fall back to the normal
     * shape. It writes to resetTagView and okTagView, which showFilterPopup assigns, and its
     * callers are showFilterPopup, onTagClick and the Reset button, all reached through the popup.
     */
    private void updateFilterButtons() {
        boolean hasTag = false;
        for (TagStateBean bean : systemTags) {
            if (bean.isSelect()) {
                hasTag = true;
                break;
            }
        }
        for (TagStateBean bean : customTags) {
            if (bean.isSelect()) {
                hasTag = true;
                break;
            }
        }
        resetTagView.setBackgroundResource(hasTag ? R.drawable.shape_tag_reset : R.drawable.shape_tag_normal);
        int selectResId = hasTag ? R.drawable.shape_tag_select : R.drawable.shape_tag_normal;
        okTagView.setBackgroundResource(selectResId);
        UiHelper.setTextColorRes(resetTagView, hasTag ? R.color.common_font_gray : R.color.common_font_white);
    }

    /**
     * Flips only the pending flag and redraws the chip; the grid changes only when OK runs
     * applyTagFilter. toggleCustomTag works the same way on customTags.
     */
    private void toggleSystemTag(int position) {
        TagStateBean bean = systemTags.get(position);
        bean.setSelect(!bean.isSelect());
        systemTagAdapter.notifyDataChanged();
    }

    private void toggleCustomTag(int position) {
        TagStateBean bean = customTags.get(position);
        bean.setSelect(!bean.isSelect());
        customTagAdapter.notifyDataChanged();
    }

    /**
     * Runs after onCreate, so the first load happens here. While a confirmed filter exists,
     * reloading is skipped, so the filtered grid and the tag flags persist when returning from
     * other screens. The bottom bar is always hidden on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //没有筛选时全部加载
        if (selectedTags.size() == 0) {
            loadAttachments();
            loadTagLabels();
        }
        bottomBarShown = false;
        setBottomBarVisible(bottomBarShown);
    }

    /**
     * Picks the source by myImageMode: the session user id, or the focused patient's org code and
     * number. A non-empty result replaces attachments, builds a new adapter with the
     * item_photo_mode layout, re-registers the item click listener and sizes the grid from the
     * item count. A null or empty result shows the add-image layout instead.
     */
    public void loadAttachments() {
        if (myImageMode) {
            PhotoApi.getInstance().getPhotos(SessionCache.getUserId(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result != null) {
                        attachments = (ArrayList<PhotoModeAttachment>) result;
                        if (attachments.size() != 0) {
                            setEmptyState(View.GONE);
                            photoAdapter = new PhotoGridAdapter(CameraModeActivity.this, attachments, R.layout.item_photo_mode, myImageMode);
                            gridView.setAdapter(photoAdapter);
                            gridView.setOnItemClickListener(CameraModeActivity.this);
                            ViewUtils.setGridViewHeight(gridView, attachments.size());
                        } else {
                            setEmptyState(View.VISIBLE);
                            //没有数据
                        }
                    } else {
                        //没有数据
                        setEmptyState(View.VISIBLE);
                    }
                }

                @Override
                public void onMessage(String message) {

                }
            });
        } else {
            PhotoApi.getInstance().getPhotoAttachmentByPatient(FocusPatientCache.getOrgCode(), FocusPatientCache.getFocusPatientSno(), new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if (result != null) {
                        attachments = (ArrayList<PhotoModeAttachment>) result;
                        if (attachments.size() != 0) {
                            setEmptyState(View.GONE);
                            photoAdapter = new PhotoGridAdapter(CameraModeActivity.this, attachments, R.layout.item_photo_mode, myImageMode);
                            gridView.setAdapter(photoAdapter);
                            gridView.setOnItemClickListener(CameraModeActivity.this);
                            ViewUtils.setGridViewHeight(gridView, attachments.size());
                            // In the patient branch the confirmed filter is reapplied to the fresh
                            // data, so a swipe refresh while filtering still shows only matching
                            // photos.
                            if (selectedTags.size() != 0) {
                                ArrayList<PhotoModeAttachment> filterItems = filterAttachmentsByTags(selectedTags);
                                photoAdapter.setPhotos(filterItems);
                            } else {
                                photoAdapter.setPhotos(attachments);
                            }
                        } else {
                            setEmptyState(View.VISIBLE);
                            //没有数据
                        }
                    } else {
                        //没有数据
                        setEmptyState(View.VISIBLE);
                    }
                }

                @Override
                public void onMessage(String message) {

                }
            });
        }
    }

    /**
     * Only View.VISIBLE means "no data": the add-image layout shows and the grid hides. Any other
     * value, GONE here, does the reverse.
     */
    private void setEmptyState(int viewState) {
        if (viewState == View.VISIBLE) {//没有数据
            addImageLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        } else {
            addImageLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate after setContentView, because every findViewById here needs that
     * layout. It sets up the shared header views, the initial adapter with an empty list and a
     * different item layout (later replaced by loadAttachments), the bottom bar and the refresh
     * handler.
     */
    protected void initViews() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(R.drawable.btn_nav_fliter);
        rightIcon.setOnClickListener(this);
        // Read before the adapter is built, because the adapter also receives this flag.
        myImageMode = getIntent().getBooleanExtra("myImageMode", false);
        backIcon.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_record_image);
        photoAdapter = new PhotoGridAdapter(this, attachments, R.layout.item_authorize_record_add_photo, myImageMode);
        gridView.setAdapter(photoAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        addImageButton = (Button) findViewById(R.id.btn_add_image);
        addImageButton.setOnClickListener(this);

        addImageLayout = (LinearLayout) findViewById(R.id.ll_add_image);
        addImageLayout.setOnClickListener(this);

        // Must be set before either tag adapter draws a chip, since createTagView inflates through
        // it.
        inflater = LayoutInflater.from(this);
        rootLayout = (LinearLayout) findViewById(R.id.mViewRoot);
        delIcon = (ImageView) findViewById(R.id.lv_del);
        delText = (TextView) findViewById(R.id.tv_del);
        delLayout = (LinearLayout) findViewById(R.id.ll_del);
        delLayout.setOnClickListener(this);

        changeTagIcon = (ImageView) findViewById(R.id.iv_change_tag);
        changeTagText = (TextView) findViewById(R.id.tv_change_tag);
        changeTagLayout = (LinearLayout) findViewById(R.id.ll_change_tag);
        changeTagLayout.setOnClickListener(this);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_btn);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (myImageMode) {
            UiHelper.setTextViewValue(titleText, getString(R.string.my_info_my_picture));
            addImageButton.setVisibility(View.GONE);
        } else {
            UiHelper.setTextViewValue(titleText, getString(R.string.camera_mode));
        }
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        // Clears the list and reloads. The spinner is stopped after 1000 ms, and only if it is
        // still spinning, whether or not the request has answered by then.
        refreshLayout.setOnRefreshListener(() -> {
            attachments.clear();
            loadAttachments();
            refreshLayout.postDelayed(() -> {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    @Override
    public void onClick(View v) {
        // Ids from the activity layout, the filter popup and the add-image popup all arrive here.
        // The two add-image options close the popups before leaving the screen.
        switch (v.getId()) {
            case R.id.ll_change_tag:
                editAttachmentTag();
                break;
            case R.id.ll_del:
                deleteSelectedAttachment();
                break;
            case R.id.tv_open_camera:
                dismissFilterPopups();
                openCamera();
                break;
            case R.id.tv_open_lib:
                dismissFilterPopups();
                // The picked image comes back through onActivityResult under pickRequestCode.
                MatisseHelper.openPickerForResult(this, 1, pickRequestCode);
                break;
            case R.id.btn_add_image:
                showAddImagePopup();
                break;
            case R.id.iv_basehead_right:
                showFilterPopup();
                break;
            case R.id.tv_select_tag_reset:
                clearTagSelection();
                break;
            case R.id.tv_select_tag_ok:
                applyTagFilter();
                break;
            case R.id.iv_filter_my_image_back:
                dismissFilterPopups();
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

    /**
     * Acts on the first attachment whose select flag is set. Only when its owner equals the
     * session user id does it open AddImageTagActivity in change-tag mode, with the attachment as
     * an extra; otherwise it shows a no-permission alert.
     */
    private void editAttachmentTag() {
        PhotoModeAttachment toBeChange = new PhotoModeAttachment();
        for (PhotoModeAttachment attachment : attachments) {
            if (attachment.isSelect()) {
                toBeChange = attachment;
                break;
            }
        }
        if (toBeChange.getAttachmentOwner().equals(SessionCache.getUserId())) {
            Intent intent = new Intent();
            intent.setClass(this, AddImageTagActivity.class);
            intent.putExtra("CHANGE_TAG_MODE", true);
            intent.putExtra("PhotoModeAttachment", toBeChange);
            startActivity(intent);
        } else {
            DialogUtil.showAlert(this, "提示", "无该病情照片的编辑权限");
        }
    }

    /**
     * Handles only the first selected attachment; break ends the loop after it, whether or not the
     * owner check passed. On server success the attachment is removed locally, edit mode ends, the
     * filtered or full list is shown again and the bottom bar hides. onMessage is treated as
     * failure and shows an alert.
     */
    private void deleteSelectedAttachment() {
        for (PhotoModeAttachment toBeDelete : attachments) {
            if (toBeDelete.isSelect()) {
                if (toBeDelete.getAttachmentOwner().equals(SessionCache.getUserId())) {
                    PhotoApi.getInstance().deletePhotoAttachment(toBeDelete.getId(), new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            attachments.remove(toBeDelete);
                            photoAdapter.setEditMode(false);
                            photoAdapter.setPhotos(selectedTags.size() != 0 ? filterAttachmentsByTags(selectedTags) : attachments);
                            bottomBarShown = false;
                            setBottomBarVisible(bottomBarShown);
                        }

                        @Override
                        public void onMessage(String message) {
                            DialogUtil.showAlert(CameraModeActivity.this, "提示", "删除失败");
                        }
                    });
                } else {
                    DialogUtil.showAlert(this, "提示", "无该病情照片的编辑权限");
                }
                break;
            }
        }
    }

    /**
     * Ignores repeat taps while the popup is showing. The popup, with camera and gallery options,
     * is shown at the bottom of the window through addImageLayout's window.
     */
    public void showAddImagePopup() {
        if (tipPopup != null && tipPopup.isShowing()) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.camera_mode_tip_popup_window, null);
        TextView openCameraText = contentView.findViewById(R.id.tv_open_camera);
        TextView openLibText = contentView.findViewById(R.id.tv_open_lib);
        openCameraText.setOnClickListener(this);
        openLibText.setOnClickListener(this);
        tipPopup = new ActionPopup.Builder(this).setContentView(contentView).setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setDimAmount(0.5f).setOutsideTouchable(true).build();
        DialogUtil.setPopupHeight(getWindowManager().getDefaultDisplay().getHeight());
        tipPopup.showAtLocation(addImageLayout, Gravity.BOTTOM, 0, 0);
    }

    private void openCamera() {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        startActivity(intent);
    }

    /**
     * Only an OK result for pickRequestCode is handled. Of the returned URIs, only the first is
     * turned into a file path and passed as "picturePath" to the preview screen. super is called
     * in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode && requestCode == pickRequestCode) {
            if (data != null) {
                List<Uri> uris = MatisseHelper.obtainResult(data);
                if (uris != null && uris.size() > 0) {
                    String picturePath = MatisseHelper.getFilePath(this, uris.get(0));
                    Intent intent = new Intent();
                    intent.putExtra("picturePath", picturePath);
                    intent.setClass(this, CameraModePreviewActivity.class);
                    startActivity(intent);
                }
            } else {
                Logger.logInfo("no image");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    /**
     * Sets the bottom bar's visibility and stores the same value in bottomBarShown, so the flag
     * always matches what is shown.
     */
    public void setBottomBarVisible(Boolean isVisible) {
        if (isVisible) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        bottomBarShown = isVisible;
    }

}
