/*
 * Shows a user's profile from a serialized object passed under the "user" intent extra. It offers
 * chatting, adding to contacts, a phone call and friend deletion. onCreate finds the views, pads
 * the top view for the status bar, then loadUser wraps the extra in a DetailUserBean, gets the
 * local friend cache and binds the fields. Friend status comes only from that local cache and sets
 * the main button's label and action and whether the more button shows. Deletion goes through a
 * confirmation dialog and the Tencent IM friendship manager, whose success callback removes the
 * user from the local cache.
 */
package com.elviro.annetconsultation.activity.userdetail;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.TestFriendActivity;
import com.elviro.annetconsultation.bean.DetailUserBean;
import com.elviro.annetconsultation.common.LifecycleListener;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.tencent.customview.CircleImageView;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultation.view.MorePopupWindow;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 医生详情页面
 */
public class UserDetailActivity extends MVPBaseActivity<UserDetailView, Object> implements View.OnClickListener, UserDetailView {
    /**
     * Set once in loadUser. The chat, add-friend and delete actions all read it.
     */
    private DetailUserBean userBean;
    /**
     * Local friend cache. It must be set before isFriendUser runs, which is why loadUser calls
     * initFriendManager before bindUser.
     */
    private UserBaseInfoDao friendManager;
    /**
     * Computed in bindUser. It picks the main button's label and action and decides whether the
     * delete confirmation actually deletes.
     */
    private boolean isFriend = false;
    /**
     * Created anew on each showMorePopup and dismissed by popupClickListener before it handles a
     * click.
     */
    private MorePopupWindow morePopup;

