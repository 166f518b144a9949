/*
 * Drives the text labels placed around a DICOM image view. initView must run first to look up each
 * label in the given layout; until then every label field is null, and the helpers skip null
 * labels. setDicomViewAroundInfo fills the patient and study labels from a DicomViewAroundParam.
 * showDicomViewAroundInfo records a show flag and then either refills those labels or hides them.
 * Each of these two methods can call the other, so a hidden state is reapplied after every refill.
 * The other setters update single labels, and setProgressDicomLoad raises a heartbeat flag that
 * GetHeartBeatState reports.
 */
package com.elviro.annetconsultation.bean;

import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

public class DicomViewAroundInfo {
    /**
     * The window center, window width, image number, progress and net speed labels are left out of
     * the hide list in showDicomViewAroundInfo, so they stay as they were when the info is hidden.
     */
    private TextView tv_dicomview_center, tv_dicomview_width, tv_dicomview_number,
            tv_dicomview_name_sex, tv_dicomview_birth_age, tv_dicomview_study_id, tv_dicomview_study_type,
            tv_dicomview_hospital_name, tv_dicomview_seriesdescription, tv_dicomview_bodypartexamined,
            tv_dicomview_study_start_time, tv_dicomview_study_time,
            tv_dicomview_left, tv_dicomview_up, tv_dicomview_right, tv_dicomview_below,
            tv_dicomview_progress, tv_dicomview_zoom, tv_dicomview_netspeed, tv_dicomview_slicelocation,
            tv_dicomview_slicethickness, tv_dicomview_rows_columns, tv_dicomview_position_5;
    /**
     * initView resets this flag to false. Only setProgressDicomLoad sets it to true, and it does
     * so when it receives empty text.
     */
    private boolean mbHeartBeatState = false;
    /**
     * Starts true. While it is false, every setDicomViewAroundInfo call hides the patient and
     * study labels right after filling them.
     */
    private boolean mbShow = true;


    /**
     * Pass the inflated layout that contains these ids. Any id the layout lacks leaves its field
     * null, and the setters below then do nothing for that label.
     */
    public void initView(View view) {
        tv_dicomview_name_sex = view.findViewById(R.id.tv_dicomview_name_sex);
        tv_dicomview_birth_age = view.findViewById(R.id.tv_dicomview_birth_age);
        tv_dicomview_study_id = view.findViewById(R.id.tv_dicomview_study_id);
        tv_dicomview_study_type = view.findViewById(R.id.tv_dicomview_study_type);
        tv_dicomview_hospital_name = view.findViewById(R.id.tv_dicomview_hospital_name);
        tv_dicomview_seriesdescription = view.findViewById(R.id.tv_dicomview_seriesdescription);
        tv_dicomview_bodypartexamined = view.findViewById(R.id.tv_dicomview_bodypartexamined);
        tv_dicomview_study_start_time = view.findViewById(R.id.tv_dicomview_study_start_time);
        tv_dicomview_study_time = view.findViewById(R.id.tv_dicomview_study_time);
        tv_dicomview_up = view.findViewById(R.id.tv_dicomview_up);
        tv_dicomview_left = view.findViewById(R.id.tv_dicomview_left);
        tv_dicomview_right = view.findViewById(R.id.tv_dicomview_right);
        tv_dicomview_below = view.findViewById(R.id.tv_dicomview_below);
        tv_dicomview_netspeed = view.findViewById(R.id.tv_dicomview_netspeed);
        tv_dicomview_width = view.findViewById(R.id.tv_dicomview_width);
        tv_dicomview_center = view.findViewById(R.id.tv_dicomview_center);
        tv_dicomview_number = view.findViewById(R.id.tv_dicomview_number);
        tv_dicomview_progress = view.findViewById(R.id.tv_dicomview_progress);
        tv_dicomview_zoom = view.findViewById(R.id.tv_dicomview_zoom);
        tv_dicomview_position_5 = view.findViewById(R.id.tv_dicomview_position_5);

        tv_dicomview_slicelocation = view.findViewById(R.id.tv_dicomview_slicelocation);
        tv_dicomview_slicethickness = view.findViewById(R.id.tv_dicomview_slicethickness);
        tv_dicomview_rows_columns = view.findViewById(R.id.tv_dicomview_rows_columns);

        mbHeartBeatState = false;
    }

