/*
 * An event type that wraps a NewHospitalBean by handing it unchanged to the EventWrapperQ
 * constructor.
 */
package com.elviro.annetconsultation.engine.event;

import com.elviro.annetconsultation.bean.NewHospitalBean;

/**
 * 医院关联成功事件，由 EventWrapperQ 的订阅者接收
 */
public class BindHospitalEvent extends EventWrapperQ {
    public BindHospitalEvent(NewHospitalBean hospital) {
        super(hospital);
    }
}