    /**
     * The order matters here: initViews assigns topView and every view that bindUser writes, so it
     * must come before the status bar padding and loadUser.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail_new);
        initViews();
        StatusBarUtil.applyTopPadding(this, topView);
        loadUser();
    }

    private void loadUser() {
        Serializable serializable = getIntent().getSerializableExtra("user");
        userBean = new DetailUserBean(serializable);
        initFriendManager();
        bindUser(userBean);
    }

    /**
     * Each info row hides when its value is empty, but its text is always set with a label prefix.
     * An empty value still gets text such as "医院：null" or "医院：", which stays hidden.
     */
    private void bindUser(DetailUserBean user) {
        String userId = user.getUserId();
        String name = user.getName();
        String orgName = user.getOrgName();
        String deptName = user.getDeptName();
        String intro = user.getIntroduction();
        String phone = user.getPhone();
        String iconUrl = user.getFaceUrl();

        String profession = user.getProfession();
        String goodAt = user.getGoodAt();

        // With no name, the user id takes the name slot. Otherwise the id shows separately and is
        // hidden when it equals the name; for example, name "abc" and id "abc" show only one
        // "abc".
        if (CommonUtil.isEmpty(name)) {
            UiHelper.setTextViewValue(nameText, userId);
        } else {
            UiHelper.setTextViewValue(nameText, name);
            UiHelper.setTextViewValue(userIdText, userId);
            userIdText.setVisibility(name.equals(userId) ? View.GONE : View.VISIBLE);
        }
        phoneLayout.setVisibility(CommonUtil.isEmpty(phone) ? View.GONE : View.VISIBLE);

        // The phone text always starts with the four-character label "手机号：", which callPhone
        // strips off again to get the number.
        UiHelper.setTextViewValue(phoneText, "手机号：" + phone);
        // The top divider shows when at least one of phone, hospital, department or profession is
        // present.
        topLine.setVisibility(CommonUtil.isEmpty(phone) && CommonUtil.isEmpty(orgName) && CommonUtil.isEmpty(deptName) && CommonUtil.isEmpty(profession) ? View.GONE : View.VISIBLE);
        hospitalText.setVisibility(CommonUtil.isEmpty(orgName) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue(hospitalText, "医院：" + orgName);
        // The department also hides when its value is exactly the "♥" character.
        departmentText.setVisibility(CommonUtil.isEmpty(deptName) || "♥".equals(deptName) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue(departmentText, "科室：" + deptName);
        professionText.setVisibility(CommonUtil.isEmpty(profession) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue(professionText, "职称：" + profession);
        // The bottom divider shows when either the specialty or the introduction is present.
        bottomLine.setVisibility(CommonUtil.isEmpty(goodAt) && CommonUtil.isEmpty(intro) ? View.GONE : View.VISIBLE);
        goodAtTitleText.setVisibility(CommonUtil.isEmpty(intro) && !CommonUtil.startsWithChinese(intro) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue(goodAtTitleText, "简介：" + intro);
        goodAtText.setVisibility(CommonUtil.isEmpty(goodAt) ? View.GONE : View.VISIBLE);
        UiHelper.setTextViewValue(goodAtText, "擅长：" + goodAt);
        // With no URL, the face image keeps the layout's default.
        if (!CommonUtil.isEmpty(iconUrl)) {
            UiHelper.loadImageWithPlaceholder(iconUrl, faceImage, R.drawable.ic_peason_grey_48);
        }

        /* 判断是否已经是好友 */
        isFriend = isFriendUser(user);
        addToAddressBookButton.setText(isFriend ? "发消息" : "添加到通讯录");
        // The more button is hidden for the user's own profile and for non-friends. INVISIBLE
        // keeps its space in the layout, unlike the GONE used for the add button.
        moreButton.setVisibility(SessionCache.getUserId().equals(userId) || !isFriend ? View.INVISIBLE : View.VISIBLE);
        /* 自己不显示添加到通讯录 */
        addToAddressBookButton.setVisibility(SessionCache.getUserId().equals(userId) ? View.GONE : View.VISIBLE);
        // This check comes after the earlier visibility settings so that a summary-only user
        // always has both buttons hidden.
        if ("OnlyShowSummary".equals(user.getUserType())){
            // 判断是否仅展示摘要信息，如果是就隐藏三个点、添加到通讯录
            moreButton.setVisibility(View.INVISIBLE);
            addToAddressBookButton.setVisibility(View.GONE);
        }
    }

    private void initFriendManager() {
        friendManager = CacheDaoManager.getInstance().getServiceDao();
    }

    private View topView;
    private ImageView backButton;
    private CircleImageView faceImage;
    private TextView nameText;
    private TextView authenticationText;
    private ImageView moreButton;
    private TextView phoneText;
    private ImageView callPhoneButton;
    private RelativeLayout phoneLayout;
    private TextView userIdText;
    private View topLine;
    private TextView hospitalText;
    private TextView professionText;
    private TextView departmentText;
    private View bottomLine;
    private TextView goodAtTitleText;
    private TextView goodAtText;
    private Button addToAddressBookButton;

    /**
     * Looks up every view this screen binds and makes the activity the click handler for back, the
     * main button, the more button and the call button.
     */
    protected void initViews() {
        topView = findViewById(R.id.rv_top_view);
        backButton = (ImageView) findViewById(R.id.iv_back);
        faceImage = (CircleImageView) findViewById(R.id.iv_user_face_image);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        authenticationText = (TextView) findViewById(R.id.tv_is_name_authentication);
        moreButton = (ImageView) findViewById(R.id.iv_user_detail_right);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        callPhoneButton = (ImageView) findViewById(R.id.iv_call_phone);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        userIdText = (TextView) findViewById(R.id.tv_user_userId);
        topLine = findViewById(R.id.v_detail_line_top);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        professionText = (TextView) findViewById(R.id.tv_professional);
        departmentText = (TextView) findViewById(R.id.tv_department_name);
        bottomLine = findViewById(R.id.v_detail_line_bottom);
        goodAtTitleText = (TextView) findViewById(R.id.tv_good_at_top);
        goodAtText = (TextView) findViewById(R.id.tv_good_at);
        addToAddressBookButton = (Button) findViewById(R.id.btn_add_to_address_book);
        addToAddressBookButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        callPhoneButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_to_address_book:
                startChatOrAddFriend();
                break;
            case R.id.iv_user_detail_right:
                showMorePopup();
                break;
            case R.id.iv_call_phone:
                callPhone();
                break;
            default:
                break;
        }
    }

    /**
     * For a friend, it opens ChatActivity with the user id as sessionId and sessionType 0, clears
     * that session's unread count and closes this screen. For anyone else, it opens
     * TestFriendActivity with the bean and leaves this screen open.
     */
    private void startChatOrAddFriend() {
        if (isFriend) {
            ActivityStack.getInstance().finishAllExceptMain();
            Intent intent = new Intent(this, ChatActivity.class);
            String sessionId = userBean.getUserId();
            intent.putExtra("sessionId", sessionId);
            intent.putExtra("sessionType", 0);
            // 跳转的时候就把新消息数量手动清空了
            DaoManager.getInstance().getConsultationDao().clearNewCount(sessionId);
            startActivity(intent);
            finish();
        } else {
            Intent addFriend = new Intent(this, TestFriendActivity.class);
            addFriend.putExtra("user", userBean);
            startActivity(addFriend);
        }
    }

    /**
     * The number is read back from the displayed text instead of the bean. substring(4) removes
     * the label prefix set in bindUser; for example, "手机号：12345" becomes "12345".
     */
    private void callPhone() {
        String phone = phoneText.getText().toString().trim();
        if (CommonUtil.isEmpty(phone)) {
            return;
        }
        final String number = phone.substring(4);

        // Requests CALL_PHONE with request code 1. The first callback places the call directly
        // with ACTION_CALL, and the second sends the user to the app's settings screen.
        PermissionUtil.requestPermissions(UserDetailActivity.this, 1, new String[]{Manifest.permission.CALL_PHONE}, new LifecycleListener() {
            @Override
            public void onStart() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + number);
                intent.setData(data);
                startActivity(intent);
            }

            @Override
            public void onStop() {
                PermissionUtil.openAppSettings(UserDetailActivity.this);
            }
        });
    }

    /**
     * Shows the popup at the bottom centre of the root layout user_detail_main, wired to
     * popupClickListener.
     */
    private void showMorePopup() {
        morePopup = new MorePopupWindow(this, popupClickListener);
        //显示窗口
        morePopup.showAtLocation((View) findViewById(R.id.user_detail_main),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
    }

    /**
     * Dismisses the popup before handling any button. The remark button only logs, and the delete
     * button opens the confirmation dialog.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            morePopup.dismiss();
            switch (v.getId()) {
                case R.id.btn_modify_friend_remark:

                    //修改备注
                    Logger.logInfo(UserDetailActivity.class, "修改备注！！！");
                    break;
                case R.id.btn_delete_friend:
                    showDeleteFriendDialog();
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * 弹出提示对话框
     */
    private void showDeleteFriendDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        //设置弹出layout
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //判断是否是本地好友
                if (isFriend) {
                    Logger.logInfo(UserDetailActivity.class, "删除好友！！！");
                    if (!CommonUtil.isEmpty(userBean.getUserId())) {
                        deleteFriend(userBean.getUserId());
                    } else {
                        Logger.logInfo(UserDetailActivity.class, "userId为空！");
                    }

                } else {
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.org_friends_not_delete));
                }


