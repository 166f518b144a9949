/*
 * Holds a patient name and medical record id, either left empty or set once through the
 * two-argument constructor.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class CustomRecordBean implements Serializable {
    private String medicalId = "";
    private String patientName = "";

    public CustomRecordBean() {
    }

    /**
     * The name comes first, then the medical id.
     */
    public CustomRecordBean(String patientName, String medicalId) {
        this.patientName = patientName;
        this.medicalId = medicalId;
    }

    public String getMedicalId() {
        return medicalId;
    }

    public String getPatientName() {
        return patientName;
    }
}
