/*
 * Lets the user edit a friend-verification message and sends it as a friend request over Tencent
 * IM to the user passed in the "user" intent extra. The input starts with the i_am_str template
 * filled with the user's own name. On send, the text is parsed for a name, the template is
 * rebuilt, and TencentImHelper.addFriendRequest is called. A kick-out event from the IM base class
 * shows a toast and closes the screen.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

public class TestFriendActivity extends IMBaseActivity implements View.OnClickListener {
    private ImageView clearButton;
    private EditText messageInput;
    private DetailUserBean targetUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_friend);
        setActivity(this);
        initData();
        initContentViews();
    }

    private void initData() {
        // May be null if the extra is missing. The send path checks for that before making the
        // request.
        targetUserBean = (DetailUserBean) getIntent().getSerializableExtra("user");
    }

    /**
     * 初始化视图、定义点击事件
     */
    private void initContentViews() {
        initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        titleText.setText(CommonUtil.getStringRes(R.string.friend_verify));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        backIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(CommonUtil.getStringRes(R.string.send_str));
        rightText.setTextColor(getResources().getColor(R.color.common_bg_blue));

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        messageInput = (EditText) findViewById(R.id.et_test_message);

        String temp = "";
        String accountName = SessionCache.getUserName();
        // A name made only of digits is left out, so the template is filled with an empty string.
        if (CommonUtil.isDigits(accountName)) {

        } else {
            temp = accountName;
        }
        String proposal = String.format(CommonUtil.getStringRes(R.string.i_am_str), temp);
        UiHelper.setTextViewValue((TextView) messageInput, proposal);
        // Puts the cursor at the end of the prefilled text so the user can type straight after it.
        messageInput.setSelection(messageInput.length());

        clearButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    /**
     * 点击事件的监听回调函数
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.iv_clear:
                messageInput.setText("");
                break;
            case R.id.tv_basehead_right_text:
                // Input that is empty after trimming is ignored and no request is sent.
                String proposal = messageInput.getText().toString().trim();
                if (!CommonUtil.isEmpty(proposal)) {
                    try {
                        // The text is split on the fixed marker. With one part, a toast asks for
                        // verification text, but an empty name is still sent. With two parts, the
                        // text after the marker is used unless it is all digits. With three or
                        // more parts, the name is empty.
                        String[] split = proposal.split("我是");
                        String temp = "";
                        if (split.length == 1) {
                            ToastUtil.showToast("请输入验证信息");
                        } else if (split.length == 2) {
                            temp = split[1];
                            if (CommonUtil.isDigits(temp)) {
                                temp = "";
                            }
                        }
                        // The message is always rebuilt from the template, so any text the user
                        // typed before the marker is dropped.
                        String proposal2 = String.format(CommonUtil.getStringRes(R.string.i_am_str), temp);
                        if (targetUserBean == null) {
                            Logger.logInfo(TestFriendActivity.class, "mUserBaseInfoBean == null");
                            return;
                        }
                        TencentImHelper.addFriendRequest(targetUserBean.getUserId(), proposal2);
                    } catch (Exception e) {
                        Logger.logException(TestFriendActivity.class, e);
                    }
                }
                break;
        }
    }

    @Override
    protected void onKickedOut() {
        // Shows the request_submit_success string and finishes before the base handling runs.
        ToastUtil.showToast(CommonUtil.getStringRes(R.string.request_submit_success));
        finish();
        super.onKickedOut();
    }

}
