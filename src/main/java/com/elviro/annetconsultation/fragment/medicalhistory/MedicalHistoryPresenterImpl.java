/*
 * Loads a patient's medical history sections and tells an attached view which sections have data.
 * loadData opens a long connection for the selected hospital; on success, startLoading posts the
 * section loaders in a fixed order to a fresh background HandlerThread, so they run one after
 * another. Each loader reads the patient or hospital from the view, makes a CdsRequester call
 * whose result comes back directly, and checks the data RecordLoader then holds for that section.
 * It then passes a boolean to the view. The has* flags and the timestamps are shared fields
 * written from that thread. Callers attach before loadData and call destroy to stop the thread.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import android.os.Handler;
import android.os.HandlerThread;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicalHistoryPresenterImpl implements MedicalHistoryContract.MedicalHistoryPresenter {
    /**
     * Bound to the current loader thread's looper; replaced on each startLoading and quit by
     * destroy.
     */
    private Handler handler;
    @Override
    public void destroy() {
        if (handler != null) {
            // Drops the queued loaders and quits the looper at once, without letting pending tasks
            // run; the view reference is left as it is.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quit();
        }
    }

    /**
     * Volatile because attach and detach write it on the caller's thread while the loader thread
     * reads it. Each method copies it to a local first, so a detach between the null check and the
     * call cannot lead to a null dereference.
     */
    volatile MedicalHistoryContract.MedicalHistoryView view;
    private boolean hasEmr = false;
    private boolean hasOrders = false;
    private boolean hasLabs = false;
    private boolean hasImaging = false;
    private boolean hasCdsData = false;
    private boolean hasFirstCourse = false;
    /**
     * Shared by all loaders; loadEmrRecords and loadLabResults never set startTime, so their
     * logged durations count from the last stamp set by an earlier task.
     */
    private long startTime = 0, endTime = 0;
    private RecordLoader cacheManager;

    @Override
    public void attach(MedicalHistoryContract.MedicalHistoryView view) {
        this.view = view;
        // Loaders read each section's data from this singleton after their request returns.
        cacheManager = RecordLoader.getInstance();
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void loadData() {
        // Reset so that a request code other than 0 or 57, which leaves a flag untouched, still
        // reports the section as empty.
        hasEmr = false;
        hasOrders = false;
        hasLabs = false;
        hasImaging = false;
        hasCdsData = false;
        CdrApi.startLongConn(DaoManager.getInstance().getHospitalDao().getSelected(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                // Only a String result counts as success; any other type is logged and nothing is
                // loaded.
                if (result instanceof String) {
                    Logger.logInfo((String) result);
                    startLoading();
                } else {
                    Logger.logInfo("切换长连接，然后加载CDS数据，返回数据类型错误");
                }
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(message);
                // A long-connection failure is only shown to the user; no section loaders are
                // started.
                ToastUtil.show(message);
            }
        });
    }

    private void startLoading() {
        MedicalHistoryContract.MedicalHistoryView attached = view;
        PatientBean patient = attached != null ? attached.getPatient() : null;
        // Checked here as well as in each loader, so no thread is started without a patient.
        if (patient == null) {
            Logger.logInfo("加载失败，患者为null");
            return;
        }
        if (handler != null) {
            // quitSafely still runs every task already due on the old thread, so an earlier run
            // may finish alongside the new one, and both write the same fields.
            handler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("TabHoloMedicalThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        // All seven tasks share one looper, so they run strictly in this order, and finishLoading
        // runs only after every other task has returned.
        handler.post(this::loadBasicInfo);
        handler.post(this::loadEmrRecords);
        handler.post(this::loadOrders);
        handler.post(this::loadLabResults);
        handler.post(this::loadImaging);
        handler.post(this::loadFirstCourse);
        handler.post(this::finishLoading);

    }

    /**
     * Requests patient info with type 1 when treatType is "1" and type 2 otherwise, the same rule
     * as getPatientType. CDS data counts as present when cacheManager.getPatientInfo(0) is
     * non-null.
     */
    public void loadBasicInfo() {
        MedicalHistoryContract.MedicalHistoryView attached = view;
        PatientBean patient = attached != null ? attached.getPatient() : null;
        if (patient == null) {
            Logger.logInfo("加载失败，患者为null");
            return;
        }
        CDSRequestResult req;
        CdsRequester requester = CdsRequester.getInstance();
        String treatType = patient.getTreatType();
        req = requester.getPatientInfo(CommonUtil.isEmpty(treatType) || !treatType.equals("1") ? 2 : 1, "", 0);
        // The stamp is taken after the request returns, so the logged time covers only the result
        // check and the cache read.
        startTime = System.currentTimeMillis();
        if (req.getCode() == 0) {

            hasCdsData = cacheManager.getPatientInfo(0) != null;
        } else if (req.getCode() == 57) {
            hasCdsData = false;
        }
        endTime = System.currentTimeMillis();
        Logger.logInfo("加载病人信息耗时：" + (endTime - startTime));
        MedicalHistoryContract.MedicalHistoryView current = view;
        // The view is called on the loader thread, so it must move any UI work to the main thread
        // itself.
        if (current != null) {
            current.setCdsReady(hasCdsData);
        }

    }

    /**
     * Reports labs as present when the cache holds any entries. For CDS version 2.1 or above it
     * uses the time-grouped lab list, otherwise the flat lab data; for example, version 2.0 calls
     * getLisData and checks getLisData(0).
     */
    public void loadLabResults() {
        MedicalHistoryContract.MedicalHistoryView attached = view;
        PatientBean patient = attached != null ? attached.getPatient() : null;
        NewHospitalBean hospital = attached != null ? attached.getHospital() : null;
        if (patient == null || hospital == null) {
            hasLabs = false;
            Logger.logInfo("加载失败，患者为null或医院为null");
            return;
        }
        CDSRequestResult req;
        CdsRequester requester = CdsRequester.getInstance();
        int patientType = getPatientType(patient);
        if (hospital.getOrganizationConfig().getCdsVersion() >= 2.1) {
            req = requester.getLabList(0, patientType);
        } else {
            req = requester.getLisData(patientType, "", 0);
        }
        if (req.getCode() == 0) {
            if (hospital.getOrganizationConfig().getCdsVersion() >= 2.1) {
                LinkedHashMap<String, List<LisTimeBean>> lisTimeData = RecordLoader.getInstance().getLisTimeData(0);
                hasLabs = lisTimeData != null && lisTimeData.size() > 0;
            } else {
                List<LisDataBean> lisData = RecordLoader.getInstance().getLisData(0);
                hasLabs = lisData != null && lisData.size() > 0;
            }
        } else if (req.getCode() == 57) {
            hasLabs = false;
        }
        endTime = System.currentTimeMillis();
        Logger.logInfo("加载检验耗时：" + (endTime - startTime));
        MedicalHistoryContract.MedicalHistoryView current = view;
        if (current != null) {
            current.setLabReady(hasLabs);
        }
    }

    /**
     * Patient type 2 reads entrusts and type 1 reads prescriptions; getPatientType returns only
     * these two values, so one branch always applies after a code-0 reply.
     */
    public void loadOrders() {
        MedicalHistoryContract.MedicalHistoryView attached = view;
        PatientBean patient = attached != null ? attached.getPatient() : null;
        if (patient == null) {
            Logger.logInfo("加载失败，患者为null");
            return;
        }
        startTime = System.currentTimeMillis();
        int patientType = getPatientType(patient);
        CDSRequestResult req = CdsRequester.getInstance().getDoctorAdvice(patientType, "", 0);
        if (req.getCode() == 0) {
            if (patientType == 2) {
                List<Entrust> entrusts = cacheManager.getEntrusts(0, "-1");
                hasOrders = entrusts != null && entrusts.size() > 0;
            } else if (patientType == 1) {
                List<Prescription> prescriptions = cacheManager.getPrescriptions(0);
                hasOrders = prescriptions != null && prescriptions.size() > 0;
            }
        } else if (req.getCode() == 57) {
            hasOrders = false;
        }
        // Written to file whenever the flag is false, including after a successful request with an
        // empty list, together with the reply's code, message and data.
        if (!hasOrders) {
            Logger.writeToFile(("加载失败医嘱/处方失败:" + "\n" +
                    "错误码是：" + req.getCode() + "\n" +
                    "错误信息(Message):" + req.getMessage() + "\n" +
                    "Data:" + req.getData()));
        }
        endTime = System.currentTimeMillis();
        Logger.logInfo("加载医嘱耗时：" + (endTime - startTime));
        MedicalHistoryContract.MedicalHistoryView current = view;
        if (current != null) {
            current.setOrderReady(hasOrders);
        }
    }

    public void loadImaging() {
        MedicalHistoryContract.MedicalHistoryView attached = view;
        PatientBean patient = attached != null ? attached.getPatient() : null;
        // Unlike the other loaders, a missing patient returns here without logging.
        if (patient == null) {
            return;
        }
        startTime = System.currentTimeMillis();
        int patientType = getPatientType(patient);
        CDSRequestResult req = CdsRequester.getInstance().getPacsReport(patientType, "", 0);
        if (req.getCode() == 0) {
            Map pacsByModality = cacheManager.getPacsDetailsByModality(0);
            if (pacsByModality != null) {
                Logger.logInfo("影像数据大小：" + pacsByModality.size());
            }

            // True only when the cached map has at least one entry.
            hasImaging = pacsByModality != null && pacsByModality.size() > 0;
        } else if (req.getCode() == 57) {
            hasImaging = false;
        }
        endTime = System.currentTimeMillis();

        Logger.logInfo("加载医学影像耗时：" + (endTime - startTime));
        MedicalHistoryContract.MedicalHistoryView current = view;
        if (current != null) {
            current.setImagingReady(hasImaging);
        }
    }

    /**
     * Chooses the EMR request by CDS version: 2.0 or above uses getEmrList and record type "2" for
     * the first course, and exactly 1.0 uses getAllEmr and the initial diagnosis. Any other
     * version below 2.0 sends no request, and per stays the newly built result.
     */
    public void loadEmrRecords() {

        MedicalHistoryContract.MedicalHistoryView attached = view;
        NewHospitalBean hosBean = attached != null ? attached.getHospital() : null;
        if (hosBean == null) {
            hasEmr = false;
            Logger.logInfo("加载失败，NewHospitalBean为null");
            return;
        }
        CdsRequester requester = CdsRequester.getInstance();
        CDSRequestResult per = new CDSRequestResult();
        if (hosBean.getOrganizationConfig().getCdsVersion() >= 2.0) {
            per = requester.getEmrList("", 0);
            String data = CdsRequester.getInstance().getSpecifyMedicalRecord("2").getData();
            if (CommonUtil.isEmpty(data)) {
                data = "空";
            }

            // The first-course text goes to the hospital's focus patient, with a fixed placeholder
            // when it is empty, not to the view's patient that loadFirstCourse updates.
            hosBean.getFocusPatient().setFirstCourse(data);
        } else if (hosBean.getOrganizationConfig().getCdsVersion() == 1.0) {
            per = requester.getAllEmr(1, "", 0);
            String content = RecordLoader.getInstance().getInitialDiagnosis().getContent();
            if (CommonUtil.isEmpty(content)) {
                content = "空";
            }

            hosBean.getFocusPatient().setFirstCourse(content);
        }
        // For this one org code, the flag comes from CdrApi.hasPatientPdfList, and the request
        // result is ignored.
        if (hosBean != null && "455942045W".equals(hosBean.getOrgCode())) {
            hasEmr = CdrApi.hasPatientPdfList(0, 1001);
        } else {
            if (per.getCode() == 0) {
                if (hosBean.getOrganizationConfig().getCdsVersion() >= 2.0) {
                    List<EmrListBean> emrList = cacheManager.getEmrList(0, "-1");
                    hasEmr = emrList != null && emrList.size() > 0;
                } else if (hosBean.getOrganizationConfig().getCdsVersion() == 1.0) {
                    List<EmrBean> emrs = cacheManager.getEmrs(0, "-1");
                    hasEmr = emrs != null && emrs.size() > 0;
                }
            } else if (per.getCode() == 57) {
                hasEmr = false;
            }
        }
        endTime = System.currentTimeMillis();
        Logger.logInfo("加载电子病历耗时：" + (endTime - startTime));
        MedicalHistoryContract.MedicalHistoryView current = view;
        if (current != null) {
            current.setEmrReady(hasEmr);
        }
    }

    /**
     * Fetches record type "1" for the patient under SessionCache's org code through a callback;
     * finishLoading, posted next, does not wait for that callback.
     */
    public void loadFirstCourse() {

        MedicalHistoryContract.MedicalHistoryView attached = view;
        final PatientBean patient = attached != null ? attached.getPatient() : null;
        if (patient == null) {
            Logger.logInfo("加载失败，患者为null");
            return;
        }
        CdrApi.getSpecifyMedicalRecord(SessionCache.getOrgCode()
                , patient.getPatientSno()
                , "1"
                , new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        String firstCourse = (String) result;
                        // Stored on the view's patient bean; the view is notified only on success.
                        patient.setFirstCourse(firstCourse);
                        MedicalHistoryContract.MedicalHistoryView current = view;
                        if (current != null) {
                            current.onFirstCourseLoaded();
                        }
                    }

                    @Override
                    public void onMessage(String message) {
                        // On failure, the first course is set to an empty string and the view is
                        // not told.
                        patient.setFirstCourse("");
                        Logger.logInfo(message);
                    }
                });
    }

    // 加载完成后处理，如通知界面更新
    public void finishLoading() {
        // Caches base info for the patient number held by FocusPatientCache, then asks the view to
        // refresh its documents.
        CdsRequester.cachePatientBaseInfo(FocusPatientCache.getFocusPatientSno(), 0);
        MedicalHistoryContract.MedicalHistoryView current = view;
        if (current != null) {
            current.refreshDocuments();
        }
    }

    /**
     * A treatType of "1" gives 1; a null, empty or any other value, or a null patient, gives 2.
     */
    private int getPatientType(PatientBean patient) {
        int patientType = 2;
        if (patient != null) {
            String treatType = patient.getTreatType();
            patientType = CommonUtil.isEmpty(treatType) || !treatType.equals("1") ? 2 : 1;
        }
        return patientType;
    }
}
