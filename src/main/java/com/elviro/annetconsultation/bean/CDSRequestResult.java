/*
 * Holds a parsed CDS server response: a success flag, a numeric code, a raw data string, and
 * optional lists of patients, departments and operation orders. The message a caller gets is not a
 * stored value. getMessage derives it from code by mapping known codes to string resources, and
 * logs the result.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.List;

/**
 * CDS服务器请求返回的结果，经过解析之后的bean
 */

public class CDSRequestResult {

    /**
     * Defaults to false, so a result that is never marked counts as a failed request.
     */
    private boolean requestSuccess = false;
    private int code;
    private String message = "";
    private String data = "";
    /**
     * These three lists have no initializer and stay null until set, so callers must check them
     * before iterating.
     */
    private List<PatientBean> patientList;
    private List<PatientDepartmentBean> departmentList;
    private List<PatientOperationOrderBean> operationOrderList;

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<PatientBean> getPatientList() {
        return patientList;
    }

    public void setPatientList(List<PatientBean> patientList) {
        this.patientList = patientList;
    }

    public List<PatientDepartmentBean> getDepartmentList() {
        return departmentList;
    }

    public void setDepartmentList(List<PatientDepartmentBean> departmentList) {
        this.departmentList = departmentList;
    }

    public List<PatientOperationOrderBean> getOperationOrderList() {
        return operationOrderList;
    }

    public void setOperationOrderList(List<PatientOperationOrderBean> operationOrderList) {
        this.operationOrderList = operationOrderList;
    }

    /**
     * 获取请求返回结果的message 根据code进行判断
     *
     * @return CDS请求返回的message内容
     */
    public String getMessage() {
        // This local variable shadows the message field; the field itself is neither read nor
        // written here.
        String message = "";
        switch (code) {
            // Only code 57 is mapped, to the account-already-bound resource text. Every other
            // code, including 0, falls to default and yields an empty string.
            case 57://"帐户已绑定，失败"
                message = CommonUtil.getStringRes(R.string.data_account_have_bound_fail);
                break;
            default:
                break;
        }
        // Logs the message on each call, even when it is empty.
        Logger.logInfo(message);
        return message;
    }

    @Override
    public String toString() {
        // Prints the stored message field rather than calling getMessage, so the code-derived text
        // does not appear here.
        return "CDSRequestResult{" +
                "requestSuccess=" + requestSuccess +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                ", patientList=" + patientList +
                ", departmentList=" + departmentList +
                ", operationOrderList=" + operationOrderList +
                '}';
    }
}
