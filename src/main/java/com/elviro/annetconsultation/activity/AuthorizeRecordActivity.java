/*
 * Shows a patient's record-sharing authorization as a screen of check rows, lets the user change
 * it, and returns the edited authorization to the caller. onCreate reads the patient, the
 * consultation id, an AuthorizeBean and optional hospital data from the launching Intent. It
 * copies the EMR bean, PACS bean and the two "all" flags into fields, then binds the views and
 * draws each check icon from that state. Each click in onClick flips a flag in a bean or in a
 * field and redraws the affected icons. Every call to finish() packs the current state into a new
 * AuthorizeBean plus a comma-separated section string from buildSectionString and sets it as the
 * activity result.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.AuthorizeBean;
import com.elviro.annetconsultation.bean.AuthorizeEmrBean;
import com.elviro.annetconsultation.bean.AuthorizePacsBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

/**
 * One onClick dispatches on view id for every clickable row, master check and expand icon, so a
 * new row needs both a setOnClickListener call in initView and a case in onClick.
 */
public class AuthorizeRecordActivity extends BaseActivity implements View.OnClickListener
{
    private static String TAG = AuthorizeRecordActivity.class.getSimpleName();


    /**
     * Collapsible panel holding the four EMR rows; it is shown or hidden by the record expand
     * icon, and recordExpanded tracks which.
     */
    private View subitemMedical;
    private View rlEmrInHospital;
    private View rlEmrFirstCourse;
    private View rlEmrDailyVisit;
    private View rlEmrOther;

    /**
     * Master check for the EMR group; its image is redrawn by updateEmrIcons from
     * emrBean.isSelectd(), not only when it is clicked.
     */
    private ImageView emrOptionIcon;
    private ImageView emrInHospitalIcon;
    private ImageView emrFirstCourseIcon;
    private ImageView emrDailyVisitIcon;
    private ImageView emrOtherIcon;
    private ImageView adviceIcon;
    private View adviceSubitem;
    private ImageView examineIcon;
    private View examineSubitem;
    private ImageView radiologyDownIcon;
    /**
     * Collapsible panel toggled by the radiology expand icon, with radiologyExpanded recording its
     * current visibility.
     */
    private View radiologySubitem;
    /**
     * Clickable PACS rows, one per modality; each is paired with the pacs...Icon field of the same
     * suffix, which shows its checked state.
     */
    private View rlPacsCt;
    private View rlPacsMr;
    private View rlPacsDr;
    private View rlPacsPet;
    private View rlPacsDsa;
    private View rlPacsGs;
    private View rlPacsPa;
    private View rlPacsUs;
    private View rlPacsCr;
    private View rlPacsRf;
    private View rlPacsEcg;
    /**
     * Master check for the PACS group; clicking it selects or clears every modality through
     * pacsBean.
     */
    private ImageView pacsOptionIcon;
    private ImageView pacsCtIcon;
    private ImageView pacsMrIcon;
    private ImageView pacsDrIcon;
    private ImageView pacsPetIcon;
    private ImageView pacsDsaIcon;
    private ImageView pacsGsIcon;
    private ImageView pacsPaIcon;
    private ImageView pacsUsIcon;
    private ImageView pacsCrIcon;
    private ImageView pacsRfIcon;
    private ImageView pacsEcgIcon;
    private static String consultationId;
    /**
     * Patient shown in the header; onCreate stops before building the screen when it is null.
     */
    private PatientBean patientBean;
    /**
     * Authorization passed in by the caller; it is replaced in finish() by a new instance built
     * from the edited state.
     */
    private AuthorizeBean authorizeBean;
    /**
     * Working copies of the EMR and PACS choices; every row click changes them directly, and
     * finish() reads them back. emrBean stays null when onCreate returns early, and finish() tests
     * it to detect that case.
     */
    private AuthorizeEmrBean emrBean;
    private AuthorizePacsBean pacsBean;
    private ImageView recordDownIcon;

