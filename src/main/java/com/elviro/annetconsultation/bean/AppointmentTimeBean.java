/*
 * Pairs a consultation id with a date-time string for an appointment, with plain getters and
 * setters.
 */
package com.elviro.annetconsultation.bean;

public class AppointmentTimeBean {

    private String consultationId;
    private String dateClock;

    /**
     * The "" assignments are replaced at once by the arguments, so the fields end up equal to
     * them, null included.
     */
    public AppointmentTimeBean(String consultationId, String dateClock) {
        this.consultationId = "";
        this.dateClock = "";
        this.consultationId = consultationId;
        this.dateClock = dateClock;
    }

    public String getConsultationId() {
        return consultationId;
    }

    public void setConsultationId(String consultationId) {
        this.consultationId = consultationId;
    }

    public String getDateClock() {
        return dateClock;
    }

    public void setDateClock(String dateClock) {
        this.dateClock = dateClock;
    }

	@Override
	public String toString() {
		return "AppointmentTimeBean{" +
			"consultationId='" + consultationId + '\'' +
			", dateClock='" + dateClock + '\'' +
			'}';
	}
}
