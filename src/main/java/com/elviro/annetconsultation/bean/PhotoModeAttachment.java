/*
 * Holds one photo attachment with its remote URL and local path, the organization and patient it
 * belongs to, its labels and a selection flag. Strings start empty and the label list starts as an
 * empty ArrayList; attachmentType, id and remark have getters only.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotoModeAttachment implements Serializable {
    private String attachmentOwner = "";
    private String attachmentType = "";
    private String attachmentUrl = "";
    private String id = "";
    private String localPath = "";
    private String orgCode = "";
    private String patientSno = "";
    /**
     * setPhotoLabels stores the given list itself and getPhotoLabels returns it as is, so changes
     * made by any holder of the list show here; passing null replaces the empty default with null.
     */
    private ArrayList<PhotoLabel> photoLabels = new ArrayList<>();
    private String remark = "";
    private boolean select;

    public String getAttachmentOwner() {
        return attachmentOwner;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public String getId() {
        return id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public ArrayList<PhotoLabel> getPhotoLabels() {
        return photoLabels;
    }

    public String getRemark() {
        return remark;
    }

    public boolean isSelect() {
        return select;
    }

    public void setAttachmentOwner(String attachmentOwner) {
        this.attachmentOwner = attachmentOwner;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }

    public void setPhotoLabels(ArrayList<PhotoLabel> photoLabels) {
        this.photoLabels = photoLabels;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