    private final int requestCode = 111;
    private final int resultCode = 100;
    private ArrayList<Attachment> attachments = new ArrayList<>();
    /**
     * Tracks whether subitemMedical is visible, so each tap on the record expand icon flips
     * between VISIBLE and GONE.
     */
    private boolean recordExpanded = false;
    /**
     * Mirrors emrBean.isSelectd() after every updateEmrIcons call; the master EMR click reads it
     * to decide whether to clear or select all.
     */
    private boolean emrSelected = false;
    private boolean adviceSelected = false;
    /**
     * Whole-group flags for orders and lab results; they have no sub-rows, are loaded from
     * authorizeBean in initData, flipped in onClick and written back in finish().
     */
    private boolean adviceAll = false;
    private boolean examineSelected = false;
    private boolean examineAll = false;
    /**
     * Tracks whether radiologySubitem is visible, flipped on each tap of the radiology expand
     * icon.
     */
    private boolean radiologyExpanded = false;
    /**
     * Mirrors pacsBean.isSelectd() after every updatePacsIcons call, in the same way emrSelected
     * does for the EMR group.
     */
    private boolean pacsSelected = false;
    private boolean referralMode = false;    // 转诊模式
    private ArrayList<String> selectedItems = new ArrayList<>();
    private NewHospitalBean hospitalBean = null;    // 医院信息

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize_medical_record);
        // All inputs arrive as Intent extras; the beans are deserialized from Serializable extras
        // under the keys "patient", "authorizeBean" and "hospital".
        consultationId = getIntent().getStringExtra("consultationId");
        patientBean = (PatientBean) getIntent().getSerializableExtra("patient");
        authorizeBean = (AuthorizeBean) getIntent().getSerializableExtra("authorizeBean");
        hospitalBean = (NewHospitalBean) getIntent().getSerializableExtra("hospital");

        // Any non-empty value for this extra turns referral mode on; the extra is read as a
        // String, so its content is not inspected.
        if (!CommonUtil.isEmpty(getIntent().getStringExtra("isReferralMode")))
        {
            referralMode = true;
        }

        // Without these three inputs the layout stays visible but no view is bound, no listener is
        // set and emrBean stays null. finish() then closes without setting a result, so the caller
        // sees the platform default RESULT_CANCELED.
        if (CommonUtil.isEmpty(consultationId) || patientBean == null || authorizeBean == null)
        {
            return;
        }

        // This must run before initView(), because the icon refresh there dereferences emrBean
        // and pacsBean.
        initData();
        initView();
    }

    /**
     * 读取授权信息
     */
    private void initData()
    {
        // The EMR and PACS beans taken here are the objects onClick edits in place, and finish()
        // later reads those same objects back.
        emrBean = authorizeBean.getAuthorizeEmrBean();
        pacsBean = authorizeBean.getAuthorizePacsBean();
        // Unboxing these getters into primitive boolean fields would throw if either returned a
        // null Boolean.
        adviceAll = authorizeBean.getIsAdviceAll();
        examineAll = authorizeBean.getIsExamineAll();
    }

    /**
     * 初始化
     */
    private void initView()
    {
        initViews();
        headBar.setBackgroundResource(R.color.common_bg_gray);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.GONE);
        patientName.setText(patientBean.getPatientName());
        patientBedId.setText(patientBean.getBedNo());
        patientAge.setText(patientBean.getAge());
        emrSummaryLayout.setVisibility(View.VISIBLE);
        emrTitle.setText(CommonUtil.getStringRes(R.string.medical_record));

        backIcon.setOnClickListener(this);
        // The record expand icon toggles subitemMedical. It is hidden further down for hospitals
        // whose CDS version is 2.0 or higher.
        recordDownIcon = (ImageView) findViewById(R.id.iv_authorize_record_down);
        recordDownIcon.setOnClickListener(this);

        emrOptionIcon = (ImageView) findViewById(R.id.iv_emr_option);
        emrOptionIcon.setOnClickListener(this);
        subitemMedical = findViewById(R.id.subitem_medical);
        subitemMedical.setOnClickListener(this);

        // The four EMR icons are only drawn here, never clicked; clicks land on the enclosing
        // rl_emr_* rows registered just below.
        emrInHospitalIcon = (ImageView) findViewById(R.id.iv_emr_in_hospital);
        emrFirstCourseIcon = (ImageView) findViewById(R.id.iv_emr_first_course);
        emrDailyVisitIcon = (ImageView) findViewById(R.id.iv_emr_daily_visit);
        emrOtherIcon = (ImageView) findViewById(R.id.iv_emr_other);

        rlEmrInHospital = findViewById(R.id.rl_emr_in_hospital);
        rlEmrFirstCourse = findViewById(R.id.rl_emr_first_course);
        rlEmrDailyVisit = findViewById(R.id.rl_emr_daily_visit);
        rlEmrOther = findViewById(R.id.rl_emr_other);
        rlEmrInHospital.setOnClickListener(this);
        rlEmrFirstCourse.setOnClickListener(this);
        rlEmrDailyVisit.setOnClickListener(this);
        rlEmrOther.setOnClickListener(this);

        adviceIcon = (ImageView) findViewById(R.id.iv_authorize_advice);
        adviceIcon.setOnClickListener(this);
        adviceSubitem = findViewById(R.id.subitem_advice);

        examineIcon = (ImageView) findViewById(R.id.iv_authorize_examine);
        examineIcon.setOnClickListener(this);
        examineSubitem = findViewById(R.id.subitem_examine);

        radiologyDownIcon = (ImageView) findViewById(R.id.iv_authorize_radiology_down);
        radiologyDownIcon.setOnClickListener(this);
        radiologySubitem = findViewById(R.id.subitem_radiology);


        // Each modality row is clickable as a whole, and its icon, found afterwards, only shows
        // state. CT, MR, DR, PET, DSA, GS, PA, US, CR, RF and ECG each follow the same pairing.
        rlPacsCt = findViewById(R.id.rl_pacs_ct);
        rlPacsCt.setOnClickListener(this);
        rlPacsMr = findViewById(R.id.rl_pacs_mr);
        rlPacsMr.setOnClickListener(this);
        rlPacsDr = findViewById(R.id.rl_pacs_dr);
        rlPacsDr.setOnClickListener(this);
        rlPacsPet = findViewById(R.id.rl_pacs_pet);
        rlPacsPet.setOnClickListener(this);
        rlPacsDsa = findViewById(R.id.rl_pacs_dsa);
        rlPacsDsa.setOnClickListener(this);
        rlPacsGs = findViewById(R.id.rl_pacs_gs);
        rlPacsGs.setOnClickListener(this);
        rlPacsPa = findViewById(R.id.rl_pacs_pa);
        rlPacsPa.setOnClickListener(this);
        rlPacsUs = findViewById(R.id.rl_pacs_us);
        rlPacsUs.setOnClickListener(this);
        rlPacsCr = findViewById(R.id.rl_pacs_cr);
        rlPacsCr.setOnClickListener(this);
        rlPacsRf = findViewById(R.id.rl_pacs_rf);
        rlPacsRf.setOnClickListener(this);
        rlPacsEcg = findViewById(R.id.rl_pacs_ecg);
        rlPacsEcg.setOnClickListener(this);
        pacsOptionIcon = (ImageView) findViewById(R.id.iv_pacs_option);
        pacsOptionIcon.setOnClickListener(this);
        pacsCtIcon = (ImageView) findViewById(R.id.iv_pacs_ct);
        pacsMrIcon = (ImageView) findViewById(R.id.iv_pacs_mr);
        pacsDrIcon = (ImageView) findViewById(R.id.iv_pacs_dr);
        pacsPetIcon = (ImageView) findViewById(R.id.iv_pacs_pet);
        pacsDsaIcon = (ImageView) findViewById(R.id.iv_pacs_dsa);
        pacsGsIcon = (ImageView) findViewById(R.id.iv_pacs_gs);
        pacsPaIcon = (ImageView) findViewById(R.id.iv_pacs_pa);
        pacsUsIcon = (ImageView) findViewById(R.id.iv_pacs_us);
        pacsCrIcon = (ImageView) findViewById(R.id.iv_pacs_cr);
        pacsRfIcon = (ImageView) findViewById(R.id.iv_pacs_rf);
        pacsEcgIcon = (ImageView) findViewById(R.id.iv_pacs_ecg);

        // These refreshes use every icon field, so they have to stay after all the findViewById
        // calls above. They also set emrSelected and pacsSelected from the beans so that the first
        // master click toggles in the right direction.
        updateEmrIcons(emrBean);
        updatePacsIcons(pacsBean);
        updateAdviceIcon(adviceAll);
        updateExamineIcon(examineAll);
        findViewById(R.id.lv_authorize_record_all).setOnClickListener(this);

        // With a null hospitalBean the icon stays visible. Otherwise the configured CDS version is
        // compared numerically, so for example 2.0 or 2.5 hides the icon and 1.9 keeps it.
        if ((null != hospitalBean) && (hospitalBean.getOrganizationConfig().getCdsVersion() >= 2.0))
        {
            recordDownIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v)
    {
        // Ids not listed here, such as the subitem_medical panel and lv_authorize_record_all,
        // which also have this listener, fall through the switch without any action.
        switch (v.getId())
        {
            case R.id.iv_basehead_back:
                // Going back calls the overridden finish(), so the current choices are returned as
                // the result rather than dropped.
                finish();
                break;
            case R.id.iv_authorize_advice:
                // Advice and examine have no sub-rows; flipping the flag and redrawing the single
                // icon is all that is needed, and the value is sent back only in finish().
                this.adviceAll = !this.adviceAll;
                updateAdviceIcon(this.adviceAll);
                break;
            case R.id.iv_authorize_examine:
                this.examineAll = !this.examineAll;
                updateExamineIcon(this.examineAll);
                break;
            case R.id.iv_authorize_radiology_down:
                Logger.logInfo(AuthorizeRecordActivity.class, "下拉！");

                // A plain visibility toggle: if the panel is collapsed it is shown, otherwise it
                // is hidden, and the flag is kept in step so the next tap reverses it.
                if (!radiologyExpanded)
                {
                    radiologySubitem.setVisibility(View.VISIBLE);
                    radiologyExpanded = true;
                }
                else
                {
                    radiologySubitem.setVisibility(View.GONE);
                    radiologyExpanded = false;
                }
                break;
            case R.id.iv_authorize_record_down:
                if (!recordExpanded)
                {
                    subitemMedical.setVisibility(View.VISIBLE);
                    recordExpanded = true;
                }
                else
                {
                    subitemMedical.setVisibility(View.GONE);
                    recordExpanded = false;
                }
                break;
            case R.id.iv_pacs_option:
                // The branch depends on pacsSelected, which updatePacsIcons last set from
                // pacsBean.isSelectd(). If one modality is checked and isSelectd() reports true, a
                // master tap clears all of them. If isSelectd() reports false, the tap selects
                // all.
                if (pacsSelected)
                {
                    pacsSelected = false;
                    pacsBean.clearPacsBean();
                    pacsOptionIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsSelected = true;
                    pacsBean.selectAllPacsBean();
                    pacsOptionIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                // Redrawing from the bean overrides the image just set above and writes
                // pacsSelected again, so the flag always ends up matching what the bean reports.
                updatePacsIcons(pacsBean);
                break;
            case R.id.iv_emr_option:
                if (emrSelected)
                {
                    emrSelected = false;
                    emrBean.clearEmrBean();
                    emrOptionIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    emrSelected = true;
                    emrBean.selectAllEmrBean();
                    emrOptionIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updateEmrIcons(emrBean);
                break;
            case R.id.rl_emr_in_hospital:
                // Each EMR row flips a single flag in emrBean; updateEmrIcons then redraws all
                // four rows and the master check, so the master follows the new state of the
                // group.
                if (emrBean.isInHospital())
                {
                    emrBean.setInHospital(false);
                    emrInHospitalIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    emrBean.setInHospital(true);
                    emrInHospitalIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                // Needed so the master EMR icon and emrSelected change when this row alone changes
                // the group's isSelectd() result.
                updateEmrIcons(emrBean);
                break;
            case R.id.rl_emr_first_course:
                if (emrBean.isFirstCourse())
                {
                    emrBean.setFirstCourse(false);
                    emrFirstCourseIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    emrBean.setFirstCourse(true);
                    emrFirstCourseIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updateEmrIcons(emrBean);
                break;
            case R.id.rl_emr_daily_visit:
                if (emrBean.isDailyVisit())
                {
                    emrBean.setDailyVisit(false);
                    emrDailyVisitIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    emrBean.setDailyVisit(true);
                    emrDailyVisitIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updateEmrIcons(emrBean);
                break;


            case R.id.rl_emr_other:
                if (emrBean.isOther())
                {
                    emrBean.setOther(false);
                    emrOtherIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    emrBean.setOther(true);
                    emrOtherIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updateEmrIcons(emrBean);

                break;




            case R.id.rl_pacs_ct:
                // Each modality row follows the same pattern as the EMR rows: flip one flag in
                // pacsBean, set its icon, then redraw the whole PACS group with the master check.
                if (pacsBean.isCT())
                {
                    pacsBean.setCT(false);
                    pacsCtIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setCT(true);
                    pacsCtIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                // Keeps pacsSelected in step when toggling a single modality changes
                // pacsBean.isSelectd(), for example unchecking the last checked modality.
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_mr:
                if (pacsBean.isMR())
                {
                    pacsBean.setMR(false);
                    pacsMrIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setMR(true);
                    pacsMrIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_dr:
                if (pacsBean.isDR())
                {
                    pacsBean.setDR(false);
                    pacsDrIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setDR(true);
                    pacsDrIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_pet:
                if (pacsBean.isPET())
                {
                    pacsBean.setPET(false);
                    pacsPetIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setPET(true);
                    pacsPetIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_dsa:
                if (pacsBean.isDSA())
                {
                    pacsBean.setDSA(false);
                    pacsDsaIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setDSA(true);
                    pacsDsaIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_gs:
                if (pacsBean.isGS())
                {
                    pacsBean.setGS(false);
                    pacsGsIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setGS(true);
                    pacsGsIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_pa:
                if (pacsBean.isPA())
                {
                    pacsBean.setPA(false);
                    pacsPaIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setPA(true);
                    pacsPaIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_us:
                if (pacsBean.isUS())
                {
                    pacsBean.setUS(false);
                    pacsUsIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setUS(true);
                    pacsUsIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_cr:
                if (pacsBean.isCR())
                {
                    pacsBean.setCR(false);
                    pacsCrIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setCR(true);
                    pacsCrIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_rf:
                if (pacsBean.isRF())
                {
                    pacsBean.setRF(false);
                    pacsRfIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setRF(true);
                    pacsRfIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;
            case R.id.rl_pacs_ecg:
                if (pacsBean.isECG())
                {
                    pacsBean.setECG(false);
                    pacsEcgIcon.setImageResource(R.drawable.annet_check_circle_grey);
                }
                else
                {
                    pacsBean.setECG(true);
                    pacsEcgIcon.setImageResource(R.drawable.annet_general_check_blue);
                }
                updatePacsIcons(pacsBean);
                break;

        }
    }

    /**
     * A blue check means the whole examine group is authorized and a grey circle means it is not;
     * updateAdviceIcon below uses the same two drawables.
     */
    private void updateExamineIcon(boolean boo)
    {
        if (boo)
        {
            examineIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            examineIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }
    }

    private void updateAdviceIcon(boolean boo)
    {
        if (boo)
        {
            adviceIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            adviceIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }
    }

    /**
     * Builds the section string the caller receives. It has up to four comma-separated parts in a
     * fixed order: orders, lab results, EMR and PACS. Example: advice on, examine off, EMR
     * selected with only in-hospital, PACS selected with only CT gives
     * "PROC_OR_GETZYORDERS,proc_emr_get_all:3013001,PROC_OR_GETEHRCOMMEXAM:CT". With nothing
     * chosen it returns an empty string.
     */
    public static String buildSectionString(AuthorizeBean authorizeBean)
    {
        String ret = "";
        Boolean isAdviceAll = authorizeBean.getIsAdviceAll();
        Boolean isExamineAll = authorizeBean.getIsExamineAll();
        AuthorizeEmrBean authorizeEmrBean = authorizeBean.getAuthorizeEmrBean();
        AuthorizePacsBean authorizePacsBean = authorizeBean.getAuthorizePacsBean();

        // The orders part starts the string, so it never needs a leading comma.
        if (isAdviceAll)
        {
            ret = "PROC_OR_GETZYORDERS";
        }

        // Inside this block the combined test reduces to isAdviceAll. The lab part is appended
        // after a comma when orders were added, and otherwise it starts the string. Both on gives
        // "PROC_OR_GETZYORDERS,PROC_OR_GETLABDETAIL".
        if (isExamineAll)
        {
            if (isAdviceAll && isExamineAll)
            {
                ret += ",PROC_OR_GETLABDETAIL";
            }
            else
            {
                ret = "PROC_OR_GETLABDETAIL";
            }
        }


        // Every selected EMR category appends its codes, each followed by a dot, after the colon;
        // the trailing dot is cut off below.
        String strEMR_ret = "proc_emr_get_all:";
        if (authorizeEmrBean.isInHospital())
        {
            strEMR_ret += "3013001.";
        }
        if (authorizeEmrBean.isFirstCourse())
        {
            strEMR_ret += "3013101.";
        }
        if (authorizeEmrBean.isDailyVisit())
        {
            strEMR_ret += "3013102.";
        }
        // The "other" category contributes many codes at once, so turning on this single row
        // authorizes every listed code together.
        if (authorizeEmrBean.isOther())
        {
            strEMR_ret += "3013002.3013003.3013004.3013104.3013105.3013106.3013107.3013108" +
                    ".3013109.3013110.3013111.3013112.3013113.3013114.3013115." +
                    "3013201.3013301.3013401.3013501.3013601.3013701.3013702.3013801." +
                    "3013901.30131001.30131002.";
        }

        // Removes the final character, which is the last appended dot. With no EMR category
        // checked that character is the colon, leaving "proc_emr_get_all", but this part is only
        // used when isSelectd() is true.
        strEMR_ret = strEMR_ret.substring(0, strEMR_ret.length() - 1);

        // Modality tokens are appended in a fixed order (CT, MR, DR, PET, DSA, GS, PA, US, CR, RF,
        // ECG), each followed by a dot. CT and MR checked gives "PROC_OR_GETEHRCOMMEXAM:CT.MR"
        // after the trim below.
        String strPACS_ret = "PROC_OR_GETEHRCOMMEXAM:";

        if (authorizePacsBean.isCT())
        {
            strPACS_ret += "CT.";
        }
        if (authorizePacsBean.isMR())
        {
            strPACS_ret += "MR.";
        }
        if (authorizePacsBean.isDR())
        {
            strPACS_ret += "DR.";
        }
        if (authorizePacsBean.isPET())
        {
            strPACS_ret += "PET.";
        }
        if (authorizePacsBean.isDSA())
        {
            strPACS_ret += "DSA.";
        }
        if (authorizePacsBean.isGS())
        {
            strPACS_ret += "GS.";
        }
        if (authorizePacsBean.isPA())
        {
            strPACS_ret += "PA.";
        }
        if (authorizePacsBean.isUS())
        {
            strPACS_ret += "US.";
        }
        if (authorizePacsBean.isCR())
        {
            strPACS_ret += "CR.";
        }
        if (authorizePacsBean.isRF())
        {
            strPACS_ret += "RF.";
        }
        if (authorizePacsBean.isECG())
        {
            strPACS_ret += "ECG.";
        }

        // Same trim as for EMR: it drops the trailing dot, or the colon when no modality is
        // checked.
        strPACS_ret = strPACS_ret.substring(0, strPACS_ret.length() - 1);

        // The EMR and PACS parts are added only when their beans report isSelectd(); a comma is
        // placed before each part only when something is already in ret.
        if (authorizeEmrBean.isSelectd())
        {
            ret += ((ret.isEmpty() ? "" : ",") + strEMR_ret);
        }
        if (authorizePacsBean.isSelectd())
        {
            ret += ((ret.isEmpty() ? "" : ",") + strPACS_ret);
        }

        return ret;
    }

    /**
     * Redraws all eleven modality icons and the master PACS check from the bean, and sets
     * pacsSelected as a side effect; the parameter shadows the field of the same name.
     */
    private void updatePacsIcons(AuthorizePacsBean pacsBean)
    {
        if (pacsBean.isCT())
        {
            pacsCtIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsCtIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isMR())
        {
            pacsMrIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsMrIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isDR())
        {
            pacsDrIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsDrIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isPET())
        {
            pacsPetIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsPetIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isDSA())
        {
            pacsDsaIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsDsaIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isGS())
        {
            pacsGsIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsGsIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isPA())
        {
            pacsPaIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsPaIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isUS())
        {
            pacsUsIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsUsIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isCR())
        {
            pacsCrIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsCrIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isRF())
        {
            pacsRfIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsRfIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (pacsBean.isECG())
        {
            pacsEcgIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsEcgIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }


        // The master check and pacsSelected follow isSelectd() rather than being tracked
        // separately, so they stay consistent after any single-row or master click.
        if (pacsBean.isSelectd())
        {
            pacsSelected = true;
            pacsOptionIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            pacsSelected = false;
            pacsOptionIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

    }

    /**
     * Redraws the four EMR icons and the master EMR check from the bean, and sets emrSelected; the
     * parameter shadows the emrBean field.
     */
    private void updateEmrIcons(AuthorizeEmrBean emrBean)
    {
        if (emrBean.isInHospital())
        {
            emrInHospitalIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            emrInHospitalIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (emrBean.isFirstCourse())
        {
            emrFirstCourseIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            emrFirstCourseIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (emrBean.isDailyVisit())
        {
            emrDailyVisitIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            emrDailyVisitIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        if (emrBean.isOther())
        {
            emrOtherIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            emrOtherIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }

        // Syncing emrSelected here lets the next master EMR click decide correctly whether to
        // clear or select all.
        if (emrBean.isSelectd())
        {
            emrSelected = true;
            emrOptionIcon.setImageResource(R.drawable.annet_general_check_blue);
        }
        else
        {
            emrSelected = false;
            emrOptionIcon.setImageResource(R.drawable.annet_check_circle_grey);
        }
    }

    @Override
    public void finish()
    {
        // emrBean is null only when onCreate returned early, so there is no state to return and
        // the activity closes without a result.
        if (emrBean == null)
        {
            super.finish();
            return;
        }
        Intent intent = new Intent();
        // A new AuthorizeBean is built from the edited beans and the two flags, so the caller
        // receives the state from this screen rather than the object it sent.
        authorizeBean = new AuthorizeBean(emrBean, pacsBean, adviceAll, examineAll);

        // The caller receives two forms of the same choices: the section string under "strSection"
        // and the bean under "authorizeBean".
        String strSection = buildSectionString(authorizeBean);
        Logger.logInfo(AuthorizeRecordActivity.class, strSection);
        intent.putExtra("strSection", strSection);

        Bundle bundle = new Bundle();
        bundle.putSerializable("authorizeBean", authorizeBean);
        intent.putExtras(bundle);


        // RESULT_OK is set on every finish that reaches this point, including the back button, so
        // closing the screen by any path that calls finish() counts as confirming the choices.
        setResult(RESULT_OK, intent);
        super.finish();
    }
}
