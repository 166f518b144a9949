/*
 * Gathers the sections of one medical record as flat string fields on a single serializable
 * object, with fields named for admission, discharge, operation, consultation, nursing, death and
 * examination notes side by side. Every field starts as an empty string, so one instance can carry
 * any mix of sections and leave the rest as "". Data goes in field by field through the setters,
 * and the getters read back cdatype and the history and examination fields declared first. No
 * method combines, checks or converts values, so each field holds exactly the last string assigned
 * to it.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * Java serialization writes every non-transient field, so all of these strings travel with the
 * object whether set or still empty. With no serialVersionUID declared, the runtime derives one
 * from the class shape, so adding, removing or renaming any field makes copies serialized earlier
 * unreadable.
 */
public class EmrBean implements Serializable {
    /**
     * Kept as free text: setCdatype accepts any string, and nothing here compares it to a fixed
     * set of values or changes other fields to match it.
     */
    private String cdatype = "";
    /**
     * This field and the others down to fspine are the ones that have getters below; because each
     * starts as "", reading a section that was never filled gives "" rather than null.
     */
    private String fabdomen = "";
    /**
     * Independent of fchief_compliant, declared further down: setFchief_complaint and
     * setFchief_compliant each write only their own field, and getFchief_complaint reads only this
     * one, so a value stored through the other setter never shows up here.
     */
    private String fchief_complaint = "";
    private String fcurrent_medical_history = "";
    private String fdiagnostic_basis = "";
    private String fdifferential_diagnosis = "";
    /**
     * Separate from femr_content_body; neither is copied into the other, so code that fills one
     * and reads the other gets "".
     */
    private String femr_content = "";
    private String ffamily_history = "";
    private String fgeneral_info = "";
    private String finitial_diagnosis = "";
    private String fmedical_feature = "";
    private String fmedical_process = "";
    private String fmenstrual_history = "";
    private String fobstetrical_history = "";
    private String fpast_history = "";
    private String fpersonal_history = "";
    /**
     * The date is stored as text, so no format is parsed or enforced; "", a partial date and a
     * full timestamp are all kept exactly as they were passed to setFrecord_date.
     */
    private String frecord_date = "";
    private String fspine = "";
    /**
     * From here to round_type_name the fields are written through the setters below; like the
     * fields above, each defaults to "" and keeps the last string assigned, null included.
     */
    private String f_epresentor = "";
    private String fadmit_date = "";
    /**
     * fadmit_des and fadmit_desc on the next line are two distinct fields with their own setters,
     * so setting one leaves the other at "" or at its earlier value.
     */
    private String fadmit_des = "";
    private String fadmit_desc = "";
    private String fadmit_diagnosis = "";
    /**
     * Age is a string, like fweight, fpulse, fbreathing and fbody_temperature below, so a value
     * such as "45" or "" is stored with no conversion, range check or unit; any arithmetic must
     * parse it first.
     */
    private String fage = "";
    /**
     * fanesthesia_doctor and fanesthesia_way are separate from fway_anesthesia further down; all
     * three are independent strings with their own setters.
     */
    private String fanesthesia_doctor = "";
    private String fanesthesia_way = "";
    private String fappliance_nurse = "";
    private String fapplicant = "";
    private String fapply_consult_aim = "";
    private String fapply_consult_reason = "";
    /**
     * The body-area fields, such as farms_legs, fchest, fhead, fneck and fskin, each hold free
     * text; none depends on another, so they can be filled in any order.
     */
    private String farms_legs = "";
    private String fassistant = "";
    private String fattentions = "";
    private String fbed_number = "";
    /**
     * One string holds the whole reading, so a value written as two numbers with a separator stays
     * a single piece of text; nothing splits it.
     */
    private String fblood_pressure = "";
    private String fbody_temperature = "";
    private String fbreathing = "";
    private String fchest = "";
    private String fchief_compliant = "";
    private String fcompere = "";
    /**
     * The consultation fields down to fconsultant_dept are independent strings; setting
     * fconsult_date does not fill fconsultant or fconsultant_dept, and no link between them is
     * checked.
     */
    private String fconsult_date = "";
    private String fconsult_suggestion = "";
    private String fconsultant = "";
    private String fconsultant_dept = "";
    private String fcurrent_des = "";
    private String fcurrent_diagnosis = "";
    /**
     * fdeath_date, fdeath_diagnosis and fdeath_reason start empty like every other field, so an
     * instance whose death fields are still "" cannot be told apart from one where they were set
     * to "" on purpose.
     */
    private String fdeath_date = "";
    private String fdeath_diagnosis = "";
    private String fdeath_reason = "";
    private String fdept = "";
    private String fdiagnosis = "";
    private String fdiagnosis_before_operation = "";
    private String fdiagnosis_operating = "";
    private String fdischarge_date = "";
    /**
     * fdischarge_des and fdischarge_desc are two fields, like fadmit_des and fadmit_desc, and each
     * field in such a pair is stored independently.
     */
    private String fdischarge_des = "";
    private String fdischarge_desc = "";
    private String fdischarge_diagnosis = "";
    private String fdischarge_order = "";
    private String fdiscuss_date = "";
    /**
     * fdoctor, fdoctor_name and fdorctor are three separate fields with three setters; a name
     * stored through one is not visible through the other two.
     */
    private String fdoctor = "";
    private String fdoctor_name = "";
    private String fdorctor = "";
    /**
     * The three drug fields are separate strings; a list of drugs stays one text value, with any
     * separators left as the caller wrote them.
     */
    private String fdrug_before_anesthesia = "";
    private String fdrug_in_anesthesia = "";
    private String fdrug_in_operation = "";
    private String femr_content_body = "";
    private String fexam_date = "";
    private String fexam_item = "";
    private String fexam_result = "";
    private String fexec_date = "";
    /**
     * fexec_nurser, fnurser and ftour_nurse are distinct fields; storing a name in one does not
     * fill the others.
     */
    private String fexec_nurser = "";
    private String fexternal_genitalia = "";
    private String fhead = "";
    /**
     * fillness_state and fillness_status on the next line are independent; setFillness_state
     * writes only the first and setFillness_status only the second.
     */
    private String fillness_state = "";
    private String fillness_status = "";
    /**
     * fin_date, fin_sno and fin_weeks are plain strings; fin_weeks holding a count such as "3" is
     * text, not a number, until a caller parses it.
     */
    private String fin_date = "";
    private String fin_sno = "";
    private String fin_weeks = "";
    /**
     * Held as a single string, so intake and output amounts stay in one text value and are neither
     * summed nor split here.
     */
    private String finoutput_body_fluid = "";
    private String fitem_name = "";
    private String fitems_after_operation = "";
    private String flymph_nodes = "";
    private String fmain_cause = "";
    private String fmeasure_after_operation = "";
    private String fmedical_discuss = "";
    private String fmedical_plan = "";
    private String fmucosal = "";
    private String fname = "";
    private String fneck = "";
    private String fnervous_system = "";
    private String fnotice = "";
    private String fnurse_effect = "";
    private String fnurse_in_operation = "";
    private String fnurse_method = "";
    private String fnurser = "";
    /**
     * The begin and end times are separate strings, with no check that foperation_end_time comes
     * after foperation_begin_time, and foperation_time is not computed from them; each holds only
     * what its setter was given.
     */
    private String foperation_begin_time = "";
    private String foperation_doctor = "";
    private String foperation_end_time = "";
    private String foperation_indication = "";
    /**
     * foperation_method and fway_operation are separate fields with separate setters; nothing here
     * copies one into the other.
     */
    private String foperation_method = "";
    private String foperation_name = "";
    private String foperation_process = "";
    private String foperation_time = "";
    /**
     * The order begin and end dates follow the same rule: two unrelated strings, each kept as
     * given, with no ordering or format check.
     */
    private String forder_begin_date = "";
    private String forder_content = "";
    private String forder_end_date = "";
    /**
     * Stored as a string, so a page value such as "2" is not checked to be a positive number.
     */
    private String fpage = "";
    private String fparticipant = "";
    private String fpatient_name = "";
    private String fpatient_status = "";
    private String fprofessional_technicians = "";
    private String fpulse = "";
    private String fpurpose = "";
    /**
     * frecord_content and frecord_text are independent strings, and neither is tied to
     * femr_content or femr_content_body.
     */
    private String frecord_content = "";
    private String frecord_text = "";
    private String frecordor = "";
    private String frectum_anus = "";
    private String freportor = "";
    private String frescuing_date = "";
    private String frescuing_method = "";
    private String frisk_desc = "";
    private String frisk_operation = "";
    private String froom = "";
    private String fsex = "";
    private String fshift_date = "";
    private String fsituation_changes = "";
    private String fskin = "";
    private String fsuggestion = "";
    private String ftimes_defecate = "";
    /**
     * Counts such as ftimes_hospitalization and ftimes_defecate are text, so "" and "0" are
     * different stored values, and neither is incremented here.
     */
    private String ftimes_hospitalization = "";
    private String ftour_nurse = "";
    private String ftransfer_date = "";
    /**
     * ftype is a free-text field separate from cdatype and round_type; setting it changes neither
     * of them.
     */
    private String ftype = "";
    private String fway_anesthesia = "";
    private String fway_operation = "";
    private String fweight = "";
    /**
     * round_type and round_type_name are set separately; nothing keeps the name in step with the
     * type, so changing one through its setter leaves the other as it was.
     */
    private String round_type = "";
    private String round_type_name = "";

