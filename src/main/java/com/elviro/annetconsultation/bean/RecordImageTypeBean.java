/*
 * Holds one group of record images: a numeric type code kept as a string, a display name derived
 * from that code, a creation date and the group's attachments, on top of what it inherits from
 * Attachment. The name is not stored independently in practice: getImageTypeName recomputes it
 * from imageType on every read and writes the result back into imageTypeName. setImageType
 * triggers that recomputation, so toString shows the name for the current code as long as
 * setImageTypeName was not called afterwards with another value.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util.CommonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecordImageTypeBean extends Attachment implements Serializable {

    private String imageType = "";
    private String imageTypeName = "";
    private String createDate = "";
    /**
     * Starts as an empty list rather than null, so callers can iterate or add before any setter
     * runs.
     */
    private List<Attachment> imageAttachments = new ArrayList<>();

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
        // Reading the name here recomputes it and stores it in the field, so the stored name
        // matches the new code right away. For example, setImageType("13") leaves imageTypeName as
        // "出院小结".
        setImageTypeName(getImageTypeName());
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getImageTypeName() {
        // The code goes through CommonUtil.toRoundedInt before matching, and any value not listed,
        // such as 3 to 10 or 22, falls to the default label, the same one used for 21. Because
        // this method overwrites imageTypeName each time, a value passed to setImageTypeName only
        // lasts until the next call here.
        switch (CommonUtil.toRoundedInt(imageType)) {
            case 1:
                imageTypeName = "病历本身自带";
                break;
            case 2:
                imageTypeName = "回答所带";
                break;
            case 11:
                imageTypeName = "门/急诊病历";
                break;
            case 12:
                imageTypeName = "入院病程记录";
                break;
            case 13:
                imageTypeName = "出院小结";
                break;
            case 14:
                imageTypeName = "手术记录";
                break;
            case 15:
                imageTypeName = "会诊记录";
                break;
            case 16:
                imageTypeName = "影像检查/报告";
                break;
            case 17:
                imageTypeName = "化验/检验";
                break;
            case 18:
                imageTypeName = "处方/医嘱";
                break;
            case 19:
                imageTypeName = "知情同意书";
                break;
            case 20:
                imageTypeName = "费用清单";
                break;
            case 21:
                imageTypeName = "其他";
                break;
            default:
                imageTypeName = "其他";
                break;
        }
        return imageTypeName;
    }

    public void setImageTypeName(String imageTypeName) {
        this.imageTypeName = imageTypeName;
    }

    public List<Attachment> getImageAttachments() {
        return imageAttachments;
    }

    public void setImageAttachments(List<Attachment> imageAttachments) {
        this.imageAttachments = imageAttachments;
    }

    @Override
    public String toString() {
        return "RecordImageTypeBean{" +
                "imageType='" + imageType + '\'' +
                ", imageTypeName='" + imageTypeName + '\'' +
                ", createDate='" + createDate + '\'' +
                ", imageAttachments=" + imageAttachments +
                '}';
    }
}