                dialog.dismiss();
            }
        });
        builder.setCancelButton(CommonUtil.getStringRes(R.string.annet_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(CommonUtil.getStringRes(R.string.confirm_delete_friend));
        builder.setContent(CommonUtil.getStringRes(R.string.delete_can_not_news_info));
        builder.createMessageDialog().show();
    }

    /**
     * Sends one delete request for this user with TIM_FRIEND_DEL_BOTH. onError only logs, so the
     * local cache and the screen stay as they are.
     */
    private void deleteFriend(String userId) {
        List<TIMAddFriendRequest> reqs = new ArrayList<>();
        //添加用户
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(userId);
        reqs.add(req);
        TIMValueCallBack<List<TIMFriendResult>> resCB = new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                Logger.logInfo(UserDetailActivity.class, "错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> result) {
                handleDeleteResults(result);
            }

            // Walks the results one by one and calls deleteUserBaseInfo with each result's
            // identifier. Depending on its return value, it logs and finishes the activity, or
            // only logs.
            public void handleDeleteResults(final List<TIMFriendResult> results) {
                for (TIMFriendResult res : results) {
                    Logger.logInfo(UserDetailActivity.class, "UserId = " + res.getIdentifer() + "----状态 = " + res.getStatus());
                    //删除好友
                    if (!friendManager.deleteUserBaseInfo(res.getIdentifer())) {
                        Logger.logInfo(UserDetailActivity.class, "删除好友成功！！！");
                        finish();
                    } else {
                        Logger.logInfo(UserDetailActivity.class, "删除好友失败！！！");
                    }

                }
            }
        };
        TIMFriendshipManager.getInstance().delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, reqs, resCB);
    }

    /**
     * Returns false for a null bean or an empty user id, logging which case occurred. Otherwise it
     * asks only the local cache, with no network lookup.
     */
    private boolean isFriendUser(DetailUserBean u) {
        boolean isFriend = false;
        if (u == null) {
            Logger.logInfo(UserDetailActivity.class, "judgeNetFriend ---- bean == null");
        } else if (CommonUtil.isEmpty(u.getUserId())) {
            Logger.logInfo(UserDetailActivity.class, "judgeNetFriend ---- StringUtil.StringisEmpty(userId)");
        } else {
            isFriend = friendManager.hasUserBaseInfoById(u.getUserId());
        }
        return isFriend;
    }
}
