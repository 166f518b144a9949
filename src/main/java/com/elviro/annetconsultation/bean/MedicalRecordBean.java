/*
 * Models a medical record exchanged as JSON through Gson, with patient details, disease fields, a
 * nested Detail and an attachment list. Fields with a plain @Expose are read and written, while
 * fields with serialize = false are read from incoming JSON but left out of outgoing JSON. This
 * split applies only when Gson is built with excludeFieldsWithoutExposeAnnotation. RECORD_MODE
 * picks one of the four mode constants and, under that setting, is never written out.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Also Serializable, so Java serialization writes every non-static field, including those Gson
 * leaves out.
 */
public class MedicalRecordBean implements Serializable {
    /**
     * The fields from here through attachments make up the outgoing JSON body, and each starts
     * with an empty value so a new record has no null fields.
     */
    @Expose
    private String medicalId = "";
    @Expose
    private String userId = "";
    @Expose
    private String createTime = "";
    @Expose
    private String patientName = "";
    @Expose
    private String patientGender = "";
    @Expose
    private String state = "";
    @Expose
    private String patientAge = "";
    @Expose
    private String treatType = "";
    @Expose
    private String overView = "";

    @Expose
    private String type = "";

    /**
     * The three disease fields are stored independently, and nothing here checks that the code,
     * name and id belong together.
     */
    @Expose
    private String diseasesCode = "";
    @Expose
    private String diseasesName = "";
    @Expose
    private String diseasesId = "";

    /**
     * Created eagerly so a new record always has a Detail. setDetail(null) or deserialized data
     * can still leave it null, and getDetail handles that case.
     */
    @Expose
    private Detail detail = new Detail();
    /**
     * Starts as an empty list. setAttachments can replace it with null, and unlike getDetail, the
     * getter does not guard against that.
     */
    @Expose
    private ArrayList<Attachment> attachments = new ArrayList<>();

    /**
     * From here down, fields are filled from incoming JSON but not written out when the Expose
     * filter is in use.
     */
    @Expose(serialize = false)
    private String fee = "";
    @Expose(serialize = false)
    private String message = "";
    @Expose(serialize = false)
    private String medicalRedirectId = "";
    @Expose(serialize = false)
    private String senderId = "";
    @Expose(serialize = false)
    private String receiverId = "";
    @Expose(serialize = false)
    private String question = "";
    @Expose(serialize = false)
    private String attachmentInfo = "";
    @Expose(serialize = false)
    private String answer = "";
    @Expose(serialize = false)
    private String answerAttachmentInfo = "";
    /**
     * Defaults to CREATER_MODE (1). setRECORD_MODE accepts any int, so nothing here keeps the
     * value within 0 to 3.
     */
    @Expose(serialize = false)
    private int RECORD_MODE = CREATER_MODE;
    /**
     * These are the mode values 0 to 3 for RECORD_MODE. Gson skips static fields by default, so
     * the Expose annotations on these constants do not affect the JSON.
     */
    @Expose(serialize = false)
    public static final int DRAFTMODE_MODE = 0;
    @Expose(serialize = false)
    public static final int CREATER_MODE = 1;

    @Expose(serialize = false)
    public static final int SHOW_MODE = 2;
    @Expose(serialize = false)
    public static final int SHARE_MODE = 3;

