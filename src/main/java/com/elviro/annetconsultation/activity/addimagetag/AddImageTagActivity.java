/*
 * Lets the user choose labels for a photo attachment, then submits the attachment with those
 * labels. Three flow layouts draw three TagStateBean lists. The chosen list keeps an input item of
 * type "2" at its end, and the system and custom lists are filled from PhotoApi according to each
 * label's isPublic value. Clicking a system or custom tag flips its select flag and adds or
 * removes a copy in the chosen list. Clicking a chosen tag marks it with type "1" on the first
 * click and removes it on the second. OK either saves the typed text as a new label, or stores the
 * chosen labels on the attachment and then saves its label links (change mode) or uploads it as a
 * new attachment.
 */
package com.elviro.annetconsultation.activity.addimagetag;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.TagStateBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.PhotoApi;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.tagview.TagAdapter;
import com.elviro.annetconsultation.view.tagview.TagFlowLayout;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddImageTagActivity extends MVPBaseActivity<AddImageTagView, Object> implements View.OnClickListener, AddImageTagView, TagFlowLayout.OnTagClickListener {

    /**
     * Set in initViews and used by every adapter's getView, so no tag view can be built before
     * initViews runs.
     */
    private LayoutInflater inflater;
    private TextView cancelText;
    private TextView okText;
    private ImageView tagImage;
    private TagFlowLayout tagFlowLayout;
    /**
     * Not bound in initViews: chosenAdapter sets it when it draws the type "2" input item, and the
     * OK button reads its text.
     */
    private EditText tagEditText;

    // 当前已选标签
    private List<TagStateBean> chosenTags = new ArrayList<>();

    // 系统标签
    private List<TagStateBean> systemTags = new ArrayList<>();
    // 自定义标签
    private List<TagStateBean> customTags = new ArrayList<>();

    // 附件
    private PhotoModeAttachment attachment;
    // 修改标签模式
    private boolean changeTagMode = false;

    private boolean uploading = false;

    /**
     * Draws chosen tags by type: "0" is a normal chosen tag, "1" is marked for removal and shows
     * the right icon, "2" is the input box for a new label.
     */
    private TagAdapter<TagStateBean> chosenAdapter = new TagAdapter<TagStateBean>(chosenTags) {
        @Override
        protected View getView(ViewGroup parent, int position, TagStateBean tagStateBean) {
            LinearLayout tagViewLayout;
            TextView tagMainText;
            ImageView tagRightImage;
            EditText tagEditText;
            String type;
            tagViewLayout = (LinearLayout) inflater.inflate(R.layout.tag_label_item, parent, false);
            tagMainText = tagViewLayout.findViewById(R.id.tv_tag_label);
            tagRightImage = tagViewLayout.findViewById(R.id.iv_tag_label);
            tagEditText = tagViewLayout.findViewById(R.id.edit_tag_label);
            tagEditText.requestFocus();
            // The keyboard Done action submits the typed text as a new label; returning true
            // consumes every editor action, not only Done.
            tagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            submitNewTag(tagEditText);
                            break;
                    }
                    return true;
                }
            });
            type = tagStateBean.getType();
            UiHelper.setTextViewValue(tagMainText, tagStateBean.getTagStr());
            if ("0".equals(type)) {
                // 已选标签
                tagViewLayout.setBackgroundResource(R.drawable.tag_label_item_selected_bg);
                tagMainText.setVisibility(View.VISIBLE);
                tagRightImage.setVisibility(View.GONE);
                tagEditText.setVisibility(View.GONE);
                UiHelper.setTextColorRes(tagMainText, R.color.common_font_blue);
            } else if ("1".equals(type)) {
                // 已选标签，再次点击可移除
                tagViewLayout.setBackgroundResource(R.drawable.tag_label_item_checked_bg);
                tagMainText.setVisibility(View.VISIBLE);
                tagRightImage.setVisibility(View.VISIBLE);
                tagEditText.setVisibility(View.GONE);
                UiHelper.setTextColorRes(tagMainText, R.color.common_font_white);
            } else if ("2".equals(type)) {
                // 新增标签输入框
                AddImageTagActivity.this.tagEditText = tagEditText;
                tagViewLayout.setBackgroundResource(R.drawable.tag_label_item_normal_bg);
                tagMainText.setVisibility(View.GONE);
                tagRightImage.setVisibility(View.GONE);
                tagEditText.setVisibility(View.VISIBLE);
            }
            return tagViewLayout;
        }
    };

    /**
     * System and custom tags share createTagView, so their look depends only on isSelect and never
     * on type.
     */
    private TagAdapter<TagStateBean> systemAdapter = new TagAdapter<TagStateBean>(systemTags) {
        @Override
        protected View getView(ViewGroup parent, int position, TagStateBean tagStateBean) {
            return createTagView(parent, position, tagStateBean);
        }
    };

    private TagAdapter<TagStateBean> customAdapter = new TagAdapter<TagStateBean>(customTags) {
        @Override
        protected View getView(ViewGroup parent, int position, TagStateBean tagStateBean) {
            return createTagView(parent, position, tagStateBean);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_image_tag);
        // The attachment is used without a null check in initViews and loadTags, so the caller
        // must always pass this extra.
        attachment = (PhotoModeAttachment) getIntent().getSerializableExtra("PhotoModeAttachment");
        changeTagMode = getIntent().getBooleanExtra("CHANGE_TAG_MODE", false);
        initViews();
        loadTags();
    }

    /**
     * 加载标签
     */
    private void loadTags() {
        // The input item is added first, and every later insert goes at size() - 1 to keep it
        // last. For example, [A, input] plus B at index 1 gives [A, B, input].
        TagStateBean addNewTagItem = new TagStateBean("2", "", false);
        chosenTags.add(addNewTagItem);
        chosenAdapter.notifyDataChanged();
        // The callback calls isChosen to pre-mark group tags whose names are already in
        // chosenTags.
        loadLabels();
        if (changeTagMode) {
            // 修改标签模式下，加载附件原标签
            for (PhotoLabel label : attachment.getPhotoLabels()) {
                TagStateBean tagItem = new TagStateBean("0", label.getName(), false, label);
                chosenTags.add(chosenTags.size() - 1, tagItem);
            }
            chosenAdapter.notifyDataChanged();
        }
    }

    /**
     * 加载标签
     */
    private void loadLabels() {
        // The result is cast to ArrayList<PhotoLabel>. A null or empty result leaves both groups
        // empty, and onMessage ignores failures.
        PhotoApi.getInstance().getPhotoLabels(SessionCache.getUserId(), new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                if (obj != null) {
                    ArrayList<PhotoLabel> labels = (ArrayList<PhotoLabel>) obj;
                    if (labels.size() == 0) {
                        return;
                    }
                    for (PhotoLabel label : labels) {
                        TagStateBean tagStateBean = new TagStateBean("0", label.getName(), isChosen(label.getName()), label);
                        // isPublic "0" goes to custom and "1" to system; a label with any other
                        // value appears in neither group.
                        if ("0".equals(label.getIsPublic())) {
                            // 自定义标签
                            customTags.add(tagStateBean);
                        } else if ("1".equals(label.getIsPublic())) {
                            // 系统标签
                            systemTags.add(tagStateBean);
                        }
                    }
                    chosenAdapter.notifyDataChanged();
                    systemAdapter.notifyDataChanged();
                    customAdapter.notifyDataChanged();
                }
            }

            @Override
            public void onMessage(String msg) {

            }
        });
    }

    protected void initViews() {
        inflater = LayoutInflater.from(this);

        cancelText = findViewById(R.id.tv_left_cancel);
        cancelText.setOnClickListener(this);

        okText = findViewById(R.id.tv_right_ok);
        okText.setOnClickListener(this);

        tagImage = findViewById(R.id.iv_tag_image);

        tagFlowLayout = findViewById(R.id.tag_image_flow_layout);
        // All three flow layouts report to this activity; the string set with setTag is what
        // onTagClick uses to tell them apart.
        tagFlowLayout.setAdapter(chosenAdapter);
        tagFlowLayout.setTag("tag_image_flow_layout");
        tagFlowLayout.setOnTagClickListener(this);

        // Both included sections use the same child ids, so every lookup goes through its own
        // include root.
        LinearLayout systemLabelLayout = findViewById(R.id.include_system_label);
        ImageView systemLabelIcon = systemLabelLayout.findViewById(R.id.iv_icd_icon);
        TextView systemLabelTitle = systemLabelLayout.findViewById(R.id.tv_tag_left_title);
        TagFlowLayout systemLabelTagFlowLayout = systemLabelLayout.findViewById(R.id.tag_flow_layout);

        systemLabelIcon.setImageResource(R.drawable.ic_label_blue_small);
        UiHelper.setTextViewValue(systemLabelTitle, "系统标签");
        UiHelper.setTextColorRes(systemLabelTitle, R.color.tag_add_image_font_gray);
        systemLabelTagFlowLayout.setAdapter(systemAdapter);
        systemLabelTagFlowLayout.setTag("tag_system_flow_layout");
        systemLabelTagFlowLayout.setOnTagClickListener(this);

        LinearLayout customLabelLayout = findViewById(R.id.include_custom_label);
        ImageView customLabelIcon = customLabelLayout.findViewById(R.id.iv_icd_icon);
        TextView customLabelTitle = customLabelLayout.findViewById(R.id.tv_tag_left_title);
        TagFlowLayout customLabelTagFlowLayout = customLabelLayout.findViewById(R.id.tag_flow_layout);

        customLabelIcon.setImageResource(R.drawable.ic_label_green_small);
        UiHelper.setTextViewValue(customLabelTitle, "自定义标签");
        UiHelper.setTextColorRes(customLabelTitle, R.color.tag_add_image_font_gray);
        customLabelTagFlowLayout.setAdapter(customAdapter);
        customLabelTagFlowLayout.setTag("tag_custom_flow_layout");
        customLabelTagFlowLayout.setOnTagClickListener(this);

        // Change mode shows the attachment's stored URL; otherwise the photo at its local path is
        // shown.
        if (changeTagMode) {
            UiHelper.loadImage(attachment.getAttachmentUrl(), tagImage);
        } else {
            UiHelper.loadImage(attachment.getLocalPath(), tagImage);
        }
    }

    /**
     * 判断编辑框是否为空，或者只有空格
     */
    private boolean isBlank(EditText editText) {
        // Returns true for a null field, null text, text CommonUtil.isEmpty rejects, or text made
        // only of space characters. "  " becomes "" after replace and counts as blank. Only ' ' is
        // stripped, so a tab counts as content.
        boolean blank = true;
        if (editText != null) {
            Editable editable = editText.getText();
            if (editable != null) {
                String text = editable.toString();
                if (!CommonUtil.isEmpty(text) && !CommonUtil.isEmpty(text.replace(" ", ""))) {
                    blank = false;
                }
            }
        }
        return blank;
    }

    /**
     * 提交新标签
     */
    private void submitNewTag(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        if (editable == null) {
            return;
        }
        String text = editable.toString();
        // The empty check runs on the raw text, but the name has every space removed, including
        // inner ones: "left arm" is saved as "leftarm".
        if (!CommonUtil.isEmpty(text)) {
            final String tagName = text.replace(" ", "");
            // A name already present in any of the three lists only clears the box, with no
            // request.
            if (containsTag(tagName)) {
                UiHelper.setTextViewValue(editText, "");
                return;
            }
            PhotoLabel label = new PhotoLabel();
            label.setName(tagName);
            label.setUserId(SessionCache.getUserId());
            label.setIsPublic("0");
            // The loading dialog is dismissed in both callbacks.
            DialogUtil.showLoading(this);
            PhotoApi.getInstance().savePhotoLabel(label, new ResultCallback() {
                @Override
                public void onResult(Object obj) {
                    DialogUtil.dismissLoading();
                    if (obj != null) {
                        Logger.logInfo("新增标签成功");
                        PhotoLabel result = (PhotoLabel) obj;
                        // The same TagStateBean instance goes into both chosenTags and customTags
                        // and is marked selected. It keeps the label returned by the server so
                        // collectLabels can send it.
                        TagStateBean tagItem = new TagStateBean("0", tagName, true, result);
                        chosenTags.add(chosenTags.size() - 1, tagItem);
                        customTags.add(tagItem);
                        chosenAdapter.notifyDataChanged();
                        customAdapter.notifyDataChanged();
                    }
                }

                @Override
                public void onMessage(String msg) {
                    DialogUtil.dismissLoading();
                    ToastUtil.showToast("新增标签失败");
                }
            });
        }
    }

    /**
     * 校验标签是否已存在
     */
    private boolean containsTag(String tagName) {
        // Exact, case-sensitive match on the space-stripped name across chosen, system and custom
        // tags.
        for (TagStateBean tagItem : chosenTags) {
            if (tagName.equals(tagItem.getTagStr())) {
                return true;
            }
        }
        for (TagStateBean tagItem : systemTags) {
            if (tagName.equals(tagItem.getTagStr())) {
                return true;
            }
        }
        for (TagStateBean tagItem : customTags) {
            if (tagName.equals(tagItem.getTagStr())) {
                return true;
            }
        }
        return false;
    }

    private boolean isChosen(String tagName) {
        for (TagStateBean tagItem : chosenTags) {
            // Skips the input item so it never counts as a chosen label.
            if (!"2".equals(tagItem.getType()) && TextUtils.equals(tagName, tagItem.getTagStr())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建普通标签View
     */
    private View createTagView(ViewGroup parent, int position, TagStateBean tagStateBean) {
        LinearLayout tagViewLayout;
        TextView mainText;
        ImageView rightImg;
        tagViewLayout = (LinearLayout) inflater.inflate(R.layout.tag_label_item, parent, false);
        mainText = tagViewLayout.findViewById(R.id.tv_tag_label);
        rightImg = tagViewLayout.findViewById(R.id.iv_tag_label);
        // This is a local variable for the hidden field of this item. The activity's tagEditText
        // field, which onClick reads, is set by chosenAdapter.
        EditText tagEditText = tagViewLayout.findViewById(R.id.edit_tag_label);
        mainText.setVisibility(View.VISIBLE);
        rightImg.setVisibility(View.GONE);
        tagEditText.setVisibility(View.GONE);
        UiHelper.setTextViewValue(mainText, tagStateBean.getTagStr());
        UiHelper.setTextColorRes(mainText, tagStateBean.isSelect() ? R.color.common_font_blue : R.color.tag_normal_gray);
        tagViewLayout.setBackgroundResource(tagStateBean.isSelect() ? R.drawable.tag_label_item_selected_bg : R.drawable.tag_label_item_normal_bg);
        return tagViewLayout;
    }

    /**
     * Sends each click to the handler for its list, using the string tags set in initViews.
     */
    @Override
    public void onTagClick(ViewGroup parent, View view, int position) {
        if ("tag_image_flow_layout".equals(parent.getTag())) {
            // 当前已选标签
            onChosenTagClick(position);
        } else if ("tag_system_flow_layout".equals(parent.getTag())) {
            // 系统标签
            onSystemTagClick(position);
        } else if ("tag_custom_flow_layout".equals(parent.getTag())) {
            // 自定义标签
            onCustomTagClick(position);
        }
    }

    /**
     * 已选标签点击
     */
    private void onChosenTagClick(int position) {
        // Removal takes two clicks. resetTagTypes clears any other pending "1" item first, so at
        // most one item waits for removal. A click on the input item matches neither branch and
        // only triggers the redraw.
        TagStateBean tagItem = chosenTags.get(position);
        String tagName = tagItem.getTagStr();
        if ("0".equals(tagItem.getType())) {
            // 第一次点击，标记为待移除
            resetTagTypes();
            tagItem.setType("1");
            // Marking for removal also sets isSelect on same-named group entries, which keeps them
            // drawn as selected.
            setTagSelected("customTagList", tagName, true);
            setTagSelected("systemTagList", tagName, true);
        } else if ("1".equals(tagItem.getType())) {
            // 再次点击，移除标签
            chosenTags.remove(position);
            setTagSelected("customTagList", tagName, false);
            setTagSelected("systemTagList", tagName, false);
        }
        chosenAdapter.notifyDataChanged();
        systemAdapter.notifyDataChanged();
        customAdapter.notifyDataChanged();
    }

    /**
     * 系统标签点击
     */
    private void onSystemTagClick(int position) {
        // isSelect is read before it is flipped. A selected tag removes every chosen item with its
        // name; an unselected one adds a copy just before the input item. Then the flag flips, so
        // clicking unselected "X" adds "X" and leaves it selected.
        TagStateBean tagItem = systemTags.get(position);
        if (tagItem.isSelect()) {
            removeChosenTag(tagItem.getTagStr());
        } else {
            TagStateBean newTagItem = new TagStateBean("0", tagItem.getTagStr(), true, tagItem.getPhotoLabel());
            chosenTags.add(chosenTags.size() - 1, newTagItem);
        }
        tagItem.setSelect(!tagItem.isSelect());
        chosenAdapter.notifyDataChanged();
        systemAdapter.notifyDataChanged();
        customAdapter.notifyDataChanged();
    }

    /**
     * 自定义标签点击
     */
    private void onCustomTagClick(int position) {
        // Mirrors onSystemTagClick for the custom list.
        TagStateBean tagItem = customTags.get(position);
        if (tagItem.isSelect()) {
            removeChosenTag(tagItem.getTagStr());
        } else {
            TagStateBean newTagItem = new TagStateBean("0", tagItem.getTagStr(), true, tagItem.getPhotoLabel());
            chosenTags.add(chosenTags.size() - 1, newTagItem);
        }
        tagItem.setSelect(!tagItem.isSelect());
        chosenAdapter.notifyDataChanged();
        systemAdapter.notifyDataChanged();
        customAdapter.notifyDataChanged();
    }

    /**
     * Removes every chosen item whose name matches, not just the first. The iterator's remove
     * avoids a ConcurrentModificationException from the loop.
     */
    private void removeChosenTag(String tagName) {
        Iterator<TagStateBean> iterator = chosenTags.iterator();
        while (iterator.hasNext()) {
            if (tagName.equals(iterator.next().getTagStr())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns every item except the input item to type "0".
     */
    private void resetTagTypes() {
        for (TagStateBean tagItem : chosenTags) {
            if (!"2".equals(tagItem.getType())) {
                tagItem.setType("0");
            }
        }
    }

    /**
     * The group string picks the list; any other string changes nothing. Every entry with a
     * matching name is updated.
     */
    private void setTagSelected(String tagGroupName, String tagName, boolean select) {
        if ("customTagList".equals(tagGroupName)) {
            for (TagStateBean tagItem : customTags) {
                if (tagName.equals(tagItem.getTagStr())) {
                    tagItem.setSelect(select);
                }
            }
        } else if ("systemTagList".equals(tagGroupName)) {
            for (TagStateBean tagItem : systemTags) {
                if (tagName.equals(tagItem.getTagStr())) {
                    tagItem.setSelect(select);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_left_cancel:
                finish();
                break;
            // A non-blank input box is saved as a new label instead of submitting, so the user
            // presses OK again to submit.
            case R.id.tv_right_ok:
                // If the input item has not been rendered yet, this field is null and OK does nothing.
                if (tagEditText == null) {
                    return;
                }
                if (isBlank(tagEditText)) {
                    // The message is dismissed by the callbacks of saveAttachment, or of the
                    // upload and create chain.
                    DialogUtil.showLoadingMessage(this, "请稍等，正在提交病情照片...");
                    // Labels are written onto the attachment before any save or upload reads it.
                    collectLabels();
                    if (changeTagMode) {
                        saveAttachment();
                    } else {
                        uploadAttachment();
                        // Starts at once, alongside the upload, and only logs its outcome.
                        submitMark();
                    }
                } else {
                    submitNewTag(tagEditText);
                }
                break;
        }
    }

    /**
     * Change mode only: it sends the attachment with its new label list through
     * savePhotoAttachmentLinks.
     */
    private void saveAttachment() {
        // On success the screen closes. A failure shows a message.
        PhotoApi.getInstance().savePhotoAttachmentLinks(attachment, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                DialogUtil.dismissLoading();
                finish();
            }

            @Override
            public void onMessage(String msg) {
                DialogUtil.dismissLoading();
                ToastUtil.showToast("保存失败，请检查网络");
            }
        });
    }

    /**
     * Marks the focused patient, identified by org code and patient sno from FocusPatientCache.
     */
    private void submitMark() {
        CdrApi cdrApi = new CdrApi();
        String orgCode = FocusPatientCache.getOrgCode();
        FocusPatientCache.getDeptNo();
        String sno = FocusPatientCache.getFocusPatientSno();
        cdrApi.markPatient(orgCode, sno, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                Logger.logInfo("标记成功");
            }

            @Override
            public void onMessage(String msg) {
                Logger.logInfo("标记失败：" + msg);
            }
        });
    }

    private void uploadAttachment() {
        // On success it goes on to saveAttachmentInfo, which keeps the loading dialog open; on
        // failure it closes the dialog and shows a message.
        PhotoApi.getInstance().uploadAttachment(attachment, new ResultCallback() {
            @Override
            public void onResult(Object o) {
                saveAttachmentInfo();
            }

            @Override
            public void onMessage(String msg) {
                DialogUtil.dismissLoading();
                ToastUtil.showToast("上传失败，请检查网络");
            }
        });
    }

    private void saveAttachmentInfo() {
        // Fills in org, patient and owner from the session caches before the record is created.
        attachment.setOrgCode(FocusPatientCache.getOrgCode());
        attachment.setPatientSno(FocusPatientCache.getFocusPatientSno());
        attachment.setAttachmentOwner(SessionCache.getUserId());
        PhotoApi.getInstance().createPhotoAttachment(attachment, new ResultCallback() {
            @Override
            public void onResult(Object obj) {
                DialogUtil.dismissLoading();
                // On success it opens CameraModeActivity and closes this screen.
                Intent intent = new Intent();
                intent.setClass(AddImageTagActivity.this, CameraModeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onMessage(String msg) {
                DialogUtil.dismissLoading();
                ToastUtil.showToast("上传失败，请检查网络");
            }
        });
    }

    private void collectLabels() {
        ArrayList<PhotoLabel> labels = new ArrayList<>();
        // Leaves out the input item and any item without a PhotoLabel, then replaces the
        // attachment's labels with the new list.
        for (TagStateBean tagItem : chosenTags) {
            if (!"2".equals(tagItem.getType())) {
                PhotoLabel label = tagItem.getPhotoLabel();
                if (label != null) {
                    labels.add(label);
                }
            }
        }
        attachment.setPhotoLabels(labels);
    }
}
