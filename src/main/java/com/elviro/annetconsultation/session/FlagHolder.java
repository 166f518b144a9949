/*
 * Holds per-instance readiness booleans as public fields with plain setters; callers set them as
 * data arrives and call resetFlags to start over. flagF and recordPhotosViewable have no setters
 * and change only through direct field access.
 */
package com.elviro.annetconsultation.session;

public class FlagHolder {

    public boolean emrReady = false;
    public boolean orderReady = false;
    public boolean labReady = false;
    public boolean imagingReady = false;
    public boolean cdsReady = false;
    public boolean flagF = false;
    public boolean recordPhotosViewable = false;

    public void setEmrReady(boolean f) {
        emrReady = f;
    }

    public void setOrderReady(boolean f) {
        orderReady = f;
    }

    public void setLabReady(boolean f) {
        labReady = f;
    }

    public void setImagingReady(boolean f) {
        imagingReady = f;
    }

    public void setCdsReady(boolean f) {
        cdsReady = f;
    }

    /**
     * Only the five data-ready flags are reset; flagF and recordPhotosViewable keep their values.
     */
    public void resetFlags() {
        emrReady = false;
        orderReady = false;
        labReady = false;
        imagingReady = false;
        cdsReady = false;
    }
}
