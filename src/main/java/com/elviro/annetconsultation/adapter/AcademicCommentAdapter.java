/*
 * Renders academic comments as one styled line per row and lets the user reply to someone else's
 * comment through a reply panel owned by the host screen. bindViewHolder builds each line with
 * bold names and makes a tap on it call showReplyBox, which reveals the shared panel, focuses its
 * input and points the send button at submitComment for that comment. submitComment builds a reply
 * from the session user and the tapped comment and sends it through AcademicManager. On success it
 * appends the reply to items, refreshes the list, clears and hides the panel and closes the
 * keyboard. All rows share the one panel, so each tap replaces the send button's listener with one
 * bound to the most recently tapped comment.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AcademicCommentBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * 评论列表适配器，点击他人的评论可进行回复
 */
public class AcademicCommentAdapter extends LayoutListAdapter<AcademicCommentBean> {

    /**
     * Panel supplied by the host, looked up for et_academic_comment and tv_send_academic_comment;
     * shared by every row rather than owned by one.
     */
    private LinearLayout replyLayout;

    public AcademicCommentAdapter(Context context, List<AcademicCommentBean> items, int layoutId, LinearLayout replyLayout) {
        super(context, items, layoutId);
        this.replyLayout = replyLayout;
    }

    /**
     * A row whose name or content is empty gets no text and no click listener set here.
     */
    @Override
    public void bindViewHolder(CommonViewHolder holder, final AcademicCommentBean bean) {
        //回复人name
        String parentName = bean.getParentName();
        // 回复人userID
        String parentUserId = bean.getParentUserId();
        // 评论人
        String name = bean.getName();
        // 评论内容
        String content = bean.getContent();
        if(!CommonUtil.isEmpty(name)){
            if(!CommonUtil.isEmpty(content)){
                // Two separate StyleSpan objects are needed because setSpan on an object already
                // attached only moves it, so reusing one would leave just one bold range.
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                StyleSpan styleSpan1 = new StyleSpan(Typeface.BOLD);
                StyleSpan styleSpan2 = new StyleSpan(Typeface.BOLD);
                // 名字的点击效果，目前未设置到文本上
                ClickableSpan click1 = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ToastUtil.showToast(bean.getName() + bean.getUserId());
                    }
                };
                ClickableSpan click2 = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        ToastUtil.showToast(bean.getParentName() + bean.getParentUserId());
                    }
                };
                // 如果是回复评论
                if(!CommonUtil.isEmpty(parentName) && !CommonUtil.isEmpty(parentUserId)){
                    ssb.append(name);
                    ssb.append("回复");
                    ssb.append(parentName);
                    ssb.append("：");
                    ssb.append(content);
                    // Bold ranges worked through: name "AB" and parent "CDE" give "AB回复CDE：text".
                    // The first span covers 0..2, and the second starts after the two-character
                    // "回复" at 2+2=4 and ends at 4+3=7, so only the two names are bold.
                    ssb.setSpan(styleSpan1, 0, name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    ssb.setSpan(styleSpan2, name.length()+2, name.length()+2+parentName.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }else{
                    ssb.append(name);
                    ssb.append("：");
                    ssb.append(content);
                    // Here the range is one longer than the name so the full-width colon is bold
                    // too, e.g. "AB：text" bolds 0..3.
                    ssb.setSpan(styleSpan1, 0, name.length()+1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                }

                TextView tvContent = (TextView) holder.findView(R.id.tv_academic_comment_content);
                UiHelper.setTextViewValue(tvContent, ssb);
                // The listener captures this row's bean, so the reply box always targets the
                // comment that was tapped.
                holder.findView(R.id.tv_academic_comment_content).setOnClickListener((v) -> {
                    showReplyBox(bean);
                });
            }
        }
    }

    /**
     * 展示回复框时，点击提交回复
     */
    private void showReplyBox(AcademicCommentBean bean) {
        // Tapping one's own comment does nothing. getUserId must be non-null here because equals
        // is called on it.
        if(!bean.getUserId().equals(SessionCache.getUserId())){
            // Only a GONE panel is made visible; an INVISIBLE one is left as it is.
            if(replyLayout.getVisibility() != View.VISIBLE) {
                if(View.GONE == replyLayout.getVisibility()){
                    replyLayout.setVisibility(View.VISIBLE);
                }
            }
            EditText et_academic_comment = (EditText) replyLayout.findViewById(R.id.et_academic_comment);
            // Without the input view in the panel, no keyboard is shown and no send listener is
            // attached.
            if(et_academic_comment != null) {
                showKeyboard(et_academic_comment);
                // The hint names the target, e.g. "回复AB：" for a comment by AB.
                et_academic_comment.setHint("回复"+bean.getName()+"：");
                TextView tvCommitReply = (TextView) replyLayout.findViewById(R.id.tv_send_academic_comment);
                // Setting the listener again replaces the previous one, so a send always goes to
                // the latest tapped comment.
                tvCommitReply.setOnClickListener(v -> {
                    this.submitComment(bean);
                });
            }
        }

    }

    /**
     * 回复信息
     */
    private void submitComment(AcademicCommentBean bean) {
        // The input is looked up again rather than passed in; a missing view and empty text both
        // produce the same toast.
        EditText et_academic_comment = (EditText) replyLayout.findViewById(R.id.et_academic_comment);
        if(et_academic_comment == null){
            ToastUtil.showToast("评论不能为空");
        }else{
            String content = et_academic_comment.getText().toString();
            if(CommonUtil.isEmpty(content)){
                ToastUtil.showToast("评论不能为空");
            }else{
                // The reply's author comes from SessionCache and its parent fields come from the
                // tapped comment's author, so bindViewHolder renders it in the reply form.
                final AcademicCommentBean comment = new AcademicCommentBean();
                comment.setAcademicId(bean.getAcademicId());
                comment.setName(SessionCache.getUserName());
                comment.setUserId(SessionCache.getUserId());
                comment.setContent(content);
                comment.setParentName(bean.getName());
                comment.setParentUserId(bean.getUserId());
                // The list is updated locally from the sent bean on success, with no reload from
                // the server.
                AcademicManager.getInstance().createAcademicComment(comment, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        // The reply is appended at the end of items whatever order the list
                        // otherwise has.
                        items.add(comment);
                        notifyDataSetChanged();
                        // Clearing before hiding means the next reply starts with an empty field.
                        UiHelper.setEditTextValue(et_academic_comment, (Object) "");
                        replyLayout.setVisibility(View.GONE);
                        hideKeyboard(et_academic_comment);
                    }
                    @Override
                    public void onMessage(String message) {
                        // On a failure message the panel stays open and the typed text is kept, so
                        // the user can send again.
                        Logger.logInfo(message);
                        ToastUtil.showToast(message);
                    }
                });
            }
        }
    }



    /**
     * 隐藏虚拟键盘.
     */
    private void hideKeyboard(EditText et) {
        // 隐藏输入法
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, so hiding the keyboard is skipped then, but focus is
        // still cleared.
        if(imm != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        et.clearFocus();
    }

    /**
     * 打开虚拟键盘.
     */
    private void showKeyboard(EditText et) {
        // The keyboard is requested only if the field actually took focus; SHOW_IMPLICIT asks for
        // it without forcing it.
        if(et.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
