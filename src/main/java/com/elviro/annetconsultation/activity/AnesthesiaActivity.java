/*
 * Lets the user pick a department of the selected hospital and lists that department's
 * anesthesia-care patients. onCreate sets up the header and two list views that share one empty
 * view, then loadHospital reads the selected hospital from the DAO and starts loadDepartments.
 * Each load runs a native DcmtkJni query on an AsyncTask behind a progress dialog and parses the
 * XML reply. A successful department load settles currentDepartment and calls selectDepartment,
 * which records the choice in the hospital's focus info and calls loadPatients. The hospital,
 * departments, patients and currentDepartment fields are shared by these steps and by the click,
 * item and touch handlers.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.AnesthesiaPatientAdapter;
import com.elviro.annetconsultation.adapter.PatientDepartmentAdapter;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 麻醉界面.
 * -  科室选择功能
 * -  患者选择功能
 */
public class AnesthesiaActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    // 科室列表适配器
    private PatientDepartmentAdapter departmentAdapter;
    // 麻醉病人列表适配器
    private AnesthesiaPatientAdapter patientAdapter;

    /**
     * Backing lists that this activity passes by reference to the adapters. They are cleared and
     * refilled in place before notifyDataSetChanged, so reassigning them would detach them from
     * the adapters.
     */
    private List<AnesthesiaPatientBean> patients = new ArrayList<>();
    private List<PatientDepartmentBean> departments = new ArrayList<>();
    private ListView patientListView;

    /**
     * Set by loadHospital or onActivityResult. Every load, the detail screen and the login dialog
     * read it, and the header option refuses to act while it is null.
     */
    private NewHospitalBean hospital;
    private ListView departmentListView;
    /**
     * Department whose patients are listed. It is chosen automatically after a department load, or
     * by tapping a row in the department list.
     */
    private PatientDepartmentBean currentDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anesthesia);
        // initView must run first, because the callbacks started by loadHospital notify the
        // adapters it creates.
        initView();
        loadHospital();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // Called before the header fields below are used.
        this.initViews();
        titleLayout.setVisibility(View.GONE);
        titleOptionBar.setVisibility(View.VISIBLE);
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        optionTitle.setText(CommonUtil.getStringRes(R.string.click_select_hospital));
        optionIcon.setImageResource(R.drawable.annet_nav_up_grey_small);
        rightText.setText(CommonUtil.getStringRes(R.string.select_hospitals));
        rightText.setVisibility(View.GONE);
        rightText.setTextColor(getResources().getColor(R.color.common_font_blue));
        backIcon.setOnClickListener(this);
        titleOptionBar.setOnClickListener(this);
        patientListView = (ListView) findViewById(R.id.lv_anesthesia_list);
        departmentListView = (ListView) findViewById(R.id.lv_department_list);
        LinearLayout patientEmpty = (LinearLayout) findViewById(R.id.ll_anesthesia_no_context);
        // Both lists point to the same empty view, so each list's empty state toggles that one
        // layout.
        patientListView.setEmptyView(patientEmpty);
        departmentListView.setEmptyView(patientEmpty);
        departmentListView.setOnItemClickListener(this);
        patientListView.setOnItemClickListener(this);
        if (departmentAdapter == null) {
            departmentAdapter = new PatientDepartmentAdapter(this, departments, R.layout.item_department_selected_list);
        }
        departmentListView.setAdapter(departmentAdapter);
        departmentAdapter.notifyDataSetChanged();
        if (patientAdapter == null) {
            patientAdapter = new AnesthesiaPatientAdapter(this, patients, R.layout.item_anesthesia_patient);
        }
        patientListView.setAdapter(patientAdapter);
        patientAdapter.notifyDataSetChanged();
        // Lets a finger-up below the department list hide that list; see onTouch.
        patientListView.setOnTouchListener(this);
    }

    /**
     * 加载医院信息.
     */
    private void loadHospital() {
        // Uses the hospital saved as selected in the local database. With none saved, only a toast
        // appears and no department or patient query is made.
        hospital = DaoManager.getInstance().getHospitalDao().getSelected();
        if (hospital == null) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.first_select_hospitals));
        } else {
            loadDepartments();
        }
    }

    /**
     * 开启病人详情.
     *
     * @param patients 病人
     */
    private void openPatientDetail(AnesthesiaPatientBean patients) {
        Intent intent = new Intent();
        intent.setClass(this, AnesthesiaDetailActivity.class);
        intent.putExtra("asPatientBean", patients);
        intent.putExtra("selectedHospital", hospital);
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadPatients(final String departCode) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objs) {
                return fetchPatientList(objs);
            }

            @Override
            protected void onPostExecute(Object o) {
                handlePatientResult((CDSRequestResult) o);
            }

            @Override
            protected void onPreExecute() {
                DialogUtil.showProgressDialog(AnesthesiaActivity.this, CommonUtil.getStringRes(R.string.on_loading_data));
            }

            protected CDSRequestResult fetchPatientList(Object... params) {
                CDSRequestResult cdsRequestResult = new CDSRequestResult();
                String departCode = (String) (params[0]);
                // Each request carries a millisecond timestamp and a flag that is the MD5 of
                // "account;token;"; queryDepartments signs the same way.
                String timeStamp = "" + System.currentTimeMillis();
                String token = SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";";
                String flag = CommonUtil.md5(token);
                // One-element array used as an out-parameter: the native call writes its status
                // into index 0 and returns the XML.
                int[] resultCodes = new int[1];
                String resultXml = new DcmtkJni().GetAnesthesiaCarePatientList(24567, flag, timeStamp,
                        hospital.getOrgCode(), SessionCache.getDataAccount(), departCode, resultCodes);
                cdsRequestResult.setCode(resultCodes[0]);
                cdsRequestResult.setData(resultXml);
                return cdsRequestResult;
            }

            protected void handlePatientResult(CDSRequestResult result) {
                DialogUtil.dismissProgressDialog();
                if (result == null) {
                    Logger.logInfo(AnesthesiaActivity.class, "CDSRequestResult result == null,return");
                    return;
                }
                // 0 为成功
                if (result.getCode() == 0) {
                    // An empty reply clears the list, so the previous department's patients do not
                    // stay on screen.
                    if (CommonUtil.isEmpty(result.getData())) {
                        Logger.logInfo(AnesthesiaActivity.class, "getAnesthesiaCarePatientList---- resultXml == null");
                        patients.clear();
                        patientAdapter.notifyDataSetChanged();
                    } else {
                        List<AnesthesiaPatientBean> asPatientList = XmlUtil.parseAnesthesiaList(result.getData());
                        patients.clear();
                        // A null or empty parse result still leaves the list cleared, so the empty
                        // view shows.
                        if (asPatientList != null && asPatientList.size() >= 1) {
                            patients.addAll(asPatientList);
                        }
                        patientAdapter.notifyDataSetChanged();
                    }
                } else if (result.getCode() == 57) {
                    Logger.logInfo(result.toString());
                    DialogUtil.showLoginDialog(AnesthesiaActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress), result.getMessage(), hospital, false);
                }
            }
        }.execute(departCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null) {
            // Handles only the reply to request 100, launched from the right-hand header text, and
            // only when the result code is 200.
            if (100 == requestCode && 200 == resultCode) {
                NewHospitalBean tempHospital = (NewHospitalBean) intent.getSerializableExtra("selectedHospital");
                if (tempHospital != null) {
                    hospital = tempHospital;
                    for (int i = 0; i < 10; i++) {
                        PatientDepartmentBean patientDepartmentBean = new PatientDepartmentBean("Code" + i, i, "Name" + i, "0", "1");
                        departments.add(patientDepartmentBean);
                    }
                    departmentListView.setVisibility(View.VISIBLE);
                    departmentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadDepartments() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objs) {
                return fetchDepartmentList(objs);
            }

            @Override
            protected void onPostExecute(Object o) {
                handleDepartmentResult((CDSRequestResult) o);
            }

            @Override
            protected void onPreExecute() {
                DialogUtil.showProgressDialog(AnesthesiaActivity.this, CommonUtil.getStringRes(R.string.on_loading_dept_data));
            }

            protected CDSRequestResult fetchDepartmentList(Object... params) {
                NewHospitalBean hospital = (NewHospitalBean) params[0];
                return queryDepartments(hospital);
            }

            protected void handleDepartmentResult(CDSRequestResult cdsRequestResult) {
                DialogUtil.dismissProgressDialog();
                if (cdsRequestResult == null) {
                    Logger.logInfo(AnesthesiaActivity.class, "CDSRequestResult result == null,return");
                    return;
                }
                // 0 为成功
                if (cdsRequestResult.getCode() == 0) {
                    if (departmentAdapter != null) {
                        // An empty department list leaves the shown list and its visibility
                        // untouched.
                        if (cdsRequestResult.getDepartmentList().size() > 0) {
                            departments.clear();
                            departments.addAll(cdsRequestResult.getDepartmentList());
                            for (int i = 0; i < departments.size(); i++) {
                                departments.get(i).setIsOpeartion("1");
                            }
                            // When the focus department code is -1, a default is chosen: the
                            // second department if there are at least two, otherwise the first.
                            // For example, with three departments, index 1 becomes current and is
                            // flagged as current. For any other code, currentDepartment keeps its
                            // earlier value, which may be null.
                            String depCode = hospital.getFocusInfo().getDepartmentCode();
                            if ("-1".equals(depCode) && departments.size() > 0) {
                                if (departments.size() > 1) {
                                    currentDepartment = departments.get(1);
                                } else {
                                    currentDepartment = departments.get(0);
                                }
                                currentDepartment.setIsCurrentDepartment("1");
                            }
                            departmentListView.setVisibility(View.VISIBLE);
                            departmentAdapter.notifyDataSetChanged();
                        }
                    }
                    // A non-null current department, new or from an earlier selection, starts the
                    // patient load. On a first load whose focus code is not -1, currentDepartment
                    // is still null and no patients are loaded.
                    if (currentDepartment != null) {
                        selectDepartment(currentDepartment);
                    }

                } else if (cdsRequestResult.getCode() == 57) {
                    Logger.logInfo(cdsRequestResult.toString());
                    DialogUtil.showLoginDialog(AnesthesiaActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress), cdsRequestResult.getMessage(), hospital, false);
                }
            }
        }.execute(hospital);
    }

    /**
     * Writes the department's code and name into the hospital's focus info and resets its patient
     * count to empty. A later department load therefore keeps currentDepartment instead of
     * choosing the default, unless that stored code is -1. Patients load, and the header title
     * changes, only when the name is non-empty.
     */
    private void selectDepartment(PatientDepartmentBean department) {
        if (department != null) {
            currentDepartment = department;
            hospital.getFocusInfo().setDepartmentCode(department.getDepCode());
            String departmentName1 = department.getDepartmentName();
            hospital.getFocusInfo().setDepartmentName(departmentName1);
            hospital.getFocusInfo().setDepartPatientCount("");
            if (!CommonUtil.isEmpty(departmentName1)) {
                UiHelper.setTextViewValue(optionTitle, departmentName1);
                loadPatients(department.getDepCode());
            }
        } else {
            ToastUtil.show(CommonUtil.getStringRes(R.string.data_error));
        }
    }

    /**
     * Runs on the task's worker thread. The native call depends on the CDS version: 2.0 or higher
     * uses the A variant, which also sends the user id, and exactly 1.0 uses the other call. Any
     * other version calls neither, so resultXml stays empty and the code is 0 from the fresh
     * array. The org code comes from the field, and the version and focus info come from the
     * parameter; both are the same object when called from loadDepartments.
     */
    public CDSRequestResult queryDepartments(NewHospitalBean hospital) {
        CDSRequestResult cdsRequestResult = new CDSRequestResult();
        List<PatientDepartmentBean> patientDepartments = new ArrayList<>();
        if (hospital != null) {
            DcmtkJni dcmtkJni = new DcmtkJni();
            String resultXml = "";
            String timeStamp = "" + System.currentTimeMillis();
            String token = SessionCache.getDataAccount() + ";" + SessionCache.getDataToken() + ";";
            String flag = CommonUtil.md5(token);
            int[] resultCodes = new int[1];
            if (hospital.getOrganizationConfig().getCdsVersion() >= 2.0d) {
                resultXml = dcmtkJni.GetAnesthesiaCareDeptA(24567, flag, timeStamp, this.hospital.getOrgCode(),
                        SessionCache.getUserId(), SessionCache.getDataAccount(), resultCodes);
            } else if (hospital.getOrganizationConfig().getCdsVersion() == 1.0d) {
                resultXml = dcmtkJni.GetAnesthesiaCareDept(24567, flag, timeStamp, this.hospital.getOrgCode(),
                        SessionCache.getDataAccount(), resultCodes);
            }
            cdsRequestResult.setCode(resultCodes[0]);
            Logger.logInfo(AnesthesiaActivity.class, resultXml);
            // Parsing receives the focus department code; afterwards each non-empty department
            // name is trimmed.
            patientDepartments = XmlUtil.parseDepartments(resultXml, hospital.getFocusInfo().getDepartmentCode());
            for (PatientDepartmentBean department : patientDepartments) {
                String depName = department.getDepartmentName();
                if (!CommonUtil.isEmpty(depName)) {
                    department.setDepartmentName(depName.trim());
                }
            }
        } else {
            // With a null hospital, the result holds an empty list and its default code.
            Logger.logInfo(AnesthesiaActivity.class, "医院信息不能为空");
        }
        cdsRequestResult.setDepartmentList(patientDepartments);
        return cdsRequestResult;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_basehead_back:// 返回
                this.finish();
                break;
            case R.id.ll_basehead_title_option:// 按钮
                if (hospital == null) {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.first_select_hospitals));
                    return;
                }
                // Toggles the department list. A visible list is hidden and the arrow points down.
                // A hidden list is reloaded from the server rather than just shown, and becomes
                // visible only if the load succeeds with departments.
                if (departmentListView.getVisibility() == View.VISIBLE) {
                    optionIcon.setImageResource(R.drawable.annet_nav_down_grey_small);
                    departmentListView.setVisibility(View.GONE);
                    Logger.logInfo(AnesthesiaActivity.class, "隐藏科室列表");
                } else {
                    Logger.logInfo(AnesthesiaActivity.class, "显示科室列表");
                    loadDepartments();
                    optionIcon.setImageResource(R.drawable.annet_nav_up_grey_small);
                }
                break;
            case R.id.tv_basehead_right_text:// 选择医院
                intent = new Intent();
                intent.setClass(this, SelectHospitalActivity.class);
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both lists, told apart by the parent view; position indexes directly
        // into the matching backing list.
        if (parent.equals(patientListView)) {
            AnesthesiaPatientBean patient = patients.get(position);
            if (patient != null) {
                openPatientDetail(patient);
            }
        } else if (parent.equals(departmentListView)) {
            PatientDepartmentBean department = departments.get(position);
            if (department != null) {
                selectDepartment(department);
            }
            // Tapping a department always closes the list and points the arrow down, even when the
            // item was null.
            departmentListView.setVisibility(View.GONE);
            optionIcon.setImageResource(R.drawable.annet_nav_down_grey_small);
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int departmentListViewBottom = departmentListView.getBottom();
        int patientListViewY = (int) event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (departmentListViewBottom < patientListViewY) {
                departmentListView.setVisibility(View.GONE);
            }
        }
        return false;
    }
}
