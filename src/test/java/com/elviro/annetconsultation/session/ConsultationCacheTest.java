/*
 * Checks that ConsultationCache, after loading one consultation, returns its patient number and
 * its serial number as separate values, with neither standing in for the other.
 */
package com.elviro.annetconsultation.session;

import static org.junit.Assert.assertEquals;

import com.elviro.annetconsultation.bean.Consultation;

import org.junit.Test;

public class ConsultationCacheTest {
    @Test
    public void keepsPatientNumberApartFromSerialNumber() {
        Consultation consultation = new Consultation();
        consultation.setPatientNo("ZY1001");
        consultation.setPatientSno("S1001");
        ConsultationCache.loadConsultation(consultation);
        // The record queries send "orgCode,patientNo", as for the focus patient.
        assertEquals("ZY1001", ConsultationCache.getPatientNo());
        // The two sample values differ, ZY1001 and S1001, so if the two fields were swapped or
        // merged, one of these assertions would fail.
        assertEquals("S1001", ConsultationCache.getPatientSno());
    }
}
