/*
 * Describes one inspection item by its title, an appointment flag and an appointment time string.
 */
package com.elviro.annetconsultation.bean;

/**
 * 检验项的实体类
 *
 */
public class InspectionItem {
    private String title = "";
    /**
     * Defaults to true, so isAppointment() returns true for an item made with the no-argument
     * constructor until setAppointment(false) is called.
     */
    private boolean isAppointment = true;
    /**
     * Any string is stored; the time is not parsed or checked here.
     */
    private String appointmentTime = "";

    public InspectionItem() {
    }

    public InspectionItem(String title, boolean isAppointment, String appointmentTime) {
        this.title = title;
        this.isAppointment = isAppointment;
        this.appointmentTime = appointmentTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isAppointment() {
        return isAppointment;
    }

    public void setAppointment(boolean appointment) {
        isAppointment = appointment;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }
}
