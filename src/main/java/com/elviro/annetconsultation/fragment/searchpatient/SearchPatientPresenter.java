/*
 * Runs patient searches for one list type (in-hospital, discharged or outpatient) and keeps that
 * type's lists in PatientHistoryCache. attachView must be called before start or any search,
 * because every result path calls the view. In-hospital search hashes the hospital's data account
 * and token, queries DcmtkJni on a background thread and parses the returned XML on the UI thread.
 * Outpatient and discharged searches share searchPatients and differ only in the patient source
 * code. Results are sorted by latest start time first, stored as search history and shown;
 * selectPatient feeds a separate focus history that clearHistory displays.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.SearchContract.Presenter;
import com.elviro.annetconsultation.fragment.searchpatient.SearchContract.SearchView;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment.SearchType;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.PatientHistoryCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.Collections;
import java.util.List;

/**
 * 搜索模块--Presenter
 *
 */
public class SearchPatientPresenter implements Presenter {

    private SearchView view;

    /**
     * Set once in the constructor; it chooses which cache lists start, clearHistory and
     * selectPatient use, and which history searchPatients updates.
     */
    private SearchType listType;

    /**
     * Supplies the data account and token; when it is null, the three public search methods return
     * before any request is made.
     */
    private NewHospitalBean hospital;

    public SearchPatientPresenter(SearchType type, NewHospitalBean hospital) {
        this.listType = type;
        this.hospital = hospital;
    }

    @Override
    public void attachView(SearchView view) {
        this.view = view;
    }

    /**
     * 搜索住院患者
     *
     * @param name
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void search(String name) {
        // An empty name is ignored: no request is made and the view is not updated, so the current
        // list stays shown.
        if (CommonUtil.isEmpty(name)) {
            return;

        }

        if (null == hospital) {
            return;
        }
        String account = hospital.getUserDataAccount().getDataAccount();
        String token = hospital.getUserDataAccount().getDataToken();

        final DcmtkJni dcmtkJni = new DcmtkJni();
        // Credential for the native call: the MD5 of account and token, each followed by a
        // semicolon, so account a and token t hash the string "a;t;".
        String acc = CommonUtil.md5(account + ";" + token + ";");
        String timeStamp = System.currentTimeMillis() + "";
        // Query condition in NAME form; name abc becomes "NAME:abc".
        final String condition = "NAME:" + name;
        String userId = account;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String patientsXml;
                try {
                    // One-element out parameter that the native call fills with an error code;
                    // here it is only logged.
                    int[] bErrCode = new int[1];
                    long lStart = System.currentTimeMillis();
                    Logger.logInfo("getPatientList  start)");
                    // Runs on a background thread, like searchPatients.
                    patientsXml = dcmtkJni.SearchInPatient(24567, acc, timeStamp, userId, condition, bErrCode);
                    Logger.logInfo(bErrCode[0] + "");
                    Logger.logInfo("getPatientList time:" + (System.currentTimeMillis() - lStart));

                } catch (Exception e) {
                    // Any exception turns into an empty result, which onPostExecute treats as no
                    // patients.
                    patientsXml = "";
                }
                return patientsXml;
            }

            @Override
            protected void onPostExecute(String patientsXml) {
                // beans stays null for an empty reply. sortByStartTime accepts null, and that null
                // is still stored as in-hospital search history and sent to the view.
                List<PatientBean> beans = null;
                if (!CommonUtil.isEmpty(patientsXml)) {
                    beans = XmlUtil.parsePatients(patientsXml, 1);
                }
                sortByStartTime(beans);

                PatientHistoryCache.setSearchHistoryInHospital(beans);

                view.showPatients(beans);
            }
        }.execute();
    }

    /**
     * 查询门诊
     *
     * @param name
     * @param searchType
     */
    @Override
    public void searchOutpatient(String name, final String searchType, String targetTime) {
        if (CommonUtil.isEmpty(name)) {
            return;
        }

        if (null == hospital) {
            return;
        }

        searchPatients(name, "1", searchType, targetTime);
    }