    /**
     * Always returns true, boxed as a Boolean, and reads no fields.
     */
    public Boolean checkRecordDefault() {
        return true;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPatientAge() {
        return patientAge;
    }

    public void setPatientAge(String patientAge) {
        this.patientAge = patientAge;
    }

    public String getTreatType() {
        return treatType;
    }

    public void setTreatType(String treatType) {
        this.treatType = treatType;
    }

    public String getOverView() {
        return overView;
    }

    public void setOverView(String overView) {
        this.overView = overView;
    }


    /**
     * Returns one of the mode constants unless setRECORD_MODE stored some other int.
     */
    public int getRECORD_MODE() {
        return RECORD_MODE;
    }

    public void setRECORD_MODE(int RECORD_MODE) {
        this.RECORD_MODE = RECORD_MODE;
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMedicalRedirectId() {
        return medicalRedirectId;
    }

    public void setMedicalRedirectId(String medicalRedirectId) {
        this.medicalRedirectId = medicalRedirectId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAttachmentInfo() {
        return attachmentInfo;
    }

    public void setAttachmentInfo(String attachmentInfo) {
        this.attachmentInfo = attachmentInfo;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerAttachmentInfo() {
        return answerAttachmentInfo;
    }

    public void setAnswerAttachmentInfo(String answerAttachmentInfo) {
        this.answerAttachmentInfo = answerAttachmentInfo;
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getMedicalId() {
        return medicalId;
    }

    public void setMedicalId(String medicalId) {
        this.medicalId = medicalId;
    }

    /**
     * Creates an empty Detail when the field is null, so callers always get an object. The new
     * Detail is stored, so edits to it persist in this record.
     */
    public Detail getDetail() {
        if (detail == null) {
            detail = new Detail();
        }
        return detail;
    }

    /**
     * Accepts null; the next getDetail call then installs a fresh empty Detail.
     */
    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDiseasesCode() {
        return diseasesCode;
    }

    public void setDiseasesCode(String diseasesCode) {
        this.diseasesCode = diseasesCode;
    }

    public String getDiseasesName() {
        return diseasesName;
    }

    public void setDiseasesName(String diseasesName) {
        this.diseasesName = diseasesName;
    }

    public String getDiseasesId() {
        return diseasesId;
    }

    public void setDiseasesId(String diseasesId) {
        this.diseasesId = diseasesId;
    }

    /**
     * Reads detail directly rather than through getDetail, so a null detail prints as null instead
     * of being recreated.
     */
    @Override
    public String toString() {
        return "MedicalRecordBean{" +
                "medicalId='" + medicalId + '\'' +
                ", userId='" + userId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", patientName='" + patientName + '\'' +
                ", patientGender='" + patientGender + '\'' +
                ", state='" + state + '\'' +
                ", patientAge='" + patientAge + '\'' +
                ", treatType='" + treatType + '\'' +
                ", overView='" + overView + '\'' +
                ", type='" + type + '\'' +
                ", diseasesCode='" + diseasesCode + '\'' +
                ", diseasesName='" + diseasesName + '\'' +
                ", diseasesId='" + diseasesId + '\'' +
                ", detail=" + detail +
                ", attachments=" + attachments +
                ", fee='" + fee + '\'' +
                ", message='" + message + '\'' +
                ", medicalRedirectId='" + medicalRedirectId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", receiverId='" + receiverId + '\'' +
                ", question='" + question + '\'' +
                ", attachmentInfo='" + attachmentInfo + '\'' +
                ", answer='" + answer + '\'' +
                ", answerAttachmentInfo='" + answerAttachmentInfo + '\'' +
                ", RECORD_MODE=" + RECORD_MODE +
                '}';
    }

    public class Detail implements Serializable {
        /**
         * This is separate from the outer record's medicalId, and nothing here copies one into the
         * other.
         */
        @Expose
        private String medicalId = "";
        @Expose
        private String treatTime = "";
        @Expose
        private String treatHospital = "";
        @Expose
        private String treatHospitalCode = "";
        @Expose
        private String treatDepart = "";
        @Expose
        private String diagnosis = "";
        @Expose
        private String selfNote = "";

        public String getMedicalId() {
            return medicalId;
        }

        public void setMedicalId(String medicalId) {
            this.medicalId = medicalId;
        }

        public String getTreatTime() {
            return treatTime;
        }

        public void setTreatTime(String treatTime) {
            this.treatTime = treatTime;
        }

        public String getTreatHospital() {
            return treatHospital;
        }

        public void setTreatHospital(String treatHospital) {
            this.treatHospital = treatHospital;
        }

        public String getTreatDepart() {
            return treatDepart;
        }

        public void setTreatDepart(String treatDepart) {
            this.treatDepart = treatDepart;
        }

        public String getDiagnosis() {
            return diagnosis;
        }

        public void setDiagnosis(String diagnosis) {
            this.diagnosis = diagnosis;
        }

        public String getSelfNote() {
            return selfNote;
        }

        public void setSelfNote(String selfNote) {
            this.selfNote = selfNote;
        }

        public String getTreatHospitalCode() {
            return treatHospitalCode;
        }

        public void setTreatHospitalCode(String treatHospitalCode) {
            this.treatHospitalCode = treatHospitalCode;
        }
    }
}
