/*
 * Pairs a modality string with one PacsSummaryBean, set through the two-argument constructor or
 * the setters; nothing checks that the string matches the bean's own examModality, and unlike the
 * bean it holds this class does not implement Serializable.
 */
package com.elviro.annetconsultation.bean;

public class PacsSummaryTypeBean {

    private String examineModality;
    private PacsSummaryBean pacsSummaryBean;

    public PacsSummaryTypeBean(){};

    public PacsSummaryTypeBean(String examineModality, PacsSummaryBean pacsSummaryBean) {
        this.examineModality = examineModality;
        this.pacsSummaryBean = pacsSummaryBean;
    }

    public String getExamineModality() {
        return examineModality;
    }

    public void setExamineModality(String examineModality) {
        this.examineModality = examineModality;
    }

    public PacsSummaryBean getPacsSummaryBean() {
        return pacsSummaryBean;
    }

    public void setPacsSummaryBean(PacsSummaryBean pacsSummaryBean) {
        this.pacsSummaryBean = pacsSummaryBean;
    }

    @Override
    public String toString() {
        // Nests the bean's own toString, so a null bean prints as null.
        return "PacsSummaryTypeBeans [examineModality=" + examineModality + ", pacsSummaryBean=" + pacsSummaryBean +
                "]";
    }
}
