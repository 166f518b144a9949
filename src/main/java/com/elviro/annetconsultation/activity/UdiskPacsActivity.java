/*
 * Shows the exam records stored on a U-disk whose folder arrives in the UDISKPATH extra. onCreate
 * binds the views, then loadUdiskData reads the annet.ahr file under that folder through DcmtkJni
 * inside a WebServiceTask, parses the returned string into URecord objects and maps each one to a
 * PACSDetailedBean in examList. records and examList are filled in the same order, so one index
 * selects both the report data and the series files. The top list switches exams through showExam,
 * and the bottom list shows either the report (position 0) or a series in a new
 * DicomPacsController. resetDicomView releases that controller whenever the view changes.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.PacsDetailAdapter;
import com.elviro.annetconsultation.adapter.PacsSmallPicAdapter;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PACSSmallPicBean;
import com.elviro.annetconsultation.bean.PacsReportInfo;
import com.elviro.annetconsultation.bean.URecord;
import com.elviro.annetconsultation.bean.UStudy;
import com.elviro.annetconsultation.bean.Uattachment;
import com.elviro.annetconsultation.bean.Usubattachment;
import com.elviro.annetconsultation.http.WebServiceTask;
import com.elviro.annetconsultation.engine.DicomPacsController;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.FileUtils;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class UdiskPacsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Exam whose report is shown and which is handed to DicomPacsController; set by showExam and
     * by choosing the report thumbnail.
     */
    private PACSDetailedBean currentExam;

    /**
     * examTypeList holds one item per exam; in bottomList, position 0 is the report entry and
     * later positions are series thumbnails.
     */
    private HorizontalListView examTypeList, bottomList;

    /**
     * msgView is visible while the report is shown and hidden while a series is displayed.
     */
    private TextView downloadButton, msgView;

    /**
     * pacsTypeIcon is hidden in initView; disclaimerButton reopens the disclaimer dialog.
     */
    private ImageView backButton, lineButton, dicomInfoButton, pacsTypeIcon, disclaimerButton;

    /**
     * 中间内容区
     */
    private LinearLayout centerContent;

    /**
     * Hidden in initView and not shown again in this class.
     */
    private LinearLayout scrawlLayout;

    /**
     * 头部区域
     */
    private LinearLayout headLayout;

    private PacsDetailAdapter examTypeAdapter;

    private PacsSmallPicAdapter smallPicAdapter;
    /**
     * Non-null only while a series is displayed; the line and info buttons in onClick do nothing
     * while it is null.
     */
    private DicomPacsController dicomViewer;

    /**
     * Inflated layout kept so reportInfo.initReport can find its views in it.
     */
    private View rootView;
    /**
     * Replaced as a whole by the parse result in onDataLoaded; showExam reads it by the same index
     * as examList.
     */
    List<URecord> records = new ArrayList<>();

    private List<PACSDetailedBean> examList = new ArrayList<>();

    private List<PACSSmallPicBean> smallPics = new ArrayList<>();

    /**
     * Toggle states for the viewer overlays; resetDicomView returns them to false and true,
     * matching the grey guide icon and the filled info icon.
     */
    private boolean lineShown = false;
    private boolean infoShown = true;

    private PacsReportInfo reportInfo = new PacsReportInfo();

    /**
     * Index of the shown exam in both examList and records; selectExam ignores taps on this index.
     */
    private int selectedIndex = 0;

    /**
     * 已选序列图
     */
    private int selectedPicIndex = 0;

    /**
     * Passed unchanged to reportInfo.initReport.
     */
    private int reportMode = 5;
    /**
     * Attachment relative paths are appended to this folder with no separator added, and so is the
     * data file name.
     */
    private String udiskPath = "";

    /**
     * 程序启动初始化配置
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept in rootView as well as set as the content view.
        rootView = getLayoutInflater().inflate(R.layout.fragment_consultation_pacs, null);
        setContentView(rootView);
        // An empty path returns before initView, so no views are bound and the data file is
        // never read.
        String path=getIntent().getStringExtra("UDISKPATH");
        if (CommonUtil.isEmpty(path)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.arg_error));
            finish();
            return;
        }
        // initView must run before loadUdiskData, because onDataLoaded uses the adapters and lists
        // that initView creates.
        udiskPath=path;
        initView();

        loadUdiskData();
    }

    /**
     * Shows the loading dialog and starts the task with the data file path as its only parameter;
     * the task's doInBackground returns runUncrypt's string and onPostExecute passes that string
     * to onDataLoaded.
     */
    private void loadUdiskData() {
        String udiskdatapath=udiskPath+"/annet.ahr";
        Logger.logInfo(UdiskPacsActivity.class, "开始读取U盘数据 udiskPath ="+udiskdatapath);
        DialogUtil.showLoading(this);
        new WebServiceTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return runUncrypt((String[]) params);
            }

            protected String doInBackground_2(Object... params) {
                return runUncrypt((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onDataLoaded((String) result);
            }

            // Calls UncryptFileData up to 10 times and returns the first non-empty result,
            // sleeping 1 s after each empty one, so a file that never yields data costs about 10
            // s. The last empty value is returned then. A null parameter array gives "" at once,
            // and an interrupt is only logged, so the loop continues.
            protected String runUncrypt(String... params) {
                if (null != params) {
                    DcmtkJni jni = new DcmtkJni();
                    String info = "";
                    for (int i = 0; i < 10; i++) {
                        info = jni.UncryptFileData(params[0]);
                        if (!CommonUtil.isEmpty(info)) {
                            return info;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return info;
                }
                return "";
            }

            // The report frame and thumbnail list become visible even when nothing was read. The
            // loading dialog is dismissed and the disclaimer is shown on both the success path and
            // the failure path.
            protected void onDataLoaded(String result) {
                    findViewById(R.id.fl_pacs_report).setVisibility(View.VISIBLE);
                    bottomList.setVisibility(View.VISIBLE);
                if (!CommonUtil.isEmpty(result)) {
                    records= XmlUtil.parseRecords(result);
                    for (URecord record:records){
                        PACSDetailedBean item = new PACSDetailedBean();
                        item.setORGNAME(record.getOrgname());//医院名称
                        item.setAGE(record.getAge());//病人年龄
                        item.setNAME(record.getName());//病人名称
                        item.setGENDER(record.getSex());//性别
                        UStudy studyBean=record.getuStudy();
                        // A record without a study still adds an exam with only patient fields
                        // set, which keeps examList aligned with records.
                        if(studyBean!=null) {
                            item.setFSUB_DEPT_NAME(studyBean.getFSUB_DEPT_NAME());
                            item.setFEXAMID(studyBean.getFEXAMID());
                            item.setFEXAMDESC(studyBean.getFEXAMDESC());
                            item.setFEXAM_TIME(studyBean.getFEXAM_TIME());
                            item.setFVERIFY_TIME(studyBean.getFVERIFY_TIME());
                            item.setFEXAM_RESULT_CODE(studyBean.getFEXAM_RESULT_CODE());
                            item.setFIMAGE_DESC(studyBean.getFIMAGE_DESC());
                            item.setFEXAM_REPORTOR(studyBean.getFEXAM_REPORTO());
                            item.setFEXAM_REPORT_TIME(studyBean.getFEXAM_REPORT_TIME());
                            item.setFEXAM_PART(studyBean.getFEXAM_PART());
                            item.setFEXAM_MODALITY(studyBean.getFEXAM_MODALITY());
                            item.setFVERIFY_DOCTOR_NAME(studyBean.getFVERIFY_DOCTOR_NAME());
                        }
                        examList.add(item);
                    }
                    // When parsing yields no records, nothing is selected and the lists stay
                    // empty. Otherwise the report is initialised once with the first exam before
                    // showExam(0) loads its data and thumbnails.
                    if (examList.size() > 0) {
                        examList.get(0).setSelected(1);
                        examTypeAdapter.setItems(examList);
                        PACSDetailedBean detailedBean = examList.get(0);
                        reportInfo.initReport(detailedBean, rootView, UdiskPacsActivity.this, reportMode);
                        showExam(0);
                    }
                } else {
                    ToastUtil.show(CommonUtil.getStringRes(R.string.can_not_recognition));
                }
                DialogUtil.dismissLoading();
                //提示警责
                DialogUtil.showMessageDialog(UdiskPacsActivity.this,"",getString(R.string.udisk_disclaimer_message),false);
            }
            }.executeProxy(new String[]{udiskdatapath});
    }

    /**
     * 初始化使用
     */
    private void initView() {
        // Looks up every view and attaches listeners. The download button is relabelled and
        // restyled as the U-disk clean button, and the disclaimer button shows an umbrella icon.
        examTypeList = findViewById(R.id.hl_pacs_up);
        bottomList = findViewById(R.id.hl_pacs_bottom);
        centerContent = findViewById(R.id.ll_pacs_center_content);
        scrawlLayout = findViewById(R.id.ll_pacs_down_scrawl);
        scrawlLayout.setVisibility(View.GONE);
        headLayout = findViewById(R.id.ll_pacs_head);
        backButton = findViewById(R.id.iv_pacs_back);
        backButton.setOnClickListener(this);
        downloadButton = findViewById(R.id.tv_pacs_download_image);
        downloadButton.setText(CommonUtil.getStringRes(R.string.popup_u_disk));
        downloadButton.setTextColor(getResources().getColor(R.color.white));
        downloadButton.setBackground(getResources().getDrawable(R.drawable.shape_udisk_out_normal_btn));
        downloadButton.setOnClickListener(this);
        disclaimerButton=findViewById(R.id.iv_download_image);
        disclaimerButton.setImageResource(R.drawable.annet_nav_umbrella_grey);
        disclaimerButton.setOnClickListener(this);
        lineButton = findViewById(R.id.iv_show_line);
        lineButton.setOnClickListener(this);
        dicomInfoButton = findViewById(R.id.iv_show_dicom_info);
        dicomInfoButton.setOnClickListener(this);
        pacsTypeIcon = findViewById(R.id.iv_show_pacs_type);
        pacsTypeIcon.setVisibility(View.GONE);
        examTypeAdapter = new PacsDetailAdapter(this, examList, R.layout.item_pacs_examination_type);
        examTypeList.setAdapter(examTypeAdapter);
        smallPicAdapter = new PacsSmallPicAdapter(smallPics, this, 0);
        bottomList.setAdapter(smallPicAdapter);
        examTypeList.setOnItemClickListener(this);
        bottomList.setOnItemClickListener(this);
        //默认影像所见隐藏
        findViewById(R.id.fl_pacs_report).setVisibility(View.INVISIBLE);
        bottomList.setVisibility(View.GONE);
        msgView = findViewById(R.id.tv_pacs_msg);
    }

    /**
     * 点击事件监听在这里
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // One listener serves both lists, so the parent view decides whether an exam or a
        // thumbnail was tapped.
        if (parent.equals(examTypeList)) {
            selectExam(position);
        } else if (parent.equals(bottomList)) {
            selectSmallPic(position);
        }
    }


    /**
     * Tapping the exam that is already shown does nothing. Any other exam is shown, and then any
     * open viewer is released.
     */
    private void selectExam(int position) {
        if (position != selectedIndex) {
            showExam(position);
           resetDicomView();
        }
    }

    /**
     * 选择底部缩略图，第 0 项显示报告
     *
     * @param position
     */
    private void selectSmallPic(int position) {
        // The report entry redisplays the current exam's report and releases the viewer, but only
        // when an exam exists. A series thumbnail is loaded only when it is not already selected.
        if (position == 0) {
            if (examList.size() > 0) {
                currentExam = examList.get(selectedIndex);
                reportInfo.setReportViewVisibility(true);
                reportInfo.setReportData(currentExam);
                smallPicAdapter.setSelectedIndex(position);
                selectedPicIndex = 0;
                msgView.setVisibility(View.VISIBLE);
              resetDicomView();
            }
        } else if (position != selectedPicIndex) {
            showDicomView(position);
            msgView.setVisibility(View.GONE);
        }
    }


    /**
     * 清除所有检查的选中状态
     */
    public void clearExamSelection() {
        // Used by showExam so that exactly the shown exam carries selected = 1.
        int size = examList.size();
        for (int i = 0; i < size; i++) {
            PACSDetailedBean bean = examList.get(i);
            bean.setSelected(0);
        }
    }


    /**
     * 检查选中的类型显示事件
     */
    private void showExam(int index) {
        // Resets the thumbnail selection to the report, marks only this exam as selected,
        // refreshes the report and rebuilds smallPics from this record's subattachments.
        msgView.setVisibility(View.VISIBLE);
        selectedPicIndex = 0;
        selectedIndex = index;
        clearExamSelection();
        currentExam = examList.get(index);
        currentExam.setSelected(1);
        examTypeAdapter.setItems(examList);
        reportInfo.setReportViewVisibility(true);
        reportInfo.setReportData(currentExam);
        smallPics.clear();
        //获取序列图信息
        URecord record=records.get(index);
        if(record!=null) {
            Uattachment attachment=record.getUattachment();
            if(attachment!=null) {
                List<Usubattachment> listSubattachment= attachment.getUsubattachments();
                // Without a study the exam id is "", so cache names begin with "-".
                String examId = record.getuStudy() != null ? record.getuStudy().getFEXAMID() : "";
                for (Usubattachment subattachment:listSubattachment){
                        // Backslashes become forward slashes, so a relative path of \DICOM\S1
                        // yields udiskPath + "/DICOM/S1". The cache file name joins exam id,
                        // parent item name and sub-item id, for example E1-CT-3.sml.
                        String relativePath=subattachment.getRelativepath().replaceAll("\\\\","/");
                        String dicompath=udiskPath+relativePath;
                        String path=FileUtils.getCacheFilePath(dicompath,examId+"-"+subattachment.getParentitemname()+"-"+subattachment.getSubitemid()+".sml");
                        PACSSmallPicBean smallPic = new PACSSmallPicBean();
                        smallPic.setStudyID(examId);
                        smallPic.setLocalPATH(path);
                        smallPic.setProtocol("TCP");
                        smallPic.setSerieFile(dicompath);
                        smallPic.setSerieName(subattachment.getSubitemid());
                        smallPic.setSGUIDName(subattachment.getSubitemid());
                        smallPic.setDisplayMode(1);
                        smallPic.setInstanceNo(1);
                        smallPics.add(smallPic);
                }
            }
        }
        smallPicAdapter.setItems(smallPics);
        // Index 0 marks the report entry as selected.
        smallPicAdapter.setSelectedIndex(0);
    }

    /**
     * Measures centerContent before its children are removed and passes that size to the new
     * controller. It then hides and cleans the report and puts a fresh pacs_dicomview into the
     * content area.
     */
    private void showDicomView(int pos) {
        int width = centerContent.getWidth();
        int height = centerContent.getHeight();
        selectedPicIndex = pos;
        smallPicAdapter.setSelectedIndex(pos);
        reportInfo.setReportViewVisibility(false);
        reportInfo.cleanPacsReport();
        centerContent.removeAllViews();
        centerContent.setVisibility(View.VISIBLE);
        View pacsView = getLayoutInflater().inflate(R.layout.pacs_dicomview, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        centerContent.addView(pacsView, params);
       // Releases the previous controller before the new one is created, so at most one controller
       // is alive.
       resetDicomView();
        dicomViewer = new DicomPacsController(pacsView, smallPics, currentExam, width, height, this);
        // Thumbnail position n maps to smallPics entry n - 1, because position 0 is the report.
        dicomViewer.loadSeries(pos - 1);
    }

    @Override
    public void onClick(View v) {
        // The line and info toggles act only while a viewer exists; each one flips its flag,
        // passes it to the viewer and swaps the icon.
        switch (v.getId()) {
            case R.id.iv_show_line:
                if (dicomViewer != null) {
                    lineShown = !lineShown;
                    dicomViewer.setLinesVisible(lineShown);
                    setLineIcon(lineShown);
                }
                break;
            case R.id.iv_show_dicom_info:
                if (dicomViewer != null) {
                    infoShown = !infoShown;
                    dicomViewer.showAroundInfo(infoShown);
                    setInfoIcon(infoShown);
                }

                break;
            case R.id.iv_pacs_back:
                finish();
                // Application-level U-disk data is cleaned after finish is requested.
                CCPApplication.getInstance().cleanUdiskData();
                break;
            case R.id.iv_download_image:
                //弹窗免责声明
                DialogUtil.showMessageDialog(UdiskPacsActivity.this,"",getString(R.string.udisk_disclaimer_message),false);
            break;
            // This id belongs to the relabelled download button; the success toast follows the
            // native call directly.
            case R.id.tv_pacs_download_image:
                //清除U盘数据，并提示清除成功
                DcmtkJni jni = new DcmtkJni();
                jni.CleanUDiskData();
                ToastUtil.show(CommonUtil.getStringRes(R.string.popup_u_disk_success));
                break;
            default:
                break;
        }
    }


    /**
     * 切换按钮图片
     */
    private void setLineIcon(boolean show) {
        // The filled icon means the lines are shown.
        if (show) {
            lineButton.setImageResource(R.drawable.annet_nav_guide_fill);
        } else {
            lineButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
    }

    /**
     * 切换按钮图片
     */
    private void setInfoIcon(boolean show) {
        // The filled icon means the info overlay is shown.
        if (show) {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        } else {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_grey);
        }
    }

    /**
     * 重置dicom窗口
     */
    private void resetDicomView() {
        // Restores the toggle defaults and releases the controller. Clearing the reference stops
        // onClick's toggles from acting until showDicomView creates a new controller.
        lineShown = false;
        infoShown = true;
        if (dicomViewer != null) {
            dicomViewer.release();
            dicomViewer = null;
        }
        if (dicomInfoButton != null) {
            dicomInfoButton.setImageResource(R.drawable.annet_nav_info_fill);
        }
        if (lineButton != null) {
            lineButton.setImageResource(R.drawable.annet_nav_guide_grey);
        }
    }


}