    /**
     * Outpatient searches pass source "1" and discharged searches pass source "2". The method does
     * nothing when the view has no activity, because the field labels come from that activity's
     * string resources. It reads hospital without a null check and relies on its callers to have
     * checked it. Unlike search, it shows a loading dialog and dismisses it after the results are
     * shown.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchPatients(String name, final String patientSource, final String searchType,
                                String targetTime) {
        final BaseActivity_ activity = view.getBaseActivity();
        if (null != activity) {
            DialogUtil.showLoading(activity); //显示加载提示框
            // searchType is compared with six label strings; the matching field gets name and the
            // others get empty strings. For example, the admission_number label sends name only as
            // ipCode, and a searchType that matches no label sends all six fields empty.
            String patientName = activity.getString(R.string.name).equals(searchType) ? name : "";
            String ipCode = activity.getString(R.string.admission_number).equals(searchType) ? name : "";
            String treatCode = activity.getString(R.string.patient_number).equals(searchType) ? name : "";
            String regCode = activity.getString(R.string.serial_number).equals(searchType) ? name : "";
            String identityId = activity.getString(R.string.id_number).equals(searchType) ? name : "";
            String mobile = activity.getString(R.string.phone_number).equals(searchType) ? name : "";
            long lStart = System.currentTimeMillis();

            DcmtkJni dcmtkJni = new DcmtkJni();
            NewHospitalBean.UserDataAccountBean userDataAccount = hospital.getUserDataAccount();
            String acc = CommonUtil.md5(userDataAccount.getDataAccount() + ";" + userDataAccount.getDataToken() + ";");
            String timeStamp = System.currentTimeMillis() + "";
            // Identity comes from SessionCache here, whereas search uses the hospital's data
            // account as the user id.
            String role = SessionCache.getUserId();
            String token2 = SessionCache.getDataAccount();

            final int[] errorCode = new int[1];

            new AsyncTask() {
                @Override
                protected void onPostExecute(Object o) {
                    finishSearch((String) o);
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    // This cast works only because execute is given new Void[0]. A bare execute()
                    // on the raw type would pass an Object[] and the cast would throw
                    // ClassCastException.
                    return searchInBackground((Void[]) objects);
                }

                protected String searchInBackground(Void... voids) {
                    String result = dcmtkJni.DirectSearchPatientList(24567, acc, timeStamp, role, token2, patientSource, patientName, ipCode, treatCode, regCode, identityId, mobile, targetTime, errorCode);
                    // The log label is chosen from the source code: "1" logs as outpatient and any
                    // other value as discharged.
                    Logger.debug("搜索" + ("1".equals(patientSource) ? "门诊" : "出院") + "病人耗时: " + (System.currentTimeMillis() - lStart) + ",时间范围" + targetTime);
                    Logger.debug("错误码: " + errorCode[0]);
                    return result;
                }

                protected void finishSearch(String patientsXml) {
                    super.onPostExecute(patientsXml);
                    List<PatientBean> beans = null;

                    // The cache is updated only for a non-empty reply, and only for the
                    // LeaveHospital and Outpatient list types. An empty reply leaves the earlier
                    // history in place, while the view still receives null.
                    if (!CommonUtil.isEmpty(patientsXml)) {
                        beans = XmlUtil.parseRecordPatients(patientsXml);
                        sortByStartTime(beans);
                        if (listType.equals(SearchType.LeaveHospital)) {
                            PatientHistoryCache.setSearchHistoryLeaveHospital(beans);
                        } else if (listType.equals(SearchType.Outpatient)) {
                            PatientHistoryCache.setSearchHistoryOutpatient(beans);
                        }
                    }

                    view.showPatients(beans); //呈现数据
                    // The dialog is dismissed only after the view has the results.
                    DialogUtil.dismissLoading();
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * 查询出院病人
     *
     * @param name
     * @param searchType
     * @param startTime
     */
    @Override
    public void searchLeaveHospital(String name, String searchType, String startTime) {
        if (CommonUtil.isEmpty(name)) {
            return;
        }

        if (null == hospital) {
            return;
        }

        searchPatients(name, "2", searchType, startTime);
    }

    /**
     * 清空搜索历史
     */
    @Override
    public void clearHistory() {
        // Shows the focus list for this list type (patients added through selectPatient) in place
        // of the displayed search results.
        List<PatientBean> beans = null;
        switch (listType) {
            case InHospital:
                beans = PatientHistoryCache.getFocusHistoryInHospital();
                break;
            case LeaveHospital:
                beans = PatientHistoryCache.getFocusHistoryLeaveHospital();
                break;
            case Outpatient:
                beans = PatientHistoryCache.getFocusHistoryOutpatient();
            default:
        }
        view.showPatients(beans);
    }

    /**
     * 选中患者
     *
     * @param bean
     */
    @Override
    public void selectPatient(PatientBean bean) {
        // Adds the chosen patient to the focus list for this list type; clearHistory later
        // displays that list.
        switch (listType) {
            case InHospital:
                PatientHistoryCache.addFocusInHospital(bean);
                break;
            case LeaveHospital:
                PatientHistoryCache.addFocusLeaveHospital(bean);
                break;
            case Outpatient:
                PatientHistoryCache.addFocusOutpatient(bean);
            default:
        }
    }

    @Override
    public void start() {
        // Restores the last stored search results for this list type when the view starts.
        List<PatientBean> beans = null;
        switch (listType) {
            case InHospital:
                beans = PatientHistoryCache.getSearchHistoryInHospital();
                break;
            case LeaveHospital:
                beans = PatientHistoryCache.getSearchHistoryLeaveHospital();
                break;
            case Outpatient:
                beans = PatientHistoryCache.getSearchHistoryOutpatient();
            default:
        }

        view.showPatients(beans);
    }

    /**
     * 列表按照入院时间降序排序
     *
     * @param patients 患者列表
     */
    private void sortByStartTime(List<PatientBean> patients) {
        if (null != patients && patients.size() != 0) {
            // The comparator compares o2 with o1, so a later start time sorts first. The list is
            // sorted in place, and the same object is then cached and shown.
            Collections.sort(patients, (o1, o2) -> o2.getPatientStartTime().compareTo(o1.getPatientStartTime()));
        }
    }

}