    /**
     * Each getter returns the stored reference directly: "" by default, the last value given to
     * the matching setter otherwise, or null if null was set.
     */
    public String getCdatype() {
        return cdatype;
    }

    public String getFabdomen() {
        return fabdomen;
    }

    public String getFchief_complaint() {
        return fchief_complaint;
    }

    public String getFcurrent_medical_history() {
        return fcurrent_medical_history;
    }

    public String getFdiagnostic_basis() {
        return fdiagnostic_basis;
    }

    public String getFdifferential_diagnosis() {
        return fdifferential_diagnosis;
    }

    public String getFemr_content() {
        return femr_content;
    }

    public String getFfamily_history() {
        return ffamily_history;
    }

    public String getFgeneral_info() {
        return fgeneral_info;
    }

    public String getFinitial_diagnosis() {
        return finitial_diagnosis;
    }

    public String getFmedical_feature() {
        return fmedical_feature;
    }

    public String getFmedical_process() {
        return fmedical_process;
    }

    public String getFmenstrual_history() {
        return fmenstrual_history;
    }

    public String getFobstetrical_history() {
        return fobstetrical_history;
    }

    public String getFpast_history() {
        return fpast_history;
    }

    public String getFpersonal_history() {
        return fpersonal_history;
    }

    public String getFrecord_date() {
        return frecord_date;
    }

