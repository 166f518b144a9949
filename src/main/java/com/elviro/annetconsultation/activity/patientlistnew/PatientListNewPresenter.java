/*
 * Fetches hospitals, departments and patients through three independent asynchronous calls and
 * forwards each outcome to the attached view. Each method checks for a view before starting a
 * request, and checks again inside the callback because the view may detach while the request is
 * running. A result that is a List is cast unchecked to the expected bean list, and any other type
 * becomes an error on the view. Nothing is stored between calls, so every request takes what it
 * needs as arguments.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.Logger;

import java.util.List;

public class PatientListNewPresenter extends BasePresenter<PatientListNewContract.PatientListNewView> {
    /**
     * Loads the data accounts for the session's user id. With no view attached, no request is
     * made.
     */
    public void loadHospitals() {
        if (view != null) {
            HospitalRepository.getInstance().loadAllDataAccounts(SessionCache.getUserId(), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (view != null) {
                        // Only the outer type is checked, so list elements that are not
                        // NewHospitalBean would fail only when the view reads them.
                        if (data instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<NewHospitalBean> hospitals = (List<NewHospitalBean>) data;
                            view.showHospitals(hospitals);
                        } else {
                            view.showError("数据错误");
                        }
                    }
                }

                @Override
                public void onMessage(String info) {
                    // The server message is only logged, and the view always gets the same generic
                    // text.
                    Logger.logInfo("获取医院列表 errInfo：" + info);
                    if (view != null) {
                        view.showError("数据错误");
                    }
                }
            });
        }
    }

    /**
     * The item is captured by both callbacks and handed back with success and with error, so the
     * view can tie departments to their hospital.
     */
    public void loadDepartments(NewHospitalBean item) {
        if (view != null) {
            CdrApi cdrApi = new CdrApi();
            cdrApi.getDeptInfo(item, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (view != null) {
                        if (data instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<PatientDepartmentBean> departmentBeanList = (List<PatientDepartmentBean>) data;
                            view.showDepartments(departmentBeanList, item);
                        } else {
                            view.showDepartmentError("加载科室列表返回类型错误", item);
                        }
                    }
                }

                @Override
                public void onMessage(String errInfo) {
                    if (view != null) {
                        view.showDepartmentError(errInfo, item);
                    }
                }
            });
        }
    }

    /**
     * hospitalBean must be non-null, because its org code is read before the request starts.
     * Unlike the hospital load, error text is passed to the view unchanged.
     */
    public void loadPatients(NewHospitalBean hospitalBean, String deptCode) {
        if (view != null) {
            CdrApi cdrApi = new CdrApi();
            cdrApi.getPatientList(hospitalBean.getOrgCode(), deptCode, hospitalBean, new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    if (view != null) {
                        if (data instanceof List) {
                            @SuppressWarnings("unchecked")
                            List<PatientBean> list = (List<PatientBean>) data;
                            view.showPatients(list);
                        } else {
                            view.showPatientsError("数据错误");
                        }
                    }
                }

                @Override
                public void onMessage(String info) {
                    if (view != null) {
                        view.showPatientsError(info);
                    }
                }
            });
        }
    }
}
