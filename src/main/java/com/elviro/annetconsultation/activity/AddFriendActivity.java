/*
 * Searches for a friend by number. Tapping the search bar switches to search mode: the header is
 * hidden and a cancel action appears. While typing, a clear button appears, and a result row
 * appears only for all-digit input. Tapping that row rejects empty input and the user's own id,
 * phone or name, shows a loading dialog, and asks TencentImHelper.searchUserByPhone. A found user
 * opens UserDetailActivity; errors are only logged.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

/**
 * 添加好友
 */

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The three layouts are the search bar container, the full search area, and the clickable
     * result row that starts a search.
     */
    private RelativeLayout centerLayout, allLayout, resultLayout;
    private ImageView clearButton;
    private TextView cancelView, resultNumView;
    private EditText phoneEdit;
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_friend);

        initView();
    }



    private void initView() {

        initViews();

      // 添加好友界面
        headerView = findViewById(R.id.include_add_friend);
        headerView.setBackgroundResource(R.color.common_base_head);
        titleText.setText(CommonUtil.getStringRes(R.string.add_friends));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        backIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.INVISIBLE);

        centerLayout = (RelativeLayout) findViewById(R.id.rl_center);
        allLayout = (RelativeLayout) findViewById(R.id.rl_all);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        phoneEdit = (EditText) findViewById(R.id.et_phone);

        resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
        resultNumView = (TextView) findViewById(R.id.tv_num_result);
        resultLayout.setOnClickListener(this);
        // 监听输入框
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "138" shows the clear button and a result row with the
                // search label plus "138", while "abc" shows the clear button but hides the row.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (CommonUtil.isDigits(s.toString())) {
                        resultLayout.setVisibility(View.VISIBLE);
                        String resultStr = CommonUtil.getStringRes(R.string.search_friends)+ s;
                        resultNumView.setText(resultStr);
                    } else {
                        resultLayout.setVisibility(View.GONE);
                    }

                } else {
                    resultLayout.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        centerLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
            case R.id.iv_basehead_back:
                finish();
                break;

            case R.id.rl_center:
                // This only changes the look into search mode; typing and searching work the same
                // before and after.
                headerView.setVisibility(View.GONE);
                allLayout.setBackgroundResource(R.color.common_base_head);
                centerLayout.setBackgroundResource(R.drawable.shape_search);
                cancelView.setVisibility(View.VISIBLE);

                phoneEdit.setHint(CommonUtil.getStringRes(R.string.input_phone));

                break;

            case R.id.iv_clear:
                // 因为已经有了文字删除的监听事件，所以这只需要赋值为空即可
                phoneEdit.setText("");
                break;

            case R.id.rl_result:
                String phoneEdittext = phoneEdit.getText().toString();
                // The cached record for the session user must exist here, because its fields are
                // used right away for the self check.
                final UserBaseInfoBean userBase = CacheDaoManager.getInstance().getServiceDao().queryUserBaseInfo(SessionCache.getUserId());
                String userId = userBase.getUserId();
                String userPhone = userBase.getPhone();
                String userName = userBase.getName();

                if (CommonUtil.isEmpty(phoneEdittext)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.annet_input_not_empty));
                    return;
                }

                // Input equal to the user's own id, phone or name is refused before any search is
                // sent.
                if (phoneEdittext.equals(userId) ||  phoneEdittext.equals(userPhone)||  phoneEdittext.equals(userName)) {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.not_add_self));
                    return;
                }


                final CustomDialog.Builder loadingBuilder = new CustomDialog.Builder(this);
                loadingBuilder.setLayoutId(R.layout.dialog_login_layout);
                final CustomDialog loadingDialog = loadingBuilder.createLoadingDialog(CommonUtil.getStringRes(R.string.on_searching));
                loadingDialog.show();

                searchFriend(phoneEdittext,loadingDialog);
                break;

            default:
                break;
        }

    }

    /**
     * All-digit input of length 11 is sent as the phone with an empty name, and any other
     * all-digit input is sent as the name. For example, "13812345678" goes out as the phone and
     * "10086" as the name. Non-digit input sends both as empty.
     */
    private void searchFriend(String phoneEdittext, final CustomDialog loadingDialog) {


        String userPhone = "", userName = "";
        if (CommonUtil.isDigits(phoneEdittext)) {
            if (phoneEdittext.length() == 11) {
                userPhone = phoneEdittext;
                userName = "";
            }else {
                userPhone = "";
                userName = phoneEdittext;
            }
        }else {
            userPhone = "";
            userName = "";
        }
        userPhone = CommonUtil.isEmpty(userPhone)?"":userPhone;
        TencentImHelper.searchUserByPhone(userName, userPhone, new ResultCallback() {
            @Override
            public void onResult(Object object) {
                // The dialog is dismissed in both callbacks, so it closes whether the search
                // succeeds or fails.
                loadingDialog.dismiss();
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) object;
                Intent intent = new Intent(AddFriendActivity.this, UserDetailActivity.class);
                intent.putExtra("user", userBaseInfoBean);
                // The "userBeanType" extra names the class of the bean passed under "user".
                intent.putExtra("userBeanType", "UserBaseInfoBean");
                startActivity(intent);
            }

            @Override
            public void onMessage(String errorMessage) {
                // A failed search only closes the dialog and logs the message; the user sees no
                // toast.
                loadingDialog.dismiss();
                Logger.logInfo(AddFriendActivity.class, "searchNewFriends ---- " + errorMessage);
            }
        });


    }


}