    /**
     * Each label goes through setTextView, so an empty value hides its label and a long value is
     * cut to 22 characters. dicomViewAroundParam must be non-null.
     */
    public void setDicomViewAroundInfo(DicomViewAroundParam dicomViewAroundParam) {

        // Example: name "A" with gender "M" gives "A M". A gender with no name gives " M", with a
        // leading space.
        String nameNsex = "";
        if (!CommonUtil.isEmpty(dicomViewAroundParam.getPatientName())) {
            nameNsex += dicomViewAroundParam.getPatientName();
        }
        if (!CommonUtil.isEmpty(dicomViewAroundParam.getPatientGender())) {
            nameNsex += " " + dicomViewAroundParam.getPatientGender();
        }
        setTextView(tv_dicomview_name_sex, nameNsex);


        // Joined without any emptiness check, so this label stays visible even when both parts are
        // empty. Example: date D and age N give "D(N)".
        setTextView(tv_dicomview_birth_age, dicomViewAroundParam.getPatientBirthDate()
                + "(" + dicomViewAroundParam.getPatientAge() + ")");
        setTextView(tv_dicomview_study_id, dicomViewAroundParam.getPatientId());

        // The parts are joined with "-". When only the manufacturer is present, the text starts
        // with "-".
        String modalityAndManufacturer = "";
        if (!CommonUtil.isEmpty(dicomViewAroundParam.getModality())) {
            modalityAndManufacturer += dicomViewAroundParam.getModality();

        }
        if (!CommonUtil.isEmpty(dicomViewAroundParam.getManufacturer())) {

            modalityAndManufacturer += "-" + dicomViewAroundParam.getManufacturer();
        }
        setTextView(tv_dicomview_study_type, modalityAndManufacturer);


        setTextView(tv_dicomview_hospital_name, dicomViewAroundParam.getInstitutionName());
        setTextView(tv_dicomview_seriesdescription, dicomViewAroundParam.getSeriesDescription());
        setTextView(tv_dicomview_bodypartexamined, dicomViewAroundParam.getBodyPartExamined());
        setTextView(tv_dicomview_study_start_time, dicomViewAroundParam.getStudyDate() + " " + dicomViewAroundParam.getStudyTime());

        // Four cases: with both empty the label is hidden; a date alone or a time alone is shown
        // as it is; with both present the text is "date time".
        String contentDateContentTime = dicomViewAroundParam.getContentDate();
        String contentTime = dicomViewAroundParam.getContentTime();
        if (CommonUtil.isEmpty(contentDateContentTime) && CommonUtil.isEmpty(contentTime)) {
            contentDateContentTime = "";
        } else if (!CommonUtil.isEmpty(contentDateContentTime) && CommonUtil.isEmpty(contentTime)) {
            // only the date is present; keep it as is
        } else if (CommonUtil.isEmpty(contentDateContentTime) && !CommonUtil.isEmpty(contentTime)) {
            contentDateContentTime = contentTime;
        } else {
            contentDateContentTime += " " + contentTime;
        }
        setTextView(tv_dicomview_study_time, contentDateContentTime);

        // Made visible regardless of content. setZoomRate supplies its text.
        if (tv_dicomview_zoom != null)
            tv_dicomview_zoom.setVisibility(View.VISIBLE);

        String strSliceLocation = dicomViewAroundParam.getSliceLocation();
        // The "SL:" and "ST:" prefixes are added only to non-empty values, so a missing value
        // hides its label instead of showing a bare prefix.
        setTextView(tv_dicomview_slicelocation, CommonUtil.isEmpty(strSliceLocation) ? "" : "SL:" + strSliceLocation);
        String strSliceThickness = dicomViewAroundParam.getSliceThickness();
        setTextView(tv_dicomview_slicethickness, CommonUtil.isEmpty(strSliceThickness) ? "" : "ST:" + strSliceThickness);

        String rowsColumns = "";
        String strRows = dicomViewAroundParam.getRows();
        String strColumns = dicomViewAroundParam.getColumns();
        // Shown only when both rows and columns are present. Example: rows 512 and columns 512
        // give "RES:512 x 512".
        if (!CommonUtil.isEmpty(strRows) && !CommonUtil.isEmpty(strColumns)) {
            rowsColumns = "RES:" + strRows + " x " + strColumns;//分辨率
        }
        setTextView(tv_dicomview_rows_columns, rowsColumns);

        // Entries 0 to 3 go to the left, up, right and below labels, and an optional fifth entry
        // goes to the extra label. When the array is null or has fewer than four entries, these
        // labels keep their earlier text and visibility.
        String[] patientPositions = dicomViewAroundParam.getPatientPosition();
        if (patientPositions != null && patientPositions.length >= 4) {
            setTextView(tv_dicomview_left, patientPositions[0]);
            setTextView(tv_dicomview_up, patientPositions[1]);
            setTextView(tv_dicomview_right, patientPositions[2]);
            setTextView(tv_dicomview_below, patientPositions[3]);
            if (patientPositions.length >= 5) {
                setTextView(tv_dicomview_position_5, patientPositions[4]);
            } else {
                setTextViewInvisible(tv_dicomview_position_5);
            }
        }

        // Reapplies the hidden state, because the setTextView calls above made the filled labels
        // visible again.
        if (!mbShow) {
            showDicomViewAroundInfo(false, dicomViewAroundParam);
        }
    }

