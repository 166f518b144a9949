/*
 * Lets the user search for a patient in three tabs (in-hospital, outpatient and discharged), each
 * a SearchPatientFragment built with the hospital from the intent. A chosen patient comes back
 * through handlePatientSelected, which branches on the isSelectRecord extra. In record mode, the
 * patient and the updated hospital go back to the caller with result code 200. Otherwise, the
 * patient becomes the hospital's focus patient, the hospital is saved through DaoManager, and an
 * EventBus ResultWrapper announces the association. Extras must be read before the views are
 * built, because each fragment is created with hospitalInfo.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter2;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.event.ResultWrapper;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 根据条件搜索患者
 */
public class SearchPatientActivity extends MVPBaseActivity<SearchPatientView, Object> implements SearchPatientView {
  /**
   * Read from the hospitalInfo extra and null if the extra is absent. The same object is handed to
   * every tab fragment, then mutated and either returned or saved.
   */
  private NewHospitalBean hospitalInfo;

  private TabLayout tabLayout;

  private ViewPager viewPager;

  private PagerAdapter pagerAdapter;

  // 选择[以往病历]的患者
  private boolean selectRecord;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_search_patient_new);

    // Must run before initViews, which passes hospitalInfo into the fragments.
    loadIntentExtras();

    initViews();
  }

  private void loadIntentExtras() {
    Intent intent = getIntent();
    if (intent != null) {
      hospitalInfo = (NewHospitalBean) intent.getSerializableExtra("hospitalInfo");
      // A missing extra gives false, so the screen defaults to associating the patient.
      selectRecord = getIntent().getBooleanExtra("isSelectRecord", false);
    }
  }

  protected void initViews() {
    findViewById(R.id.iv_back).setOnClickListener(view -> finish());

    tabLayout = findViewById(R.id.tl_search_tab);
    viewPager = findViewById(R.id.vp_search_patient);

    tabLayout.setTabMode(TabLayout.MODE_FIXED);

    // 添加"搜在院病人"、"搜门诊病人"、"搜出院患者"页面
    List<Fragment> fragments = new ArrayList<>();
    fragments.add(SearchPatientFragment.newInstance(hospitalInfo, SearchPatientFragment.SearchType.InHospital));
    fragments.add(SearchPatientFragment.newInstance(hospitalInfo, SearchPatientFragment.SearchType.Outpatient));
    fragments.add(SearchPatientFragment.newInstance(hospitalInfo, SearchPatientFragment.SearchType.LeaveHospital));

    // 添加"搜在院病人"、"搜门诊病人"、"搜出院患者"标题
    List<String> titles = new ArrayList<>();
    titles.add("搜在院");
    titles.add("搜门诊");
    titles.add("搜出院");

    // The adapter is created only when the field is null, so a repeat call would keep the first
    // adapter and its fragments.
    if (pagerAdapter == null) {
      pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(), fragments, titles);
    }

    // With three pages, a limit of 2 keeps every page loaded from any tab. From page 0, pages 1
    // and 2 stay alive, so switching tabs does not tear down a fragment's view.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
  }

  /**
   * 点击患者列表项目，处理所选择的患者对象
   */
  public void handlePatientSelected(PatientBean patient) {
    if (selectRecord) {
      // 发送选择病历结果
      sendRecordResult(patient);
    } else {
      // 关联患者
      associatePatient(patient);
    }
  }

  // 选择病历
  private void sendRecordResult(PatientBean patientBean) {
    if (patientBean == null) {
      Logger.logInfo("select2Record ---- patientBean == null");
      return;
    }

    // 记录诊断科室信息
    hospitalInfo.getFocusInfo().setDepartmentName(patientBean.getDeptName());
    hospitalInfo.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());
    // Unlike associatePatient, this keeps the existing focus patient and replaces only its serial
    // number. Nothing is saved or cleared, so the caller sees the changes only through the
    // returned hospital extra.
    hospitalInfo.getFocusPatient().setPatientSno(patientBean.getPatientSno());

    Logger.logInfo("选择病历病人：" + patientBean.toString());
    Intent intent = new Intent(this, ChatActivity.class);
    intent.putExtra("selectPatient", patientBean);
    intent.putExtra("hospital", hospitalInfo);
    // The result code is 200 rather than RESULT_OK, so the caller must check for 200.
    setResult(200, intent);
    finish();
  }

  // 关联患者
  private void associatePatient(PatientBean patientBean) {
    // Both guards return before anything is logged, cleared or saved, so a null input leaves the
    // previous association as it was.
    if (patientBean == null) {
      Logger.logInfo("病人对象不能为空！");
      return;
    }
    if (hospitalInfo == null) {
      Logger.logInfo("医院对象不能为空！");
      return;
    }

    // 关联病人记录操作日志
    UserBehaviorRecorder.recordOperation(6, patientBean.toString());

    // 关联患者，清空上次关联的患者缓存
    FocusPatientCache.clear();
    // Order matters: the caches are reset before the hospital gets its new focus patient and is
    // saved.
    SessionCache.reset();

    // 记录诊断科室信息
    hospitalInfo.getFocusInfo().setDepartmentName(patientBean.getDeptName());
    hospitalInfo.getFocusInfo().setDepartmentCode(patientBean.getDeptNo());

    // 记录关注的病人
    hospitalInfo.setFocusPatient(patientBean);
    hospitalInfo.setIsSelected(true);

    // 持久化病人信息到数据库
    DaoManager.getInstance().getHospitalDao().save(hospitalInfo);

    Bundle bundle = new Bundle();
    bundle.putSerializable("PATIENT", patientBean);
    bundle.putBoolean("isAssociated", true);
    // Listeners get the patient under PATIENT, with isAssociated set to true. No activity result
    // is set here, so this event is the only way the choice leaves the screen.
    EventBus.getDefault().post(new ResultWrapper(bundle));

    // 关闭多余Activity
    ActivityStack.getInstance().finishAllExceptMain();
  }
}
