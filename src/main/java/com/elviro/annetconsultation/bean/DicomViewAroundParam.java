/*
 * Gathers header values shown around a DICOM-style image view: patient identity, study and series
 * data, slice geometry, device maker and display window. Every value is held as text, even counts
 * such as rows and columns, so no parsing or validation happens here; patientPosition alone is an
 * array. Values are filled one by one through setters and read back through getters, and text
 * fields start as empty strings, so unset items read as "" instead of null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

public class DicomViewAroundParam implements Serializable {
    private String bodyPartExamined = "";
    /**
     * The image column count is kept as text; a caller that needs pixel sizes must parse both this
     * and rows, for example "512" to 512.
     */
    private String columns = "";
    /**
     * Date and time are separate strings in whatever format the source gives; nothing here
     * combines or checks them.
     */
    private String contentDate = "";
    private String contentTime = "";
    private String institutionName = "";
    private String manufacturer = "";
    private String modality = "";
    /**
     * Age and birth date are stored independently, so neither is derived from the other.
     */
    private String patientAge = "";
    private String patientBirthDate = "";
    private String patientGender = "";
    private String patientId = "";
    private String patientName = "";
    /**
     * The only non-string field and the only one with no initializer, so it is null until
     * setPatientPosition runs.
     */
    private String[] patientPosition;
    private String rows = "";
    private String seriesDescription = "";
    /**
     * Slice location and thickness stay textual, so any geometry maths needs parsing first.
     */
    private String sliceLocation = "";
    private String sliceThickness = "";
    /**
     * Study date and time form a second date and time pair, each kept as separate raw text like
     * the content pair.
     */
    private String studyDate = "";
    private String studyTime = "";
    private String manufacturerModelName = "";
    private String studyID = "";
    private String windowCenter = "";
    private String windowWidth = "";

    public String getBodyPartExamined() {
        return bodyPartExamined;
    }

    public String getColumns() {
        return columns;
    }

    public String getContentDate() {
        return contentDate;
    }

    public String getContentTime() {
        return contentTime;
    }

    public String getInstitutionName() {
        return institutionName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModality() {
        return modality;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public String getPatientBirthDate() {
        return patientBirthDate;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getPatientName() {
        return patientName;
    }

    /**
     * Returns the stored array itself, so changing an element changes this object's data.
     */
    public String[] getPatientPosition() {
        return patientPosition;
    }

    public String getRows() {
        return rows;
    }

    public String getSeriesDescription() {
        return seriesDescription;
    }

    public String getSliceLocation() {
        return sliceLocation;
    }

    public String getSliceThickness() {
        return sliceThickness;
    }

    public String getStudyDate() {
        return studyDate;
    }

    public String getStudyTime() {
        return studyTime;
    }

    public void setBodyPartExamined(String bodyPartExamined) {
        this.bodyPartExamined = bodyPartExamined;
    }

    /**
     * Setters store their argument as given; null is accepted and replaces the empty default.
     */
    public void setColumns(String columns) {
        this.columns = columns;
    }

    public void setContentDate(String contentDate) {
        this.contentDate = contentDate;
    }

    public void setContentTime(String contentTime) {
        this.contentTime = contentTime;
    }

    public void setInstitutionName(String institutionName) {
        this.institutionName = institutionName;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerModelName(String manufacturerModelName) {
        this.manufacturerModelName = manufacturerModelName;
    }

    public void setModality(String modality) {
        this.modality = modality;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientBirthDate(String patientBirthDate) {
        this.patientBirthDate = patientBirthDate;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public void setSeriesDescription(String seriesDescription) {
        this.seriesDescription = seriesDescription;
    }

    public void setSliceLocation(String sliceLocation) {
        this.sliceLocation = sliceLocation;
    }

    public void setSliceThickness(String sliceThickness) {
        this.sliceThickness = sliceThickness;
    }

    public void setStudyDate(String studyDate) {
        this.studyDate = studyDate;
    }

    public void setStudyID(String studyID) {
        this.studyID = studyID;
    }

    public void setStudyTime(String studyTime) {
        this.studyTime = studyTime;
    }

    public void setWindowCenter(String windowCenter) {
        this.windowCenter = windowCenter;
    }

    public void setWindowWidth(String windowWidth) {
        this.windowWidth = windowWidth;
    }

    /**
     * Keeps the caller's array reference rather than copying it, so later edits by the caller show
     * through.
     */
    public void setPatientPosition(String[] patientPosition) {
        this.patientPosition = patientPosition;
    }
}
