package com.elviro.annetconsultation.activity.patientconsultationlist;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.adapter.ConsultationListAdapter2;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.engine.ConsultationManager;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for {@link PatientConsultationListActivity}. Handle business logic.
 */
public class PatientConsultationListPresenter extends BasePresenter<PatientConsultationListContract.ConsultationListView> {
    private PatientConsultationListActivity activity;
    private PatientBean patient;
    private NewHospitalBean hospital;
    private MedicalRecordBean medicalRecord;
    /**
     * Each list keeps its own page counter. Both start at 1 and hold the last page requested.
     */
    private int consultationPage = 1;
    private int transConsultationPage = 1;
    private boolean hasMedicalRecord = false;

    /**
     * Must run before any other method, since the dialogs and activity launches below use the
     * stored activity. It reads the launch extras and requests the first consultation page.
     */
    public void init(PatientConsultationListActivity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        hospital = (NewHospitalBean) intent.getSerializableExtra("hospital");
        patient = (PatientBean) intent.getSerializableExtra("patient");
        medicalRecord = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
        // Fixed once here. When true, both lists are queried by medical record id, otherwise by
        // patient serial number plus hospital org code.
        hasMedicalRecord = medicalRecord != null;
        // Passes refresh false, so the view receives the first page as a fresh list rather than an
        // extra page.
        loadConsultations(1, false);
    }

    /**
     * 加载一页会诊列表
     *
     * @param page PageNumber
     * @param refresh true when loading a further page
     */
    void loadConsultations(int page, final boolean refresh) {
        // Storing the page lets loadMoreConsultations continue from here. A call with page 1
        // restarts paging.
        consultationPage = page;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Logger.logInfo(result.toString());
                List<Consultation> consultationList = (List<Consultation>) result;
                // Unread counts are written into the items before they reach the view, so the list
                // can show them on first display.
                updateUnreadCounts(consultationList);
                if (view != null) {
                    view.showConsultations(consultationList, refresh);
                }
            }