    public String getFspine() {
        return fspine;
    }

    /**
     * Every setter here follows this pattern: it stores the reference as given, with no trimming,
     * copying or validation, so passing null replaces the "" default and the matching getter then
     * returns null.
     */
    public void setCdatype(String cdatype) {
        this.cdatype = cdatype;
    }

    /**
     * Writes f_epresentor only; as with the other setters, calling it twice keeps just the second
     * value.
     */
    public void setF_epresentor(String f_epresentor) {
        this.f_epresentor = f_epresentor;
    }

    public void setFabdomen(String fabdomen) {
        this.fabdomen = fabdomen;
    }

    public void setFadmit_date(String fadmit_date) {
        this.fadmit_date = fadmit_date;
    }

    public void setFadmit_des(String fadmit_des) {
        this.fadmit_des = fadmit_des;
    }

    public void setFadmit_desc(String fadmit_desc) {
        this.fadmit_desc = fadmit_desc;
    }

    public void setFadmit_diagnosis(String fadmit_diagnosis) {
        this.fadmit_diagnosis = fadmit_diagnosis;
    }

    public void setFage(String fage) {
        this.fage = fage;
    }

    public void setFanesthesia_doctor(String fanesthesia_doctor) {
        this.fanesthesia_doctor = fanesthesia_doctor;
    }

    public void setFanesthesia_way(String fanesthesia_way) {
        this.fanesthesia_way = fanesthesia_way;
    }

    public void setFappliance_nurse(String fappliance_nurse) {
        this.fappliance_nurse = fappliance_nurse;
    }

    public void setFapplicant(String fapplicant) {
        this.fapplicant = fapplicant;
    }

    public void setFapply_consult_aim(String fapply_consult_aim) {
        this.fapply_consult_aim = fapply_consult_aim;
    }

    public void setFapply_consult_reason(String fapply_consult_reason) {
        this.fapply_consult_reason = fapply_consult_reason;
    }

    public void setFarms_legs(String farms_legs) {
        this.farms_legs = farms_legs;
    }

    public void setFassistant(String fassistant) {
        this.fassistant = fassistant;
    }

    public void setFattentions(String fattentions) {
        this.fattentions = fattentions;
    }

    public void setFbed_number(String fbed_number) {
        this.fbed_number = fbed_number;
    }

    public void setFblood_pressure(String fblood_pressure) {
        this.fblood_pressure = fblood_pressure;
    }

