/*
 * An event with the same shape: its constructor passes the NewHospitalBean straight to
 * EventWrapperQ.
 */
package com.elviro.annetconsultation.engine.event;

import com.elviro.annetconsultation.bean.NewHospitalBean;

/**
 * 修改医院账号密码后重新关联成功事件，由 EventWrapperQ 的订阅者接收
 */
public class HospitalEvent extends EventWrapperQ {
    public HospitalEvent(NewHospitalBean hospital) {
        super(hospital);
    }
}
