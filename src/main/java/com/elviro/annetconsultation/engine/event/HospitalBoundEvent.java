package com.elviro.annetconsultation.engine.event;

import com.elviro.annetconsultation.bean.NewHospitalBean;

/**
 * 医院关联成功事件，由 EventWrapperQ 的订阅者接收
 */
public class HospitalBoundEvent extends EventWrapperQ {
    public HospitalBoundEvent(NewHospitalBean hospital) {
        super(hospital);
    }
}