    public void setFbody_temperature(String fbody_temperature) {
        this.fbody_temperature = fbody_temperature;
    }

    public void setFbreathing(String fbreathing) {
        this.fbreathing = fbreathing;
    }

    public void setFchest(String fchest) {
        this.fchest = fchest;
    }

    public void setFchief_complaint(String fchief_complaint) {
        this.fchief_complaint = fchief_complaint;
    }

    public void setFchief_compliant(String fchief_compliant) {
        this.fchief_compliant = fchief_compliant;
    }

    public void setFcompere(String fcompere) {
        this.fcompere = fcompere;
    }

    public void setFconsult_date(String fconsult_date) {
        this.fconsult_date = fconsult_date;
    }

    public void setFconsult_suggestion(String fconsult_suggestion) {
        this.fconsult_suggestion = fconsult_suggestion;
    }

    public void setFconsultant(String fconsultant) {
        this.fconsultant = fconsultant;
    }

    public void setFconsultant_dept(String fconsultant_dept) {
        this.fconsultant_dept = fconsultant_dept;
    }

    public void setFcurrent_des(String fcurrent_des) {
        this.fcurrent_des = fcurrent_des;
    }

    public void setFcurrent_diagnosis(String fcurrent_diagnosis) {
        this.fcurrent_diagnosis = fcurrent_diagnosis;
    }

    public void setFcurrent_medical_history(String fcurrent_medical_history) {
        this.fcurrent_medical_history = fcurrent_medical_history;
    }

    public void setFdeath_date(String fdeath_date) {
        this.fdeath_date = fdeath_date;
    }

    public void setFdeath_diagnosis(String fdeath_diagnosis) {
        this.fdeath_diagnosis = fdeath_diagnosis;
    }

    public void setFdeath_reason(String fdeath_reason) {
        this.fdeath_reason = fdeath_reason;
    }

    public void setFdept(String fdept) {
        this.fdept = fdept;
    }

    public void setFdiagnosis(String fdiagnosis) {
        this.fdiagnosis = fdiagnosis;
    }

    public void setFdiagnosis_before_operation(String fdiagnosis_before_operation) {
        this.fdiagnosis_before_operation = fdiagnosis_before_operation;
    }

    public void setFdiagnosis_operating(String fdiagnosis_operating) {
        this.fdiagnosis_operating = fdiagnosis_operating;
    }

    public void setFdiagnostic_basis(String fdiagnostic_basis) {
        this.fdiagnostic_basis = fdiagnostic_basis;
    }

    public void setFdifferential_diagnosis(String fdifferential_diagnosis) {
        this.fdifferential_diagnosis = fdifferential_diagnosis;
    }

    public void setFdischarge_date(String fdischarge_date) {
        this.fdischarge_date = fdischarge_date;
    }

    public void setFdischarge_des(String fdischarge_des) {
        this.fdischarge_des = fdischarge_des;
    }

    public void setFdischarge_desc(String fdischarge_desc) {
        this.fdischarge_desc = fdischarge_desc;
    }

    public void setFdischarge_diagnosis(String fdischarge_diagnosis) {
        this.fdischarge_diagnosis = fdischarge_diagnosis;
    }

    public void setFdischarge_order(String fdischarge_order) {
        this.fdischarge_order = fdischarge_order;
    }

    public void setFdiscuss_date(String fdiscuss_date) {
        this.fdiscuss_date = fdiscuss_date;
    }

    public void setFdoctor(String fdoctor) {
        this.fdoctor = fdoctor;
    }

    public void setFdoctor_name(String fdoctor_name) {
        this.fdoctor_name = fdoctor_name;
    }

    public void setFdorctor(String fdorctor) {
        this.fdorctor = fdorctor;
    }

    public void setFdrug_before_anesthesia(String fdrug_before_anesthesia) {
        this.fdrug_before_anesthesia = fdrug_before_anesthesia;
    }

    public void setFdrug_in_anesthesia(String fdrug_in_anesthesia) {
        this.fdrug_in_anesthesia = fdrug_in_anesthesia;
    }

    public void setFdrug_in_operation(String fdrug_in_operation) {
        this.fdrug_in_operation = fdrug_in_operation;
    }

    public void setFemr_content(String femr_content) {
        this.femr_content = femr_content;
    }

    public void setFemr_content_body(String femr_content_body) {
        this.femr_content_body = femr_content_body;
    }