            @Override
            public void onMessage(String errInfo) {
                if (view != null) {
                    view.onConsultationLoadFailed(errInfo);
                }
            }
        };
        if (hasMedicalRecord) {
            if (null == medicalRecord) {
                Logger.logInfo("getConsultationList ---- medicalRecordBean == null");
                return;
            }
            String medicalId = medicalRecord.getMedicalId();
            // Pages hold 15 items, so page 3 asks for items 31 to 45.
            ConsultationManager.getInstance().loadMedicalConsultations(medicalId, consultationPage, 15, callback);
        } else {
            // A missing hospital or patient only logs and returns. Neither view callback fires, so
            // the view hears no success or failure.
            if (hospital == null) {
                Logger.logInfo("医院数据不能为空！");
                return;
            }
            if (patient == null) {
                Logger.logInfo("病人数据不能为空！");
                return;
            }
            String patientSno = patient.getPatientSno();
            String orgCode = hospital.getOrgCode();
            ConsultationManager.getInstance().loadPatientConsultations(patientSno, orgCode, consultationPage, 15, callback);
        }
    }

    /**
     * 加载一页转诊列表
     *
     * @param page PageNumber
     * @param refresh true when loading a further page
     */
    void loadTransConsultations(int page, final boolean refresh) {
        // Same paging rules as loadConsultations, but for the referral list and its own counter.
        transConsultationPage = page;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object result) {
                Logger.logInfo(result.toString());
                List<Consultation> consultationList = (List<Consultation>) result;
                updateUnreadCounts(consultationList);
                if (view != null) {
                    view.showTransConsultations(consultationList, refresh);
                }
            }

            @Override
            public void onMessage(String errInfo) {
                if (view != null) {
                    view.onTransLoadFailed(errInfo);
                }
            }
        };
        if (hasMedicalRecord) {
            if (null == medicalRecord) {
                Logger.logInfo("getConsultationList ---- medicalRecordBean == null");
                return;
            }
            String medicalId = medicalRecord.getMedicalId();
            ReferralManager.getInstance().getMedicalReferrals(medicalId, transConsultationPage, 15, callback);
        } else {
            if (hospital == null) {
                Logger.logInfo("getTransConsultationList ---- hospital == null");
                return;
            }
            if (patient == null) {
                Logger.logInfo("getTransConsultationList ---- patientBean == null");
                return;
            }
            String patientSno = patient.getPatientSno();
            String orgCode = hospital.getOrgCode();
            // Referral pages also hold 15 items.
            ReferralManager.getInstance().getPatientReferrals(patientSno, orgCode, transConsultationPage, 15, callback);
        }
    }

    void loadMoreConsultations() {
        // The next page number is the current one plus 1. It is loaded with refresh true, so the
        // view treats it as a further page.
        consultationPage++;
        loadConsultations(consultationPage, true);
    }

    void loadMoreTransConsultations() {
        transConsultationPage++;
        loadTransConsultations(transConsultationPage, true);
    }

    void updateAdapter(List<Consultation> list, ConsultationListAdapter2 adapter) {
        updateUnreadCounts(list);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets each item's new-message count from the local message store and toggles one tab badge. A
     * null or empty list only logs, leaving the badges as they were.
     */
    void updateUnreadCounts(List<Consultation> list) {
        if (list == null || list.size() < 1) {
            Logger.logInfo("list == null || list.size() < 1");
            return;
        }
        MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
        int count = 0;
        for (Consultation consultation : list) {
            String sessionId = consultation.getSessionId();
            // Items with an empty session id are skipped. Their count is left as is and adds
            // nothing to the badge total.
            if (!CommonUtil.isEmpty(sessionId)) {
                int num = messageDao.getNewCount(sessionId);
                count += num;
                consultation.setConsultationNewNums(num);
            }
        }
        // The first item alone decides which badge is updated. The list is taken to be all
        // referrals or all consultations. The badge shows whenever the summed count is above 0.
        Consultation consultation = list.get(0);
        if (consultation != null && view != null) {
            if (consultation.isReferralMode()) {
                view.setTransUnreadVisible(count > 0);
            } else {
                view.setConsultationUnreadVisible(count > 0);
            }
        }
    }

    /**
     * 打开会诊
     *
     * @param consultation 会诊
     */
    void openConsultation(Consultation consultation) {
        // Referrals are opened by transConsultationId and consultations by consultationId. Each
        // path fetches the full record before opening the chat.
        if (consultation == null) {
            Logger.logInfo("consultation == null");
            return;
        }
        if (consultation.isReferralMode()) {
            openTransConsultation(consultation.getTransConsultationId());
        } else {
            openConsultationById(consultation.getConsultationId());
        }
    }

    /**
     * 打开转诊
     *
     * @param transConsultationId 转诊Id
     */
    private void openTransConsultation(String transConsultationId) {
        // The loading dialog is dismissed in both the success and failure callbacks. A failure is
        // only logged, and nothing opens.
        DialogUtil.showLoadingDialog(activity, "正在准备转诊信息，请稍后...");
        ReferralManager.getInstance().getReferralInfo(transConsultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoadingDialog();
                Consultation consultation = (Consultation) result;
                // When getEffective() is true, the invalid prompt is shown and the chat is not
                // opened.
                if (consultation.getEffective()) {
                    showInvalidDialog(consultation);
                    return;
                }
                if (!hasViewPermission(consultation)) {
                    showNoPermissionDialog(false);
                    return;
                }
                // Type 1 is set only on the referral path. Both paths open the chat with
                // sessionType 2 and the record's session id.
                consultation.setCONSULTATION_TYPE(1);
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("sessionType", 2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                bundle.putString("sessionId", consultation.getSessionId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoadingDialog();
                Logger.logInfo("getTansConsultationById ---- failCallBack" + errInfo);
            }
        });
    }

    private void showInvalidDialog(Consultation consultation) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_ok),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle("提示");
        builder.setContent(consultation.getInvalidPrompt());
        builder.createMessageDialog().show();
    }

    /**
     * 打开会诊单
     *
     * @param consultationId ID
     */
    private void openConsultationById(String consultationId) {
        // Unlike the referral path, a null result here is caught and only logged.
        DialogUtil.showLoadingDialog(activity, "正在准备会诊信息，请稍后...");
        ConsultationManager.getInstance().getConsultationInfo(consultationId, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoadingDialog();
                Consultation consultation = (Consultation) result;
                if (consultation == null) {
                    Logger.logInfo("getConsultationById ---- consultation == null");
                    return;
                }
                if (consultation.getEffective()) {
                    showInvalidDialog(consultation);
                    return;
                }
                if (!hasViewPermission(consultation)) {
                    showNoPermissionDialog(true);
                    return;
                }
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("sessionType", 2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                bundle.putString("sessionId", consultation.getSessionId());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoadingDialog();
                Logger.logInfo("errInfo ---- " + errInfo);
            }
        });
    }

    /**
     * isEnd picks the message text. It is true when opening a consultation and false when opening
     * a referral.
     */
    private void showNoPermissionDialog(Boolean isEnd) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setLayoutId(R.layout.view_base_dialog);
        builder.setConfirmButton(CommonUtil.getStringRes(R.string.annet_yes),
                (dialog, which) -> dialog.dismiss());
        builder.setTitle(CommonUtil.getStringRes(R.string.no_power_to_looking_this));
        if (isEnd) {
            builder.setContent(CommonUtil.getStringRes(R.string.no_power_only_end));
        } else {
            builder.setContent(CommonUtil.getStringRes(R.string.no_power_only_end1));
        }
        builder.createMessageDialog().show();
    }

    /**
     * 判断当前用户是否有查看会诊/转诊权限，满足以下条件之一即可
     * 使用当前登录用户与会诊发起者一致
     * 使用当前登录用户为会诊成员之一
     * 或已完成的会诊
     *
     * @param consultation 会诊数据
     * @return boolean
     */
    private boolean hasViewPermission(Consultation consultation) {
        // Access is granted to the initiator or to any listed member. Anyone else gets access only
        // when the state is "60" and the state text is "已完成", and both must match. A null
        // consultation is always denied.
        boolean permission = true;
        if (consultation == null) {
            permission = false;
        } else if (!consultation.getUserId().equals(SessionCache.getUserId())) {
            List<ConsultationMember> memberList = consultation.getMembers();
            boolean inMember = false;
            for (ConsultationMember member : memberList) {
                if (SessionCache.getUserId().equals(member.getUserId())) {
                    inMember = true;
                    break;
                }
            }
            if (!inMember) {
                //已完成的不检测权限
                permission = "60".equals(consultation.getState()) && "已完成".equals(consultation.getStateText());
            }
        }
        return permission;
    }

    /**
     * 准备发起转诊
     *
     * @param consultation 会诊数据
     */
    void prepareReferral(Consultation consultation) {
        // The full consultation is fetched by id before a referral starts. A null result closes
        // the dialog and stops without a message.
        DialogUtil.showLoadingDialog(activity, "正在加载转诊信息，请稍等。。。");
        ConsultationManager.getInstance().getConsultationInfo(consultation.getConsultationId(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                DialogUtil.dismissLoadingDialog();
                Consultation target = (Consultation) result;
                if (target == null) {
                    return;
                }
                startReferral(target);
            }

            @Override
            public void onMessage(String errInfo) {
                DialogUtil.dismissLoadingDialog();
                Logger.logInfo("readyToReferral ---- " + errInfo);
            }
        });
    }

    private void startReferral(Consultation consultation) {
        if (consultation == null) {
            Logger.logInfo("consultation2TransConsultation ---- consultation == null");
            return;
        }
        // Only the user who started the consultation may turn it into a referral. Anyone else gets
        // a toast and nothing is created.
        if (!SessionCache.getUserId().equals(consultation.getUserId())) {
            ToastUtil.show("不是你发起的会诊，不允许发起转诊");
            return;
        }
        NewHospitalBean hospitalBean = new NewHospitalBean();
        String patientSno = consultation.getPatientSno();
        String patientDepartment = consultation.getPatientDepartment();
        String getPatientName = consultation.getPatientName();
        String getPatientGender = consultation.getPatientGender();
        String getPatientAge = consultation.getPatientAge();
        String getPatientBedNo = consultation.getPatientBedNo();
        String getPatientNo = consultation.getPatientNo();
        // The patient passed to ApplyReferralActivity is rebuilt from the consultation's own
        // fields, not taken from the patient this presenter was opened with.
        PatientBean patientBean = new PatientBean();
        patientBean.setPatientSno(patientSno);
        patientBean.setDeptName(patientDepartment);
        patientBean.setPatientName(getPatientName);
        patientBean.setGender(getPatientGender);
        patientBean.setAge(getPatientAge);
        patientBean.setBedNo(getPatientBedNo);
        patientBean.setPatientNo(getPatientNo);
        hospitalBean.setOrgCode(consultation.getOrgCode());
        hospitalBean.getOrganizationConfig().setOrgCode(consultation.getCdsVersion() + "");
        // The steps run in order. The org's data account is loaded first, then the referral is
        // created, then ApplyReferralActivity starts. A failure at either step is only logged, and
        // no screen opens.
        HospitalRepository.getInstance().loadDataAccount(consultation.getOrgCode(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                NewHospitalBean hospitalInfo = (NewHospitalBean) result;
                ReferralManager.getInstance().createReferral(consultation, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        String transConsultationId = (String) result;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        consultation.setCONSULTATION_TYPE(1);
                        consultation.setTransConsultationId(transConsultationId);
                        // The token comes from the data account loaded for the consultation's org.
                        // The new referral id and type 1 are set on the same object before it is
                        // passed on.
                        consultation.setToken(hospitalInfo.getUserDataAccount().getDataToken());

                        bundle.putString("transConsultationId", transConsultationId);
                        bundle.putSerializable("consultation", consultation);
                        bundle.putSerializable("hospital", hospitalInfo);
                        bundle.putSerializable("patient", patientBean);
                        intent.putExtras(bundle);
                        intent.setClass(activity, ApplyReferralActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onMessage(String errInfo) {
                        Logger.logInfo("failCallBack ---- " + errInfo);
                    }
                });
            }

            @Override
            public void onMessage(String errInfo) {
                Logger.logInfo("failCallBack ---- " + errInfo);
            }
        });
    }

    void register() {
        EventBus.getDefault().register(activity);
    }

    void unregister() {
        EventBus.getDefault().unregister(activity);
    }
}
