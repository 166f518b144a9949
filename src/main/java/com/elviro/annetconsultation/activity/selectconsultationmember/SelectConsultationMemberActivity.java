/*
 * Lets the user choose consultation members from one of three sources: own organisation or union
 * friends, a consultation center, or an MDT expert team. Each source screen is started for result
 * with request code 1002 and an empty selection map, and a reply with result code 1001 carries
 * back the chosen map and control flags. The map entries become ConsultationMember objects, and
 * that list plus the flags go back to this screen's caller with result code 201. The flags are
 * static fields, so every instance shares them and they keep their values across instances.
 */
package com.elviro.annetconsultation.activity.selectconsultationmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.activity.OrgFriendActivity;
import com.elviro.annetconsultation.activity.SelectGroupMemberActivity;
import com.elviro.annetconsultation.activity.consultationcenterlist.ConsultationCenterListActivity;
import com.elviro.annetconsultation.activity.mdtexpert.MDTExpertActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectConsultationMemberActivity extends MVPBaseActivity<ConsultationMemberView, Object> implements View.OnClickListener, ConsultationMemberView {

    /**
     * Result code a source screen must return for its selection to be processed.
     */
    private final int resultCodeOk = 1001;

    /**
     * Request code used for all three source screens, so the reply does not reveal which source
     * was opened.
     */
    private final int requestCodeSelect = 1002;
    private final int requestCodeAlt = 101;
    /**
     * Result code sent back to whoever started this screen once members are submitted.
     */
    private final int resultCodeSelected = 201;

    /**
     * Read from the intent and forwarded only to the center and MDT screens, not to the
     * organisation friend screen.
     */
    private Consultation consultation;

    private RelativeLayout selfOrgOrUnionLayout;
    private RelativeLayout consultationCenterLayout;
    private RelativeLayout mdtExpertLayout;


    /**
     * Set on each launch: true only for the organisation friend source, false for the other two;
     * it is never read from a reply and is returned under "IgnoreController".
     */
    private static boolean ignoreController = false;
    /**
     * These three flags are overwritten from every reply that passes the code checks, even one
     * without a selection map; the friend launch also clears preControl and afterControl
     * beforehand, while the other launches leave them as they were.
     */
    private static boolean preControl = false;
    private static boolean afterControl = false;
    private static boolean referralPreControl = false;
    /**
     * Recomputed for each submitted map: true when any entry came under the "isCenterSelect" key.
     */
    private static boolean centerSelect = false;

    /**
     * 单选
     */
    private static boolean singleSelect = false;

    /**
     * Defaults to true when the extra is absent, unlike singleSelect, which defaults to false;
     * both are passed unchanged to each source screen.
     */
    private static boolean needSelect = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_consultation_member);
        // Views are bound before the intent is read; the intent values are only needed once a
        // source is tapped.
        initView();
        readIntent();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent the static flags keep whatever a previous instance left in them, and
        // consultation stays null.
        if (null != intent) {
            consultation = (Consultation) intent.getSerializableExtra("consultation");
            singleSelect = intent.getBooleanExtra("isSingleSelect", false);
            needSelect = intent.getBooleanExtra("needSelect", true);
        }
    }

    private void initView() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.select_org));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backIcon.setOnClickListener(this);

        selfOrgOrUnionLayout = (RelativeLayout) findViewById(R.id.rl_self_org_or_union);
        consultationCenterLayout = (RelativeLayout) findViewById(R.id.rl_consultation_center);
        mdtExpertLayout = (RelativeLayout) findViewById(R.id.rl_mdt_expert_team);

        selfOrgOrUnionLayout.setOnClickListener(this);
        consultationCenterLayout.setOnClickListener(this);
        mdtExpertLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.rl_consultation_center:
                startConsultationCenter();
                break;
            case R.id.rl_mdt_expert_team:
                startMdtExpert();
                break;
            case R.id.rl_self_org_or_union:
                startOrgFriend();
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到MDT专家团
     */
    private void startMdtExpert() {
        // The selection map starts empty on each launch, so earlier picks are not carried over.
        LinkedHashMap<String, Object> selectMap = new LinkedHashMap<String, Object>();
        Intent intent = new Intent(this, MDTExpertActivity.class);
        intent.putExtra("isCreateGroup", true);
        intent.putExtra("isConsultation", true);
        intent.putExtra("isSingleSelect", singleSelect);
        intent.putExtra("needSelect", needSelect);
        intent.putExtra("selectMap", selectMap);
        intent.putExtra("consultation", consultation);
        // Cleared so a reply from this source is submitted with IgnoreController false.
        ignoreController = false;
        startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * 跳转到会诊中心
     */
    private void startConsultationCenter() {
        LinkedHashMap<String, Object> selectMap = new LinkedHashMap<String, Object>();
        Intent intent = new Intent(this, ConsultationCenterListActivity.class);
        intent.putExtra("isCreateGroup", true);
        intent.putExtra("isConsultation", true);
        intent.putExtra("isSingleSelect", singleSelect);
        intent.putExtra("needSelect", needSelect);
        intent.putExtra("selectMap", selectMap);
        intent.putExtra("consultation", consultation);
        ignoreController = false;

        startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * 跳转到本机构/联合会诊
     */
    private void startOrgFriend() {
        LinkedHashMap<String, Object> selectMap = new LinkedHashMap<String, Object>();

        Intent intent = new Intent(this, OrgFriendActivity.class);
        intent.putExtra("isCreateGroup", true);
        intent.putExtra("isConsultation", true);
        intent.putExtra("isSingleSelect", singleSelect);
        intent.putExtra("needSelect", needSelect);
        // Only this source gets isConsultationCenter, and it receives no consultation extra.
        intent.putExtra("isConsultationCenter", true);
        intent.putExtra("selectMap", selectMap);
        // Cleared before launch so values left by another source do not survive when no valid
        // reply comes back; ignoreController is set true for this source only.
        afterControl = false;
        preControl = false;
        ignoreController = true;

        startActivityForResult(intent, requestCodeSelect);
    }

    /**
     * 接收上一个activity传回的数据
     */
    @SuppressWarnings({"unchecked"})
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing reply intent is only logged, and this screen stays open.
        if (null == data) {
            Logger.logInfo(SelectConsultationMemberActivity.class, "onActivityResult ---- data == null");
        } else {

            if (resultCodeOk == resultCode && requestCodeSelect == requestCode) {
                HashMap<String, Object> selectMap = (HashMap<String, Object>) data.getSerializableExtra("selectMap");
                // The flags are taken from the reply before the map is checked, so they change
                // even when no members come back.
                afterControl = data.getBooleanExtra("isAfterControl", false);
                preControl = data.getBooleanExtra("isPreControl", false);
                referralPreControl = data.getBooleanExtra("referralPreControl", false);
                // Any non-null map is passed on, including an empty one, which submitSelection
                // then only logs.
                if ((null != selectMap) && (selectMap.size() >= 0)) {
                    submitSelection(selectMap);
                }
            }
        }
    }

    /**
     * 提交所选成员
     */
    private void submitSelection(HashMap<String, Object> selectMap) {
        // An empty selection is only logged, leaving this screen open with no result set.
        if ((null == selectMap) || (selectMap.size() < 1)) {
            Logger.logInfo(SelectGroupMemberActivity.class, "getConsultationMember ---- selectMap == null || selectMap.size() < 1");
        } else {
            ArrayList<ConsultationMember> consultationMembers = new ArrayList<ConsultationMember>();
            centerSelect = false;
            Iterator<Map.Entry<String, Object>> temp = selectMap.entrySet().iterator();
            while (temp.hasNext()) {
                Map.Entry<String, Object> item = temp.next();
                String key = item.getKey();
                Object value = item.getValue();
                // The key "isCenterSelect" marks a whole-center pick, and its value is cast to
                // ConsultationCenterBean, so it must be one; every other key is treated as a
                // person. For example {"isCenterSelect"→center, "u1"→friend} yields a placeholder
                // member plus one friend member, with centerSelect true.
                if ("isCenterSelect".equals(key)){
                    addCenterMember(consultationMembers,(ConsultationCenterBean)value);
                    centerSelect = true;
                }else {
                    addMember(value, consultationMembers);
                }
            }
            // Nothing is returned when the cached user balance is missing: the members are built
            // but dropped, the reason is logged and the screen stays open.
            if (null == CacheDaoManager.getInstance().getUserBalanceDao().getBalance()) {
                Logger.logInfo(SelectGroupMemberActivity.class, "getConsultationMember ---- managerAccount == null");
            } else {
                Intent consultationIntent = new Intent();
                consultationIntent.putExtra("consultationMembers", consultationMembers);
                consultationIntent.putExtra("isAfterControl", afterControl);
                consultationIntent.putExtra("isPreControl", preControl);
                // This extra name is capitalised differently from the other flags, so receivers
                // must read "IgnoreController".
                consultationIntent.putExtra("IgnoreController", ignoreController);
                consultationIntent.putExtra("referralPreControl", referralPreControl);
                consultationIntent.putExtra("isCenterSelect",centerSelect);
                setResult(resultCodeSelected, consultationIntent);
                finish();
            }
        }
    }

    /**
     * Builds a placeholder member for a center-assigned expert: the user id is the literal
     * "isCenterSelect" rather than a real id, the name is fixed display text, and only the
     * center's org code and name are copied.
     */
    private void addCenterMember(ArrayList<ConsultationMember> consultationMembers, ConsultationCenterBean value) {
        ConsultationMember consultationMember = new ConsultationMember();
        consultationMember.setUserId("isCenterSelect");
        consultationMember.setName("由会诊中心分配");
        consultationMember.setOrgCode(value.getOrgCode());
        consultationMember.setOrgName(value.getOrgName());
        consultationMembers.add(consultationMember);
    }

    /**
     * 将所选成员逐一添加进集合中
     */
    private void addMember(Object value, ArrayList<ConsultationMember> consultationMembers) {
        // Only friend and expert beans are converted; values of any other type, and nulls, are
        // skipped silently, as are beans whose converter returns null.
        ConsultationMember consultationMember = null;
        if (value instanceof OrgFriendBean) {
            consultationMember = createMemberFromOrgFriend((OrgFriendBean) value);
        } else if (value instanceof ConsultationCenterExpertBean) {
            consultationMember = createMemberFromExpert((ConsultationCenterExpertBean) value);
        }

        if (null != consultationMember) {
            consultationMembers.add(consultationMember);
        }
    }

    /**
     * 从会诊中心专家信息转化成会诊相关信息的实体
     */
    private ConsultationMember createMemberFromExpert(ConsultationCenterExpertBean consultationCenterExpertBean) {
        ConsultationMember consultationMember = null;
        // Returns null when the bean is null or its trimmed user id is empty. Every field read
        // here is trimmed, so each getter used must return non-null. The expert bean supplies no
        // department code, so departmentNo is empty, and opinion and opinion time start empty.
        if ((null != consultationCenterExpertBean) && !CommonUtil.isEmpty(consultationCenterExpertBean.getUserId().trim())) {
            consultationMember = new ConsultationMember();
            consultationMember.setUserId(consultationCenterExpertBean.getUserId().trim());
            consultationMember.setDepartmentName(consultationCenterExpertBean.getDepartmentName().trim());
            consultationMember.setOrgName(consultationCenterExpertBean.getOrgName().trim());
            consultationMember.setDepartmentNo("");
            consultationMember.setOrgCode(consultationCenterExpertBean.getOrgCode().trim());
            consultationMember.setRole(consultationCenterExpertBean.getRole().trim());
            consultationMember.setGender(consultationCenterExpertBean.getGender().trim());
            consultationMember.setName(consultationCenterExpertBean.getName().trim());
            consultationMember.setConsultationOpinion("");
            consultationMember.setOpinionTime("");
        }
        return consultationMember;
    }

    /**
     * 将同机构/联合好友信息转化成会诊相关信息的实体
     */
    private ConsultationMember createMemberFromOrgFriend(OrgFriendBean orgFriendInfo) {
        ConsultationMember consultationMember = null;
        // Follows the same rules as the expert conversion, except that the department code comes
        // from getDeptCode and the role from getOffice.
        if ((null != orgFriendInfo) && !CommonUtil.isEmpty(orgFriendInfo.getUserId().trim())) {
            consultationMember = new ConsultationMember();
            consultationMember.setUserId(orgFriendInfo.getUserId().trim());
            consultationMember.setDepartmentName(orgFriendInfo.getDeptName().trim());
            consultationMember.setOrgName(orgFriendInfo.getOrgName().trim());
            consultationMember.setDepartmentNo(orgFriendInfo.getDeptCode().trim());
            consultationMember.setOrgCode(orgFriendInfo.getOrgCode().trim());
            consultationMember.setRole(orgFriendInfo.getOffice().trim());
            consultationMember.setGender(orgFriendInfo.getGender().trim());
            consultationMember.setName(orgFriendInfo.getName().trim());
            consultationMember.setConsultationOpinion("");
            consultationMember.setOpinionTime("");
        }
        return consultationMember;
    }
}