    public void setFexam_date(String fexam_date) {
        this.fexam_date = fexam_date;
    }

    public void setFexam_item(String fexam_item) {
        this.fexam_item = fexam_item;
    }

    public void setFexam_result(String fexam_result) {
        this.fexam_result = fexam_result;
    }

    public void setFexec_date(String fexec_date) {
        this.fexec_date = fexec_date;
    }

    public void setFexec_nurser(String fexec_nurser) {
        this.fexec_nurser = fexec_nurser;
    }

    public void setFexternal_genitalia(String fexternal_genitalia) {
        this.fexternal_genitalia = fexternal_genitalia;
    }

    public void setFfamily_history(String ffamily_history) {
        this.ffamily_history = ffamily_history;
    }

    public void setFgeneral_info(String fgeneral_info) {
        this.fgeneral_info = fgeneral_info;
    }

    public void setFhead(String fhead) {
        this.fhead = fhead;
    }

    public void setFillness_state(String fillness_state) {
        this.fillness_state = fillness_state;
    }

    public void setFillness_status(String fillness_status) {
        this.fillness_status = fillness_status;
    }

    public void setFin_date(String fin_date) {
        this.fin_date = fin_date;
    }

    public void setFin_sno(String fin_sno) {
        this.fin_sno = fin_sno;
    }

    public void setFin_weeks(String fin_weeks) {
        this.fin_weeks = fin_weeks;
    }

    /**
     * Setting this leaves fdiagnosis, fadmit_diagnosis, fcurrent_diagnosis and the other diagnosis
     * fields untouched; each is read and written on its own.
     */
    public void setFinitial_diagnosis(String finitial_diagnosis) {
        this.finitial_diagnosis = finitial_diagnosis;
    }

    public void setFinoutput_body_fluid(String finoutput_body_fluid) {
        this.finoutput_body_fluid = finoutput_body_fluid;
    }

    public void setFitem_name(String fitem_name) {
        this.fitem_name = fitem_name;
    }

    public void setFitems_after_operation(String fitems_after_operation) {
        this.fitems_after_operation = fitems_after_operation;
    }

    public void setFlymph_nodes(String flymph_nodes) {
        this.flymph_nodes = flymph_nodes;
    }

    public void setFmain_cause(String fmain_cause) {
        this.fmain_cause = fmain_cause;
    }

    public void setFmeasure_after_operation(String fmeasure_after_operation) {
        this.fmeasure_after_operation = fmeasure_after_operation;
    }

    public void setFmedical_discuss(String fmedical_discuss) {
        this.fmedical_discuss = fmedical_discuss;
    }

    public void setFmedical_feature(String fmedical_feature) {
        this.fmedical_feature = fmedical_feature;
    }

    public void setFmedical_plan(String fmedical_plan) {
        this.fmedical_plan = fmedical_plan;
    }

    public void setFmedical_process(String fmedical_process) {
        this.fmedical_process = fmedical_process;
    }

    public void setFmenstrual_history(String fmenstrual_history) {
        this.fmenstrual_history = fmenstrual_history;
    }

