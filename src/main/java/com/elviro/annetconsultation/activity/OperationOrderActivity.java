/*
 * Lists operation orders for the selected hospital and lets the user pick a department from a
 * drop-down popup. initData reads the selected hospital from HospitalDao and loads its orders.
 * Each onResume with a selected hospital waits one second, opens a long connection, empties the
 * department list and shows the popup, and showing the popup starts the department request. A
 * successful department reply flags the departments, may pick a default, writes the choice into
 * the hospital bean and reloads the orders. Two AsyncTask fields hold the running requests so they
 * can be cancelled.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.OperationOrderAdapter;
import com.elviro.annetconsultation.adapter.SelectableDepartmentAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.HospitalDao;
import com.elviro.annetconsultation.engine.CdsOperationManager;
import com.elviro.annetconsultation.session.CdrApi;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class OperationOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private CdsOperationManager cdsManager = CdsOperationManager.getInstance();
    /**
     * Kept so that a second department request is not started while one runs, and so that
     * onDestroy can cancel it.
     */
    private AsyncTask<Object, Object, CDSRequestResult> departmentTask;
    /**
     * Kept so that a new order request cancels the running one, and so that onDestroy can cancel
     * whatever is left.
     */
    private AsyncTask<Object, Object, CDSRequestResult> orderTask;
    private TextView titleText2;
    private PopupWindow departmentPopup;
    private View popupView;
    private ListView popupListView;
    /**
     * Set by the default pick in a department reply or by a list tap. onHospitalSelected resets it
     * to null so that a fresh reply can choose again.
     */
    private PatientDepartmentBean selectedDepartment = null;
    /**
     * The requests read this bean and selectDepartment changes it, so later requests receive the
     * bean with the chosen department code written in.
     */
    private NewHospitalBean selectedHospital;
    private HospitalDao hospitalManager;
    private SelectableDepartmentAdapter departmentAdapter;
    private List<PatientDepartmentBean> departmentList = new ArrayList<PatientDepartmentBean>();
    private ListView orderListView;
    private OperationOrderAdapter orderAdapter;
    /**
     * Created in initView and afterwards only cleared and refilled, so the adapter keeps the same
     * list.
     */
    private List<PatientOperationOrderBean> orderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation_order_list);
        // initView must come first because it creates orderList and orderAdapter, which the order
        // reply started by initData fills.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. On first launch the orders therefore load from
        // initData and load again once a successful department reply arrives. The delayed call is
        // posted to the main thread.
        if (selectedHospital != null)
            new Handler().postDelayed(() -> onHospitalSelected(selectedHospital), 1000);

    }

    @Override
    protected void onDestroy() {
        if (departmentTask != null && departmentTask.getStatus() != AsyncTask.Status.FINISHED) {
            // A cancelled AsyncTask skips onPostExecute, so the reply handler that would dismiss
            // the progress dialog never runs. The dialog is dismissed here instead.
            departmentTask.cancel(true);
            DialogUtil.dismissProgressDialog();
        }
        if (orderTask != null && orderTask.getStatus() != AsyncTask.Status.FINISHED) {
            orderTask.cancel(true);
            DialogUtil.dismissProgressDialog();
        }
        super.onDestroy();
    }

    private void initData() {
        //获取selectedHospital
        hospitalManager = DaoManager.getInstance().getHospitalDao();
        // With no selected hospital only a toast appears, and onResume then does nothing because
        // selectedHospital stays null.
        selectedHospital = hospitalManager.getSelected();

        if (selectedHospital == null) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.first_select_hospitals));
        } else {
            loadOperationOrders(selectedHospital);
        }

    }

    private void initView() {
        initViews();

        titleLayout.setVisibility(View.GONE);
        titleOptionBar.setVisibility(View.VISIBLE);
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);

        titleText2 = (TextView) findViewById(R.id.tv_basehead_option_title);
        UiHelper.setTextViewValue(titleText2, CommonUtil.getStringRes(R.string.click_select_hospital));
        titleOptionBar.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        orderListView = (ListView) findViewById(R.id.lv_operation_order_list);
        orderList = new ArrayList<PatientOperationOrderBean>();

        orderAdapter = new OperationOrderAdapter(this, orderList, R.layout.item_operation_order);
        LinearLayout emptyView = (LinearLayout) findViewById(R.id.ll_no_context);
        // When there are no orders, the ListView shows the no-content layout instead of rows.
        orderListView.setEmptyView(emptyView);
        orderListView.setAdapter(orderAdapter);

    }

    private void onHospitalSelected(NewHospitalBean hospital) {
        if (hospital == null) {
            Logger.logInfo(OperationOrderActivity.class, "数据异常--selectedHospital==null");
            return;
        }

        String cdsIp = hospital.getOrganizationConfig().getCdsIp();
        int cdsPort = hospital.getOrganizationConfig().getCdsPort();
        String orgCode = hospital.getOrgCode();
        String dataAccount = hospital.getUserDataAccount().getDataAccount();
        String dataToken = hospital.getUserDataAccount().getDataToken();
        Logger.debug("开始长连接");
        CdrApi.startLongConn(cdsIp, cdsPort, orgCode, dataAccount, dataToken,null);
        runOnUiThread(() -> {
            // Emptying the list before the popup opens keeps the earlier departments from showing
            // while the new request runs.
            departmentList.clear();
            if (departmentAdapter != null) {
                departmentAdapter.notifyDataSetChanged();
            }
        });
        // Clearing the choice lets the next department reply apply its default pick.
        selectedDepartment = null;
        initDepartmentPopup();
        // Showing the popup is what starts loadDepartments, so an already open popup triggers no
        // new fetch.
        if (departmentPopup != null && !departmentPopup.isShowing()) {
            showDepartmentPopup(titleOptionBar);
            optionIcon.setImageResource(R.drawable.annet_nav_up_grey_small);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDepartmentPopup() {
        // The adapter and the popup are each built once and then reused by later calls from
        // onHospitalSelected and the title tap.
        if (departmentAdapter == null) {
            departmentAdapter = new SelectableDepartmentAdapter(this, departmentList, R.layout.item_department_selected_list);
            departmentAdapter.setHidePatientNum(true);
        }

        if (departmentPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupView = inflater.inflate(R.layout.subitem_department_list_selected, null);
            popupListView = (ListView) popupView.findViewById(R.id.lv_department_selected_list);
            popupListView.setOnItemClickListener(this);
            popupListView.setAdapter(departmentAdapter);
            departmentPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A touch handled by the popup's root view dismisses the popup. Returning false leaves
            // the event unconsumed.
            popupView.setOnTouchListener((v, event) -> {
                departmentPopup.dismiss();
                return false;
            });
            // The arrow icon is set to point up whenever the popup is shown, and set back down
            // here on every dismiss.
            departmentPopup.setOnDismissListener(() -> optionIcon.setImageResource(R.drawable.annet_nav_down_grey_small));


        }
    }

    private void showDepartmentPopup(View anchor) {
        departmentPopup.setTouchable(true);
        departmentPopup.setFocusable(true);
        departmentPopup.setOutsideTouchable(true);
        String red_color = "#FFEDCACA";
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(red_color));
        // Alpha 0 makes the background fully transparent. A background drawable is still set so
        // that outside touches and the back key can dismiss the popup.
        colorDrawable.setAlpha(0);
        departmentPopup.setBackgroundDrawable(colorDrawable);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The popup was built with MATCH_PARENT, so getWidth returns -1, and -1 / 2 is 0 in
        // integer division. On a display 1080 pixels wide, xOffset is therefore 540 - 0 = 540.
        int xOffset = size.x / 2 - departmentPopup.getWidth() / 2;
        // If the activity is finishing, the popup is not shown but the department request below
        // still starts. If showing throws, the method returns before any request.
        if (!isFinishing()) {
            try {
                departmentPopup.showAsDropDown(anchor, xOffset, 0);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logInfo(OperationOrderActivity.class, e.getMessage());
                return;
            }
        }

        // A new department request starts only when none exists or the last one has finished.
        // Otherwise the running request's reply fills the list.
        if (departmentTask == null || departmentTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadDepartments();
        } else {
            Logger.logInfo(OperationOrderActivity.class, "departTask != null or departTask no finish");
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;

            // Opens the popup the same way onHospitalSelected does but keeps selectedDepartment,
            // so the reply applies the current choice again.
            case R.id.ll_basehead_title_option:
                initDepartmentPopup();
                if (departmentPopup != null && !departmentPopup.isShowing()) {
                    showDepartmentPopup(v);
                    optionIcon.setImageResource(R.drawable.annet_nav_up_grey_small);
                }
                break;
        }
    }

    private void loadDepartments() {
        departmentTask = new AsyncTask<Object, Object, CDSRequestResult>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showProgressDialog(OperationOrderActivity.this, CommonUtil.getStringRes(R.string.on_loading_dept_data));
            }

            @Override
            protected CDSRequestResult doInBackground(Object... params) {
                // The hospital arrives through execute, so the background thread does not read the
                // field.
                NewHospitalBean selectedHospital1 = (NewHospitalBean) params[0];
                return cdsManager.getOperationDepartmentList(selectedHospital1);
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                handleDepartmentResult(result);
            }

            protected void handleDepartmentResult(CDSRequestResult result) {
                DialogUtil.dismissProgressDialog();

                // A null reply only closes the dialog; the departments and orders stay as they
                // were.
                if (result == null) {
                    Logger.logInfo(OperationOrderActivity.class, "CDSRequestResult result == null,return");
                    return;
                }

                Logger.logInfo(result.toString());

                if (result.getCode() == 0) {
                    if (departmentAdapter != null) {
                        // An empty department list leaves departmentList as it was, but the orders
                        // are still reloaded below.
                        if (result.getDepartmentList().size() > 0) {
                            departmentList.clear();
                            departmentList.addAll(result.getDepartmentList());
                            for (int i = 0; i < departmentList.size(); i++) {
                                PatientDepartmentBean patientDepartmentBean = departmentList.get(i);
                                // Every department in the reply is flagged "1" through
                                // setIsOpeartion before the adapter is notified.
                                patientDepartmentBean.setIsOpeartion("1");
                            }
                            if ("-1".equals(selectedHospital.getFocusInfo().getDepartmentCode())) {
                                //如果没有手动选择，默认选择第一个，即第二个item
                                if(departmentList.size() > 0){
                                    // With three departments the default is index 1, the second
                                    // one; with a single department it is index 0.
                                    if (departmentList.size()>1)
                                        selectedDepartment = departmentList.get(1);
                                    else
                                        selectedDepartment = departmentList.get(0);
                                    selectedDepartment.setIsCurrentDepartment("1");
                                }
                            }

                            departmentAdapter.notifyDataSetChanged();
                        }

                    }

                    // This also runs when no default was picked but a department was chosen
                    // earlier, so the hospital bean and the title keep that department.
                    if (selectedDepartment != null)
                        selectDepartment(selectedDepartment);

                    // The orders reload after every code-0 reply, using the hospital bean that
                    // selectDepartment has just updated.
                    loadOperationOrders(selectedHospital);

                } else if (result.getCode() == 57) {
                    // Code 57 shows a retry dialog with the reply's message for this hospital. Any
                    // other non-zero code is only logged.
                    DialogUtil.showRetryDialog(OperationOrderActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress),
                            result.getMessage(), selectedHospital, false);
                }
            }
        }.execute(selectedHospital);
    }

    private NewHospitalBean selectDepartment(PatientDepartmentBean departmentBean) {
        if (departmentBean != null) {
            String departmentName = departmentBean.getDepartmentName();
            String departmentCode = departmentBean.getDepCode();
            // The code and name are written to both the user data account and the focus info, and
            // the stored patient count is reset to an empty string.
            selectedHospital.getUserDataAccount().setDepCode(departmentCode);
            selectedHospital.getUserDataAccount().setDeptName(departmentName);
            selectedHospital.getFocusInfo().setDepartmentName(departmentName);
            selectedHospital.getFocusInfo().setDepartmentCode(departmentCode);
            selectedHospital.getFocusInfo().setDepartPatientCount("");

            // An empty name leaves the title text unchanged, while the code is still stored.
            if (!CommonUtil.isEmpty(departmentName)) {
                //更新显示区
                UiHelper.setTextViewValue(titleText2, departmentName.trim());
            }
        } else {
            Logger.logInfo(OperationOrderActivity.class, "数据异常--departmentBean == null");
        }
        // Returns the same selectedHospital object it changed, whether or not a department was
        // given.
        return selectedHospital;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position at or beyond the list size, such as 3 in a list of 3, only shows an error
        // toast and changes nothing.
        if (departmentList.size() <= position) {
            ToastUtil.showToast(CommonUtil.getStringRes(R.string.data_error));
            Logger.logInfo(OperationOrderActivity.class, "数据异常--departmentList.size() <= position");
            return;
        }
        // Clearing every flag first leaves exactly one department marked current after the tap.
        clearDepartmentSelection();
        selectedDepartment = departmentList.get(position);
        //set selected
        selectedDepartment.setIsCurrentDepartment("1");
        selectDepartment(selectedDepartment);

        // The arrow is set down here directly, as well as by the dismiss listener.
        this.optionIcon.setImageResource(R.drawable.annet_nav_down_grey_small);
        if (this.departmentPopup != null)
            departmentPopup.dismiss();

        // The orders reload for the hospital bean, which now carries the tapped department.
        loadOperationOrders(selectedHospital);


    }

    private void clearDepartmentSelection() {
        for (int i = 0; i < departmentList.size(); i++) {
            PatientDepartmentBean bean = departmentList.get(i);
            bean.setIsCurrentDepartment("0");
        }
    }

    private void loadOperationOrders(NewHospitalBean hospital) {
        DialogUtil.showProgressDialog(OperationOrderActivity.this, CommonUtil.getStringRes(R.string.on_loading_list));
        // The dialog is shown before this check. If an order task is still running, it is
        // cancelled and a new task is started for the given hospital.
        if (orderTask != null && orderTask.getStatus() != AsyncTask.Status.FINISHED) {
            Logger.logInfo(OperationOrderActivity.class, "patientTask != null or patientTask no finish");
            // cancel(false) lets the old request finish in the background but skips its
            // onPostExecute, so only the newest reply fills the list.
            orderTask.cancel(false);
        }

        orderTask = new AsyncTask<Object, Object, CDSRequestResult>() {
            @Override
            protected void onPreExecute() {
                DialogUtil.showProgressDialog(OperationOrderActivity.this, CommonUtil.getStringRes(R.string.on_loading_dept_data));
            }

            @Override
            protected CDSRequestResult doInBackground(Object... params) {
                NewHospitalBean selectedHospital1 = (NewHospitalBean) params[0];
                return cdsManager.getOperationOrderList(selectedHospital1);
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                handleOrderResult(result);
            }

            protected void handleOrderResult(CDSRequestResult result) {
                // The dialog is dismissed before the null check, so every delivered reply closes
                // it.
                DialogUtil.dismissProgressDialog();
                if (result == null) {
                    Logger.logInfo(OperationOrderActivity.class, "CDSRequestResult result == null,return");
                    return;
                }
                Logger.logInfo(result.toString());
                if (result.getCode() == 0) {
                    if (orderAdapter != null) {
                        // An empty order list clears the previously shown orders.
                        if (result.getOperationOrderList().size() > 0) {
                            DialogUtil.dismissProgressDialog();
                            orderList.clear();
                            orderList.addAll(result.getOperationOrderList());
                            orderAdapter.notifyDataSetChanged();
                        } else {
                            orderList.clear();
                            orderAdapter.notifyDataSetChanged();
                        }

                    }

                } else if (result.getCode() == 57) {
                    // The retry dialog gets the hospital this request was started with, which is
                    // the method's parameter rather than the field.
                    DialogUtil.showRetryDialog(OperationOrderActivity.this, CommonUtil.getStringRes(R.string.annet_dialog_progress),
                            result.getMessage(), hospital, false);
                }
            }
        }.execute(hospital);
    }

}
