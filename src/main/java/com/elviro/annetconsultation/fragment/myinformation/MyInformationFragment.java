/*
 * Shows the signed-in user's profile page: name, phone or WeChat marker, avatar and certification
 * hint, plus two four-column grids of shortcut cards. onCreateView inflates and binds the layout
 * once, then refreshView fills it from the cached user record and two network calls. onResume runs
 * refreshUserInfo to re-read the local cache. Personage card clicks map by index onto
 * targetActivities, with indexes 2 and 4 handled specially. Help card clicks map by index onto
 * helpItems, which the user-guide request fills.
 */
package com.elviro.annetconsultation.fragment.myinformation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.AccountSecurityActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.activity.SettingSystemActivity;
import com.elviro.annetconsultation.activity.about.AboutActivity;
import com.elviro.annetconsultation.activity.accountdetail.AccountDetailActivity;
import com.elviro.annetconsultation.activity.cameramode.CameraModeActivity;
import com.elviro.annetconsultation.activity.controlhospital.ControlHospitalActivity;
import com.elviro.annetconsultation.activity.searchicd10.SearchICD10Presenter;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.CardButtonAdapter;
import com.elviro.annetconsultation.bean.CardButtonBean;
import com.elviro.annetconsultation.bean.HelpItemBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.UserBalanceDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.database.UserCertificationDao;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人相关
 */

public class MyInformationFragment extends Fragment implements View.OnClickListener {

    /**
     * Five shortcut cards in a four-column grid, so the layout shows one full row and a second row
     * holding the fifth card.
     */
    private RecyclerView personageRecycler;
    private RecyclerView helpRecycler;
    private LinearLayout myInfoLayout;

    private CardButtonAdapter personageAdapter;
    private CardButtonAdapter helpAdapter;

    View rootView;
    View topView;
    /**
     * Parallel to the personage cards by index; a null entry marks a card whose click is handled
     * inline rather than by starting an activity.
     */
    private List<Class<?>> targetActivities = new ArrayList<>();
    /**
     * Parallel to the help cards by index once the guide response arrives; stays empty until then,
     * so help clicks are ignored.
     */
    private List<HelpItemBean> helpItems = new ArrayList<>();

    // 用户基本信息类
    private UserBaseInfoBean userInfo;
    /**
     * Taken from the cache manager in initData; refreshUserInfo re-queries it by the session user
     * id on every resume.
     */
    private UserBaseInfoDao userInfoDao;

    private UserBalanceDao balanceDao;

    // 用户认证信息
    private UserCertificationBean certification;
    /**
     * Supplies the certification state that refreshUserInfo turns into the visibility of
     * authenticationText.
     */
    private UserCertificationDao certificationDao;