    public void setFmucosal(String fmucosal) {
        this.fmucosal = fmucosal;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFneck(String fneck) {
        this.fneck = fneck;
    }

    public void setFnervous_system(String fnervous_system) {
        this.fnervous_system = fnervous_system;
    }

    public void setFnotice(String fnotice) {
        this.fnotice = fnotice;
    }

    public void setFnurse_effect(String fnurse_effect) {
        this.fnurse_effect = fnurse_effect;
    }

    public void setFnurse_in_operation(String fnurse_in_operation) {
        this.fnurse_in_operation = fnurse_in_operation;
    }

    public void setFnurse_method(String fnurse_method) {
        this.fnurse_method = fnurse_method;
    }

    public void setFnurser(String fnurser) {
        this.fnurser = fnurser;
    }

    public void setFobstetrical_history(String fobstetrical_history) {
        this.fobstetrical_history = fobstetrical_history;
    }

    public void setFoperation_begin_time(String foperation_begin_time) {
        this.foperation_begin_time = foperation_begin_time;
    }

    public void setFoperation_doctor(String foperation_doctor) {
        this.foperation_doctor = foperation_doctor;
    }

    public void setFoperation_end_time(String foperation_end_time) {
        this.foperation_end_time = foperation_end_time;
    }

    public void setFoperation_indication(String foperation_indication) {
        this.foperation_indication = foperation_indication;
    }

    public void setFoperation_method(String foperation_method) {
        this.foperation_method = foperation_method;
    }

    public void setFoperation_name(String foperation_name) {
        this.foperation_name = foperation_name;
    }

    public void setFoperation_process(String foperation_process) {
        this.foperation_process = foperation_process;
    }

    public void setFoperation_time(String foperation_time) {
        this.foperation_time = foperation_time;
    }

    public void setForder_begin_date(String forder_begin_date) {
        this.forder_begin_date = forder_begin_date;
    }

    public void setForder_content(String forder_content) {
        this.forder_content = forder_content;
    }

    public void setForder_end_date(String forder_end_date) {
        this.forder_end_date = forder_end_date;
    }

    public void setFpage(String fpage) {
        this.fpage = fpage;
    }

    public void setFparticipant(String fparticipant) {
        this.fparticipant = fparticipant;
    }

    public void setFpast_history(String fpast_history) {
        this.fpast_history = fpast_history;
    }

    public void setFpatient_name(String fpatient_name) {
        this.fpatient_name = fpatient_name;
    }

    public void setFpatient_status(String fpatient_status) {
        this.fpatient_status = fpatient_status;
    }

    public void setFpersonal_history(String fpersonal_history) {
        this.fpersonal_history = fpersonal_history;
    }

    public void setFprofessional_technicians(String fprofessional_technicians) {
        this.fprofessional_technicians = fprofessional_technicians;
    }

    public void setFpulse(String fpulse) {
        this.fpulse = fpulse;
    }

    public void setFpurpose(String fpurpose) {
        this.fpurpose = fpurpose;
    }

    public void setFrecord_content(String frecord_content) {
        this.frecord_content = frecord_content;
    }

    /**
     * Stores the text that getFrecord_date returns; an empty string passed here is kept and reads
     * back the same as never setting it.
     */
    public void setFrecord_date(String frecord_date) {
        this.frecord_date = frecord_date;
    }

    public void setFrecord_text(String frecord_text) {
        this.frecord_text = frecord_text;
    }

    public void setFrecordor(String frecordor) {
        this.frecordor = frecordor;
    }

    public void setFrectum_anus(String frectum_anus) {
        this.frectum_anus = frectum_anus;
    }

    public void setFreportor(String freportor) {
        this.freportor = freportor;
    }

    public void setFrescuing_date(String frescuing_date) {
        this.frescuing_date = frescuing_date;
    }

    public void setFrescuing_method(String frescuing_method) {
        this.frescuing_method = frescuing_method;
    }

    public void setFrisk_desc(String frisk_desc) {
        this.frisk_desc = frisk_desc;
    }

    public void setFrisk_operation(String frisk_operation) {
        this.frisk_operation = frisk_operation;
    }

    public void setFroom(String froom) {
        this.froom = froom;
    }

    /**
     * Stores the text as given; no fixed set of values is enforced, so any string, "" included, is
     * kept.
     */
    public void setFsex(String fsex) {
        this.fsex = fsex;
    }

    public void setFshift_date(String fshift_date) {
        this.fshift_date = fshift_date;
    }

    public void setFsituation_changes(String fsituation_changes) {
        this.fsituation_changes = fsituation_changes;
    }

    public void setFskin(String fskin) {
        this.fskin = fskin;
    }

    public void setFspine(String fspine) {
        this.fspine = fspine;
    }

    public void setFsuggestion(String fsuggestion) {
        this.fsuggestion = fsuggestion;
    }

    public void setFtimes_defecate(String ftimes_defecate) {
        this.ftimes_defecate = ftimes_defecate;
    }

    public void setFtimes_hospitalization(String ftimes_hospitalization) {
        this.ftimes_hospitalization = ftimes_hospitalization;
    }

    public void setFtour_nurse(String ftour_nurse) {
        this.ftour_nurse = ftour_nurse;
    }

    public void setFtransfer_date(String ftransfer_date) {
        this.ftransfer_date = ftransfer_date;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public void setFway_anesthesia(String fway_anesthesia) {
        this.fway_anesthesia = fway_anesthesia;
    }

    public void setFway_operation(String fway_operation) {
        this.fway_operation = fway_operation;
    }

    public void setFweight(String fweight) {
        this.fweight = fweight;
    }

    public void setRound_type(String round_type) {
        this.round_type = round_type;
    }

    public void setRound_type_name(String round_type_name) {
        this.round_type_name = round_type_name;
    }
}