    /**
     * When bShow is true, this refills and shows the patient and study labels, so the param must
     * be non-null. When it is false, only the listed labels are hidden.
     */
    public void showDicomViewAroundInfo(boolean bShow, DicomViewAroundParam dicomViewAroundParam) {
        mbShow = bShow;
        if (mbShow) {
            setDicomViewAroundInfo(dicomViewAroundParam);
        } else {
            setTextViewInvisible(tv_dicomview_name_sex);
            setTextViewInvisible(tv_dicomview_birth_age);
            setTextViewInvisible(tv_dicomview_study_id);
            setTextViewInvisible(tv_dicomview_study_type);
            setTextViewInvisible(tv_dicomview_hospital_name);
            setTextViewInvisible(tv_dicomview_seriesdescription);
            setTextViewInvisible(tv_dicomview_bodypartexamined);
            setTextViewInvisible(tv_dicomview_study_start_time);
            setTextViewInvisible(tv_dicomview_study_time);

            setTextViewInvisible(tv_dicomview_left);
            setTextViewInvisible(tv_dicomview_up);
            setTextViewInvisible(tv_dicomview_right);
            setTextViewInvisible(tv_dicomview_below);
            setTextViewInvisible(tv_dicomview_zoom);
            setTextViewInvisible(tv_dicomview_position_5);
            setTextViewInvisible(tv_dicomview_slicelocation);
            setTextViewInvisible(tv_dicomview_slicethickness);
            setTextViewInvisible(tv_dicomview_rows_columns);
        }
    }

    /**
     * GONE removes the label from layout space as well as from view.
     */
    private void setTextViewInvisible(TextView textView) {
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Example: a 30-character text becomes its first 21 characters plus "...", which is 24
     * characters. A 22-character text is shown unchanged.
     */
    private void setTextView(TextView textView, String textInfo) {
        if (null != textView) {
            textView.setVisibility(View.VISIBLE);
            if (!CommonUtil.isEmpty(textInfo)) {
                if (textInfo.length() > 22) {
                    textInfo = textInfo.substring(0, 22 - 1) + "...";
                }
                textView.setText(textInfo);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * winWidthText goes to the width label and winCenterText to the center label.
     */
    public void showDicomWinWidth_WinCenterValue(String winWidthText, String winCenterText) {
        UiHelper.setTextViewValue(tv_dicomview_center, winCenterText);
        UiHelper.setTextViewValue(tv_dicomview_width, winWidthText);
    }

    public void setCurrentPlay(String text) {
        UiHelper.setTextViewValue(tv_dicomview_number, text);
    }

    /**
     * Example: "1.5" is displayed as "Zoom:1.5".
     */
    public void setZoomRate(String rateText) {
        rateText = "Zoom:" + rateText;
        UiHelper.setTextViewValue(tv_dicomview_zoom, rateText);
    }

    /**
     * Empty text hides the label through setTextView and also sets the heartbeat flag. text must
     * be non-null whenever the label exists, because text.isEmpty() is called on it.
     */
    public void setProgressDicomLoad(String text) {
        if (tv_dicomview_progress != null) {
            setTextView(tv_dicomview_progress, text);
            if (text.isEmpty()) {
                mbHeartBeatState = true;
            }
        }
    }

    /**
     * Hides the progress label without touching the heartbeat flag.
     */
    public void setProgressDicomLoadGONE() {
        setTextViewInvisible(tv_dicomview_progress);
    }

    public void setNetSpeed(String text) {
        UiHelper.setTextViewValue(tv_dicomview_netspeed, text);
    }

    /**
     * INVISIBLE keeps the label's layout space, unlike the GONE used by the other hide paths.
     */
    public void setNetSpeedVisibility(boolean mbshow) {
        if (tv_dicomview_netspeed != null) {
            tv_dicomview_netspeed.setVisibility(mbshow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Reports true once empty progress text has been set since the last initView.
     */
    public boolean GetHeartBeatState() {
        return mbHeartBeatState;
    }
}