    private ImageView faceImage;
    private TextView nameText;
    private ImageView settingButton;
    private ImageView phoneIcon;
    private TextView phoneText;
    private TextView authenticationText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across view recreation, so binding, status-bar adjustment and
        // the cache lookup run only on the first call, while refreshView runs every time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_information, container, false);
            bindViews(rootView);
            StatusBarUtil.adjustTopView(getActivity(), topView);
            initData();
        }

        refreshView();
        return rootView;
    }

    /**
     * Fills the header from userInfo, which initData set on first creation. It then starts two
     * asynchronous loads, certification accounts and the user guide, whose callbacks update the UI
     * later.
     */
    private void refreshView() {
        // 设置用户信息
        updateNameAndPhone();

        // Falls back to the male chat avatar drawable as placeholder when the URL is empty or
        // still loading.
        UiHelper.loadImageWithPlaceholder(userInfo.getHeadIconUrl(), faceImage, R.drawable.annet_chat_male);
        observeAuthentication();
        //请求网络数据
        VolleyClient.getInstance()
                .post("http://203.0.113.10:9876/v1/guide/userGuide", response -> {
                    DialogUtil.dismiss();
                    // The TypeToken keeps the generic List element type so Gson can build
                    // HelpItemBean objects instead of raw maps.
                    ResponseMessage<List<HelpItemBean>> responseMessage = JsonBeanParser.parse(response,
                            new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
                            }.getType());

                    // Both checks must pass: the code must equal "OK" and the message must equal
                    // "success"; any other combination shows the error toast and leaves helpItems
                    // as it was.
                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        List<HelpItemBean> list = responseMessage.getData();
                        // Cleared before refilling so repeated refreshes do not append duplicates;
                        // an empty or null data list leaves it empty, which disables every help
                        // card click.
                        helpItems.clear();
                        if (list != null && list.size() > 0) {
                            helpItems.addAll(list);
                            // A placeholder titled "Dicom" is inserted at index 2 so it lines up
                            // with the third help card. Example: with five server items, the list
                            // becomes item0, item1, Dicom, item2, item3, item4. The click handler
                            // recognises this title and loads the DICOM guide instead of opening a
                            // URL.
                            helpItems.add(2, new HelpItemBean("Dicom", "Dicom"));
                        }
                    } else {
                        ToastUtil.show("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }

                }, error -> {
                    Logger.handleVolleyError(SearchICD10Presenter.class, error);
                });

    }

    /**
     * Called only from the help card whose item title is "Dicom". It fetches the guide list and
     * opens the first entry's URL in the X5 web view. Nothing opens when the list is empty or its
     * first element is null.
     */
    private void loadDicomGuide() {
        VolleyClient.getInstance()
                .post("http://203.0.113.10:9876/v1/guide/dicomGuide", response -> {
                    DialogUtil.dismiss();
                    ResponseMessage<List<HelpItemBean>> responseMessage = JsonBeanParser.parse(response,
                            new TypeToken<ResponseMessage<List<HelpItemBean>>>() {
                            }.getType());

                    if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                        List<HelpItemBean> list = responseMessage.getData();
                        if (list != null && list.size() > 0) {
                            HelpItemBean bean = list.get(0);
                            if (bean != null) {
                                X5WebViewActivity.start(getContext(), bean.getUrl(), bean.getTitle());
                            }
                        }
                    } else {
                        ToastUtil.show("\u6570\u636e\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    }

                }, error -> {
                    Logger.handleVolleyError(SearchICD10Presenter.class, error);
                });
    }

    /**
     * 显示用户名和手机号（无手机号时显示微信标识）
     */
    private void updateNameAndPhone() {
        // Name text prefers the real name, then the phone number, then an empty string.
        if (!CommonUtil.isEmpty(userInfo.getName())) {
            UiHelper.setTextViewValue(nameText, userInfo.getName());
        } else {
            if (!CommonUtil.isEmpty(userInfo.getPhone())) {
                UiHelper.setTextViewValue(nameText, userInfo.getPhone());
            } else {
                UiHelper.setTextViewValue(nameText, "");
            }
        }

        // The subtitle shows the phone when present, otherwise the WeChat label if an openId
        // exists. The icon is hidden only when both are empty.
        if (!CommonUtil.isEmpty(userInfo.getPhone())) {
            UiHelper.setTextViewValue(phoneText, userInfo.getPhone());
            phoneIcon.setVisibility(View.VISIBLE);
            phoneIcon.setImageResource(R.drawable.ic_mine_phone_12);
        } else if (!CommonUtil.isEmpty(userInfo.getOpenId())) {
            UiHelper.setTextViewValue(phoneText, getString(R.string.my_info_WeChat));
            phoneIcon.setVisibility(View.VISIBLE);
            phoneIcon.setImageResource(R.drawable.annet_wechat_pay_white);
        } else if (CommonUtil.isEmpty(userInfo.getPhone())
                && CommonUtil.isEmpty(userInfo.getOpenId())) {
            phoneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before refreshView, because refreshView and the click handlers read userInfo and
     * the DAO fields without creating them. The three DAOs come from the shared cache manager
     * singleton.
     */
    private void initData() {
        CacheDaoManager cacheDaoManager = CacheDaoManager.getInstance();
        balanceDao = cacheDaoManager.getUserBalanceDao();
        userInfoDao = cacheDaoManager.getServiceDao();
        certificationDao = cacheDaoManager.getSettingsDao();
        String userId = SessionCache.getUserId();

        userInfo = new UserBaseInfoBean();
        certification = new UserCertificationBean();
        // Replaces the freshly constructed bean with the cached record for the session user id.
        userInfo = userInfoDao.queryUserBaseInfo(userId);
    }


    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {


        // 获取用户数据
        String userId = SessionCache.getUserId();
        if (!CommonUtil.isEmpty(userId)) {
            userInfo = userInfoDao.queryUserBaseInfo(userId);
            UiHelper.loadImageWithPlaceholder(userInfo.getHeadIconUrl(), faceImage, R.drawable.annet_chat_male);
            // 获取用户认证信息数据对象，根据状态显示认证提示
            certification = certificationDao.queryUserCertification(userId);

            // Cached certification state: "1" shows the hint, "0" and "2" hide it, and an empty or
            // any other value leaves the current visibility untouched. observeAuthentication also
            // sets this view, so whichever finishes last decides what is shown.
            String certState = certification.getState();
            if (!CommonUtil.isEmpty(certState)) {
                if ("0".equals(certState)) {
                    authenticationText.setVisibility(View.INVISIBLE);
                } else if ("1".equals(certState)) {
                    authenticationText.setVisibility(View.VISIBLE);
                } else if ("2".equals(certState)) {
                    authenticationText.setVisibility(View.INVISIBLE);
                }
            }

            // 存在基础数据立即设置
            if (userInfo != null) {
                updateNameAndPhone();
            }

        }

    }

    /**
     * Shows the certification hint when the repository returns at least one account for the
     * session user. A null or empty list, or a message callback, hides it.
     */
    private void observeAuthentication(){
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object data) {
                // Raw cast: the callback hands back an untyped Object, and only its size matters
                // here.
                List list = (List) data;
                if (list != null && list.size() >= 1) {
                    authenticationText.setVisibility(View.VISIBLE);
                } else {
                    authenticationText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onMessage(String msg) {
                authenticationText.setVisibility(View.INVISIBLE);

            }
        };

        HospitalRepository.getInstance().
                loadAllDataAccounts(SessionCache.getUserId(), callback);
    }

    /**
     * Finds every header view and registers this fragment as click listener for the settings icon
     * and the info row. Each adapter is created only when still null, and each click listener
     * turns a card position into an action.
     */
    private void bindViews(View rootView) {
        topView = rootView.findViewById(R.id.top_view);
        settingButton = (ImageView) rootView.findViewById(R.id.my_info_setting);
        settingButton.setOnClickListener(this);

        faceImage = (ImageView) rootView.findViewById(R.id.my_info_face);
        nameText = (TextView) rootView.findViewById(R.id.my_info_name);
        phoneIcon = (ImageView) rootView.findViewById(R.id.my_info_phone_img);
        phoneText = (TextView) rootView.findViewById(R.id.my_info_phone);
        authenticationText = (TextView) rootView.findViewById(R.id.my_info_name_authentication);

        personageRecycler = (RecyclerView) rootView.findViewById(R.id.my_info_personage_rv);
        helpRecycler = (RecyclerView) rootView.findViewById(R.id.my_info_help_rv);

        if (personageAdapter == null) {
            personageAdapter = new CardButtonAdapter(createPersonageButtons());
            personageRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            personageRecycler.setAdapter(personageAdapter);
            personageAdapter.setListener(position -> {
                // Positions are checked against targetActivities, which holds five entries, so
                // clicks on indexes 0 to 4 are handled.
                if (position < targetActivities.size()) {
                    reportCardClick(position, "personageCardAdapter");
                    // Index 2 opens a chat screen directly, with session type 0 and the fixed
                    // session id "200061", instead of using targetActivities.
                    if (position == 2) {
                        // 在线客服，特殊处理，直接进入聊天页
                        Intent intent = new Intent(getContext(),
                                ChatActivity.class);
                        intent.putExtra("sessionType", 0);
                        intent.putExtra("sessionId", "200061");
                        getContext().startActivity(intent);
                    } else {
                        // Index 4 starts the camera screen in my-album mode for the focused
                        // patient of the selected hospital, after stamping the hospital's org code
                        // on the patient. A toast asks the user to follow a patient first when
                        // either the hospital or its focused patient is missing.
                        if (position == 4) {
                            Intent intent = new Intent(getActivity(), CameraModeActivity.class);
                            NewHospitalBean bean = DaoManager.getInstance().getHospitalDao().getSelected();
                            if (bean != null) {
                                PatientBean patient = bean.getFocusPatient();
                                if (patient != null) {
                                    patient.setHospital(bean.getOrgCode());
                                    intent.putExtra("patientBean", patient);
                                    intent.putExtra("myImageMode", true);//标志 - 我的相册模式启动拍照页
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show(CommonUtil.getStringRes(R.string.first_follow_one_patient));
                                }
                            } else {
                                ToastUtil.show(CommonUtil.getStringRes(R.string.first_follow_one_patient));
                            }
                        }
                        // Index 4's entry in targetActivities is null, so after the camera branch
                        // no second activity starts; indexes 0, 1 and 3 start their mapped
                        // activity here.
                        if (targetActivities.get(position) != null)
                            startActivity(new Intent(getContext(),
                                    targetActivities.get(position)));
                    }
                }
            });
        }

        if (helpAdapter == null) {
            helpAdapter = new CardButtonAdapter(createHelpButtons());
            helpRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
            helpRecycler.setAdapter(helpAdapter);
            helpAdapter.setListener(position -> {
                // 帮助条目由网络加载，未加载完成时忽略点击
                final HelpItemBean bean = position < helpItems.size() ? helpItems.get(position) : null;
                if (bean != null) {
                    reportCardClick(position, "helpCardAdapter");
                    if ("Dicom".equals(bean.getTitle())) {
                        loadDicomGuide();
                    } else {
                        X5WebViewActivity.start(getContext(), bean.getUrl(), bean.getTitle());

                    }
                }
            });
        }

        myInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_info);
        myInfoLayout.setOnClickListener(this);
    }

    /**
     * Records one operation code per card click. The personage grid uses 47 to 51 for positions 0
     * to 4, and any other adapter name uses 52 to 56. Example: position 3 on the help grid records
     * 55. Positions above 4 record nothing.
     */
    private void reportCardClick(int position, String adapterName) {
        switch (position) {
            case 0:
                UserBehaviorRecorder.recordOperation("personageCardAdapter".equals(adapterName) ?
                        47 : 52);
                break;
            case 1:
                UserBehaviorRecorder.recordOperation("personageCardAdapter".equals(adapterName) ?
                        48 : 53);
                break;
            case 2:
                UserBehaviorRecorder.recordOperation("personageCardAdapter".equals(adapterName) ?
                        49 : 54);
                break;
            case 3:
                UserBehaviorRecorder.recordOperation("personageCardAdapter".equals(adapterName) ?
                        50 : 55);
                break;
            case 4:
                UserBehaviorRecorder.recordOperation("personageCardAdapter".equals(adapterName) ?
                        51 : 56);
                break;
        }
    }

    /**
     * Five help cards whose order must match helpItems after the Dicom insertion; the third card
     * is the DICOM one.
     */
    private List<CardButtonBean> createHelpButtons() {
        List<CardButtonBean> mDatas = new ArrayList<>();
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_link_24, getString(R.string.my_info_how_bind),
                getString(R.string.my_info_bound_hospital_subhead)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_emr_24, getString(R.string.my_info_Check_records)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_gesture_24, getString(R.string.my_info_dicom),
                getString(R.string.my_info_dicom_subhead)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_drivers_24, getString(R.string.my_info_remote_group)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_referral_24, getString(R.string.my_info_referral)));
        return mDatas;
    }

    /**
     * Builds the card list and fills targetActivities in the same order, so card index equals
     * activity index. Each call appends five more entries, and bindViews calls it only when
     * personageAdapter is null.
     */
    private List<CardButtonBean> createPersonageButtons() {
        List<CardButtonBean> mDatas = new ArrayList<>();
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_hosp_24, getString(R.string.my_info_bound_hospital),
                getString(R.string.my_info_bound_hospital_subhead)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_safe_24, getString(R.string.my_info_account_security)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_service_24, getString(R.string.online_customer)));
        mDatas.add(new CardButtonBean(R.drawable.ic_mine_about_24, getString(R.string.about_annet)));
        mDatas.add(new CardButtonBean(R.drawable.btn_homepage_pics, getString(R.string.my_info_my_picture),getString(R.string.my_info_my_picture_subhead)));

        targetActivities.add(ControlHospitalActivity.class);
        targetActivities.add(AccountSecurityActivity.class);
        targetActivities.add(null);  // 在线客户
        targetActivities.add(AboutActivity.class);
        targetActivities.add(null); //我的相册

        return mDatas;
    }

    /**
     * Refreshes from the local cache on every resume, including the first one after onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        Intent jumpIntent;
        // The settings icon records operation 58 and opens system settings; the info row records
        // 57 and opens account details.
        switch (v.getId()) {
            case R.id.my_info_setting:
                UserBehaviorRecorder.recordOperation(58);
                jumpIntent = new Intent(getContext(),
                        SettingSystemActivity.class);
                startActivity(jumpIntent);
                break;
            case R.id.ll_my_info:
                UserBehaviorRecorder.recordOperation(57);
                jumpIntent = new Intent(getContext(),
                        AccountDetailActivity.class);
                startActivity(jumpIntent);
                break;
        }
    }
}
