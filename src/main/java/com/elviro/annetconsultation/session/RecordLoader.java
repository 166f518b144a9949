/*
 * Turns cached clinical XML into display-ready beans and groupings for a consultation session.
 * Most loaders take a cache selector (0 reads ClinicalRecordCache, 1 reads ClinicalDataCache, and
 * for PACS details 3 or 4 read PacsReportCache), hand the raw string to an XmlUtil parser, then
 * filter, group or sort the result. The LIS helpers take one another's output types in turn: names
 * from getExamineNames, rows grouped by name and then by report time, wrapped into LisTimeBean
 * maps, stripped to abnormal reports, and re-ordered by name. The admission-record and
 * first-course helpers flatten one record into ordered title/content pairs, which
 * getInitialDiagnosis combines into a single diagnosis entry. Methods read only static caches, the
 * DAO and their arguments, keeping no per-call state in the instance.
 */
package com.elviro.annetconsultation.session;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.DoctorAdviceBean;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.bean.EmrOtherBeanList;
import com.elviro.annetconsultation.bean.Entrust;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.XmlUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 加载病历资料数据
 */

public class RecordLoader {
    private static RecordLoader instance;

    /**
     * Every method reads only static caches, the DAO or its arguments and never an instance field,
     * so any RecordLoader returned here behaves the same.
     */
    public static RecordLoader getInstance() {
        return instance == null ? new RecordLoader() : instance;
    }

    /**
     * 获得患者基本信息
     *
     * @param cache 0或1，选择数据来源
     */
    public PatientInfoBean getPatientInfo(int cache) {
        // The cache argument picks the XML source; for any value other than 0 or 1 no parsing
        // happens and this empty bean is returned unchanged.
        PatientInfoBean bean = new PatientInfoBean();
        if (cache == 0) {
            bean = XmlUtil.parsePatientInfo(ClinicalRecordCache.getPatientInfo());
        } else if (1 == cache) {
            bean = XmlUtil.parsePatientInfo(ClinicalDataCache.getPatientInfo());
        }
        return bean;
    }

    /**
     * 查看PACS摘要，并排序
     */
    public List<PacsSummaryBean> getPacsSummaries(int cache) {
        // For a cache value other than 0 or 1, this empty list goes straight to sortPacsSummaries.
        List<PacsSummaryBean> pacsSummaryBeans = new ArrayList<>();
        if (cache == 0) {
            pacsSummaryBeans = XmlUtil.parsePacsSummaries(ClinicalRecordCache.getPacsReport());
        } else if (1 == cache) {
            pacsSummaryBeans = XmlUtil.parsePacsSummaries(ClinicalDataCache.getPacsReport());
        }
        // A null parse result is passed back as null rather than as an empty list, so callers must
        // check for null; only a non-null list is reordered by sortPacsSummaries.
        if (pacsSummaryBeans == null) return pacsSummaryBeans;
        return CommonUtil.sortPacsSummaries(pacsSummaryBeans);
    }

    /**
     * 获取按检查项目Modality分组的PACS检查摘要列表
     */
    public Map<String, List<PACSDetailedBean>> getPacsDetailsByModality(int cache) {
        // Insertion-ordered map and set keep the modalities in the order they first appear in the
        // report, so the returned map iterates in report order rather than alphabetically.
        Map<String, List<PACSDetailedBean>> modalityListMap = new LinkedHashMap<>();
        Set<String> modalityTyes = new LinkedHashSet<>();
        List<PACSDetailedBean> detailedBeans = new ArrayList<>();
        // Only this method also accepts cache values 3 and 4, which read the standalone PACS
        // report cache; any other value leaves the list empty and yields an empty map.
        if (cache == 0) {
            detailedBeans = XmlUtil.parsePacsDetailed(ClinicalRecordCache.getPacsReport());
        } else if (1 == cache) {
            detailedBeans = XmlUtil.parsePacsDetailed(ClinicalDataCache.getPacsReport());
        } else if (3 == cache || 4 == cache) {
            detailedBeans = XmlUtil.parsePacsDetailed(PacsReportCache.getReport());
        }
        if (detailedBeans == null) {
            return modalityListMap;
        }

        // The first pass collects the distinct modalities; every bean needs a non-null modality,
        // because the second pass calls equals on it.
        for (PACSDetailedBean bean : detailedBeans) {
            String modality = bean.getFEXAM_MODALITY();
            if (!modalityTyes.contains(modality)) {
                modalityTyes.add(modality);
            }
        }
        // The second pass rescans every bean once per modality, so the cost grows with modalities
        // times beans. For example, beans [CT/id1, MR/id2, CT/id1, CT/id3] give {CT=[id1, id3],
        // MR=[id2]}.
        Iterator<String> it = modalityTyes.iterator();
        while (it.hasNext()) {
            List<PACSDetailedBean> bList = new ArrayList<>();
            String s = it.next();
            for (PACSDetailedBean bean : detailedBeans) {
                if (bean.getFEXAM_MODALITY().equals(s)) {
                    // Each matching bean is copied field by field into a new PACSDetailedBean, so
                    // the map holds objects separate from the parser's list. The constructor
                    // arguments are positional, so any change to the constructor's parameter order
                    // must be mirrored in this call.
                    String FEXAMID = bean.getFEXAMID();
                    String FIN_DATE = bean.getFIN_DATE();
                    String FSUB_DOCTOR_NAME = bean.getFSUB_DOCTOR_NAME();
                    String FSUB_DOCTOR_ID = bean.getFSUB_DOCTOR_ID();
                    String FSUB_DEPT_NAME = bean.getFSUB_DEPT_NAME();
                    String FSUB_DEPT_ID = bean.getFSUB_DEPT_ID();
                    String FEXEC_DOCTOR_NAME = bean.getFEXEC_DOCTOR_NAME();
                    String FEXEC_DOCTOR_ID = bean.getFEXEC_DOCTOR_ID();
                    String FEXAM_DEPT_CODE = bean.getFEXAM_DEPT_CODE();
                    String FEXAM_DEPT = bean.getFEXAM_DEPT();
                    String FVERIFY_TIME = bean.getFVERIFY_TIME();
                    String FVERIFY_DOCTOR_NAME = bean.getFVERIFY_DOCTOR_NAME();
                    String FVERIFY_DOCTOR_ID = bean.getFVERIFY_DOCTOR_ID();
                    String FEXAMDESC = bean.getFEXAMDESC();
                    String FEXAM_TIME = bean.getFEXAM_TIME();
                    String FEXAM_RESULT_CODE = bean.getFEXAM_RESULT_CODE();
                    String FIMAGE_DESC = bean.getFIMAGE_DESC();
                    String FEXAM_REPORT_DATE = bean.getFEXAM_REPORT_DATE();
                    String FEXAM_REPORTOR = bean.getFEXAM_REPORTOR();
                    String FEXAM_REPORT_TIME = bean.getFEXAM_REPORT_TIME();
                    String FEXAM_PART = bean.getFEXAM_PART();
                    String FEXAM_MODALITY = bean.getFEXAM_MODALITY();
                    String FEXAM_METHOD = bean.getFEXAM_METHOD();
                    String FEXAM_KIND = bean.getFEXAM_KIND();
                    String FEXAM_EMERGENT = bean.getFEXAM_EMERGENT();
                    String FSTATUS = bean.getFSTATUS();
                    String NAME = bean.getNAME();
                    String IDNO = bean.getIDNO();
                    String PHONENO = bean.getPHONENO();
                    String GENDER = bean.getGENDER();
                    String AGE = bean.getAGE();
                    String PATIENT_UID = bean.getPATIENT_UID();
                    PACSDetailedBean newBean = new PACSDetailedBean(FEXAMID, FIN_DATE, FSUB_DOCTOR_NAME, FSUB_DOCTOR_ID
                            , FSUB_DEPT_NAME, FSUB_DEPT_ID, FEXEC_DOCTOR_NAME, FEXEC_DOCTOR_ID
                            , FEXAM_DEPT_CODE, FEXAM_DEPT, FVERIFY_TIME, FVERIFY_DOCTOR_NAME, FVERIFY_DOCTOR_ID
                            , FEXAMDESC, FEXAM_TIME, FEXAM_RESULT_CODE, FEXAM_REPORT_DATE, FEXAM_REPORTOR, FEXAM_REPORT_TIME
                            , FEXAM_PART, FEXAM_MODALITY, FEXAM_METHOD, FEXAM_KIND, FEXAM_EMERGENT, FSTATUS, FIMAGE_DESC
                            , NAME, IDNO, PHONENO, GENDER, AGE, PATIENT_UID);
                    // Duplicate exam ids within one modality are dropped, keeping the first one
                    // seen; getFEXAMID must be non-null on beans already in the list. The same id
                    // under two different modalities is kept in both groups.
                    boolean isHave = false;
                    if (bList.size() > 0) {
                        for (PACSDetailedBean xbean : bList) {
                            if (xbean.getFEXAMID().equals(FEXAMID)) {
                                isHave = true;
                            }
                        }
                    }
                    if (!isHave) {
                        bList.add(newBean);
                    }
                }
            }
            if (bList.size() > 0) {
                modalityListMap.put(s, bList);
            }
        }
        return modalityListMap;
    }

    /**
     * 获取专业委托信息,“-1”为全部获取
     *
     * @param forderClass 医嘱类别，“-1”为全部
     */
    public List<Entrust> getEntrusts(int cache, String forderClass) {
        // Converts each doctor-advice row into an Entrust, optionally keeping only one order
        // class.
        List<Entrust> entrusts = new ArrayList<>();

        List<DoctorAdviceBean> doctorAdviceBeans = new ArrayList<>();
        if (cache == 0) {
            doctorAdviceBeans = XmlUtil.parseDoctorAdvices(ClinicalRecordCache.getDoctorAdvice());
        } else if (1 == cache) {
            doctorAdviceBeans = XmlUtil.parseDoctorAdvices(ClinicalDataCache.getDoctorAdvice());
        }
        // When parsing fails the method returns null, not an empty list, unlike most other loaders
        // here.
        if (doctorAdviceBeans == null) {
            entrusts = null;
        } else {
            for (DoctorAdviceBean bean : doctorAdviceBeans) {
                Entrust entrust = new Entrust();
                String FEHRID = bean.getFehrid();
                String FORDER_CLASS = bean.getForder_class();
                String FUSAGE = bean.getFusage();
                String FDRUG_NAME = bean.getFdrug_name();
                String FORDER_START_DATE = bean.getForder_start_date();
                String FORDER_END_DATE = bean.getForder_end_date();
                String FONCE_DOSE = bean.getFonce_dose();
                String FDRUG_AVGE = bean.getFdrug_avge();
                entrust = new Entrust(FDRUG_NAME, FONCE_DOSE, FUSAGE, FDRUG_AVGE, FORDER_START_DATE, FORDER_END_DATE, FORDER_CLASS, FEHRID);
                // Rows with an empty order class are skipped even when "-1" asks for all classes.
                // forderClass must be non-null, since equals is called on it.
                if (!CommonUtil.isEmpty(bean.getForder_class())) {
                    if (forderClass.equals("-1")) {
                        entrusts.add(entrust);
                    } else {
                        if (bean.getForder_class().equals(forderClass)) {
                            entrusts.add(entrust);
                        }
                    }
                }
            }
        }
        return entrusts;
    }

    /**
     * 获取处方信息
     */

    public List<Prescription> getPrescriptions(int cache) {
        // Prescriptions come from the same doctor-advice XML as getEntrusts and getAdvices, read
        // by a different parser. The parser's result is returned as is, and a cache value other
        // than 0 or 1 returns this empty list.
        List<Prescription> prescriptions = new ArrayList<>();
        if (cache == 0) {
            prescriptions = XmlUtil.parsePrescriptions(ClinicalRecordCache.getDoctorAdvice());
        } else if (1 == cache) {
            prescriptions = XmlUtil.parsePrescriptions(ClinicalDataCache.getDoctorAdvice());
        }
        return prescriptions;
    }

    /**
     * 获取全部医嘱信息
     */

    public List<AdviceAllBean> getAdvices(int cache) {
        // Parses the same doctor-advice XML into AdviceAllBean rows, which groupAdvicesByTitleDate
        // and filterActiveAdvices later group and filter; the result is not filtered here.
        List<AdviceAllBean> allBeans = new ArrayList<>();
        if (cache == 0) {
            allBeans = XmlUtil.parseAdviceAll(ClinicalRecordCache.getDoctorAdvice());
        } else if (1 == cache) {
            allBeans = XmlUtil.parseAdviceAll(ClinicalDataCache.getDoctorAdvice());
        }

        return allBeans;
    }

    /**
     * 病历列表，解析失败时返回空列表
     */
    public List<EmrListBean> getEmrList(int cache, String cdatype) {
        List<EmrListBean> emrListBeans = new ArrayList<>();
        // Stays empty for a cache value other than 0 or 1, and the empty string is still passed to
        // the parser.
        String ParseEmr = "";
        if (cache == 0) {
            ParseEmr = ClinicalRecordCache.getEmrList();
        } else if (1 == cache) {
            ParseEmr = ClinicalDataCache.getEmrList();
        }
        List<EmrListBean> xBeans = XmlUtil.parseEmrList(ParseEmr);
        // A null parse result becomes an empty list. cdatype is only compared with "-1" and never
        // used to filter, so both branches return the parsed list; a null cdatype throws once
        // parsing succeeds.
        if (xBeans == null) {
            xBeans = emrListBeans;
        } else if (cdatype.equals("-1")) {
            // 不按类型过滤，返回全部
        }
        return xBeans;
    }

    /**
     * 病历详情
     *
     * @param cdatype -1是全部
     */
    public List<EmrBean> getEmrs(int cache, String cdatype) {
        List<EmrBean> emrBeans = new ArrayList<>();
        // Stays empty for a cache value other than 0 or 1, and that empty string is still handed
        // to parseEmrs.
        String ParseEmr = "";
        if (cache == 0) {
            ParseEmr = ClinicalRecordCache.getEmrContent();
        } else if (1 == cache) {
            ParseEmr = ClinicalDataCache.getEmrContent();
        }
        List<EmrBean> xBeans = XmlUtil.parseEmrs(ParseEmr);
        // A null parse result leaves the empty list, so callers here always receive a non-null
        // list.
        if (xBeans != null) {
            if (cdatype.equals("-1")) {
                // "-1" returns the parser's own list object; any other type code builds a new list
                // holding only records whose cdatype equals it.
                emrBeans = xBeans;
            } else {
                for (EmrBean bean : xBeans) {
                    // Each record needs a non-null cdatype when a specific type is requested,
                    // because equals is called on the record's value.
                    if (bean.getCdatype().equals(cdatype)) {
                        emrBeans.add(bean);
                    }
                }
            }
        }
        return emrBeans;
    }


    /**
     * 按记录类型分组获取其他病历列表
     */
    public List<EmrOtherBeanList> getOtherEmrLists(int cache) {
        // Buckets every record from getEmrs by its type code and labels each bucket with the
        // matching name.
        List<EmrOtherBeanList> emrOtherBeanLists = new ArrayList<>();
        // The two arrays are parallel: names[i] labels codes[i], so they must keep the same length
        // and order.
        String[] codes = getRecordTypeCodes();
        String[] names = getRecordTypeNames();
        List<EmrBean> emrBeans = getEmrs(cache, "-1");
        if (emrBeans == null) return emrOtherBeanLists;
        // Groups follow the order of the code table, not the order of the records. Records whose
        // type is missing from the table are left out, and only the record date and content are
        // copied into each EmrOtherBean.
        for (int i = 0; i < codes.length; i++) {
            List<EmrOtherBean> emrOtherBeans = new ArrayList<>();
            for (EmrBean emrBean : emrBeans) {
                if (emrBean.getCdatype().equals(codes[i])) {
                    EmrOtherBean emrOtherBean = new EmrOtherBean(emrBean.getFrecord_date()
                            , emrBean.getFemr_content());
                    emrOtherBeans.add(emrOtherBean);
                }
            }
            // Types with no records produce no group, so the result may hold fewer entries than
            // there are codes, and it is empty when no record matches.
            if (emrOtherBeans.size() > 0) {
                EmrOtherBeanList emrOtherBeanList = new EmrOtherBeanList(names[i], emrOtherBeans);
                emrOtherBeanLists.add(emrOtherBeanList);
            }
        }
        return emrOtherBeanLists;
    }

    /**
     * 获取记录类型编码
     */
    private String[] getRecordTypeCodes() {
        // Builds a new array on every call; entry i pairs with entry i of getRecordTypeNames. Both
        // arrays have 26 entries.
        String[] codes = new String[]{"3013002", "3013003", "3013004", "3013104", "3013105"
                , "3013106", "3013107", "3013108", "3013109", "3013110"
                , "3013111", "3013112", "3013113", "3013114", "3013115", "3013201", "3013301", "3013401"
                , "3013501", "3013601", "3013701", "3013702", "3013801", "3013901", "30131001", "30131002"
        };
        return codes;
    }

    /**
     * 获取记录类型名称，与编码一一对应
     */
    private String[] getRecordTypeNames() {
        // Display labels in the same positions as the codes; reordering or inserting here without
        // matching the code array mislabels the groups.
        String[] names = new String[]{"再次或多次入记录", "24小时内入出院记录", "24小时内入院死亡记录"
                , "疑难病例讨论记录", "交（接）班记录", "转科记录", "阶段小结"
                , "抢救记录", "会诊记录", "术前小结"
                , "术前讨论记录", "麻醉记录", "手术记录"
                , "手术护理记录", "术后首次病程记录", "手术同意书"
                , "特殊检查、特殊治疗同意书", "出院记录", "死亡记录"
                , "死亡病例讨论记录", "临时医嘱单", "长期医嘱单"
                , "辅助检查报告单", "体温单", "一般患者护理记录"
                , "危重患者护理记录",};
        return names;
    }

    /**
     * 获取LIS检验数据
     */
    public List<LisDataBean> getLisData(int cache) {
        // Picks the raw LIS report string by the cache selector and returns the parser's list
        // unchanged; no grouping or filtering happens here.
        String parseLis = "";
        if (cache == 0) {
            parseLis = ClinicalRecordCache.getLisReport();
        } else if (1 == cache) {
            parseLis = ClinicalDataCache.getLisReport();
        }
        return XmlUtil.parseLisData(parseLis);
    }

    /**
     * 获取按检验项目分组的检验时间数据，并为每组元素编号
     */
    public LinkedHashMap<String, List<LisTimeBean>> getLisTimeData(int cache) {
        // Reads the examine-list XML rather than the LIS report used by getLisData.
        String zparse = "";
        if (cache == 0) {
            zparse = ClinicalRecordCache.getExamineList();
        } else if (1 == cache) {
            zparse = ClinicalDataCache.getExamineList();
        }
        LinkedHashMap<String, List<LisTimeBean>> linkedHashMap = XmlUtil.parseLisTimeMap(zparse);
        // Each group is numbered in place; parseLisTimeMap must return a non-null map, or this
        // loop throws.
        for (Map.Entry<String, List<LisTimeBean>> mapend : linkedHashMap.entrySet()) {
            List<LisTimeBean> lisTimeBeans = mapend.getValue();
            // The list returned by assignExamineTimes is discarded here, so the map keeps the
            // parser's lists carrying the numbers set during that call.
            assignExamineTimes(lisTimeBeans);
        }
        return linkedHashMap;
    }

    /**
     * 获取不重复的检验项目名称
     */
    public List<String> getExamineNames(List<LisDataBean> lisDataBeans) {
        // Distinct examine names in first-seen order, using a linear contains check, so the cost
        // grows with the square of the row count. Rows [A, B, A] give [A, B].
        List<String> examineNames = new ArrayList<>();
        for (int i = 0; i < lisDataBeans.size(); i++) {
            if (!examineNames.contains(lisDataBeans.get(i).getExamineName())) {
                examineNames.add(lisDataBeans.get(i).getExamineName());
            }
        }
        return examineNames;
    }

    //检验项目名称相同的数据保存在一个list中
    public List<List<LisDataBean>> groupByExamineName(List<String> examineNamesOfkeys, List<LisDataBean> lisDataBeans) {
        // Returns one inner list per name, in the same order as the names; a name with no matching
        // rows still gets an empty list, so the two outputs line up by index.
        List<List<LisDataBean>> examineTypes = new ArrayList<>();
        List<LisDataBean> list;
        for (int i = 0; i < examineNamesOfkeys.size(); i++) {
            list = new ArrayList<>();
            for (int j = 0; j < lisDataBeans.size(); j++) {
                if (examineNamesOfkeys.get(i).equals(lisDataBeans.get(j).getExamineName())) {
                    list.add(lisDataBeans.get(j));
                }
            }
            examineTypes.add(list);
        }
        return examineTypes;
    }

    /**
     * 对时间报告进行分组
     */
    public List<List<List<LisDataBean>>> groupByReportTime(List<List<LisDataBean>> bean) {
        // Builds three levels: examine group, then report time, then rows. Rows of one group with
        // times [t1, t2, t1] become [[row0, row2], [row1]].
        List<List<List<LisDataBean>>> lists = new ArrayList<>();
        List<List<String>> reportTimeLists = new ArrayList<>();
        // The first phase gathers the distinct report times of each group in first-seen order.
        for (int i = 0; i < bean.size(); i++) {
            List<String> reportTimes = new ArrayList<>();
            for (int j = 0; j < bean.get(i).size(); j++) {
                if (!reportTimes.contains(bean.get(i).get(j).getReportTime())) {
                    reportTimes.add(bean.get(i).get(j).getReportTime());
                }
            }
            // A null report time in any group shows a toast and returns at once; nothing has been
            // added to lists yet, so the caller gets an empty list.
            if (reportTimes.contains(null)) {
                ToastUtil.show("数据异常");
                return lists;
            }
            reportTimeLists.add(reportTimes);
        }
        List<List<LisDataBean>> lisDataBeans;
        List<LisDataBean> sameTimeRows;

        // Runs only after every group passed the null check, so the equals below never sees a null
        // time on the left.
        for (int i = 0; i < reportTimeLists.size(); i++) {
            lisDataBeans = new ArrayList<>();
            for (int j = 0; j < reportTimeLists.get(i).size(); j++) {
                sameTimeRows = new ArrayList<>();
                for (int k = 0; k < bean.get(i).size(); k++) {
                    if (reportTimeLists.get(i).get(j).equals(bean.get(i).get(k).getReportTime())) {
                        sameTimeRows.add(bean.get(i).get(k));
                    }
                }
                lisDataBeans.add(sameTimeRows);
            }
            lists.add(lisDataBeans);
        }
        return lists;
    }

    /**
     * 获取检验数据时间封装类Map集合（检验项目名称-LisTimeBean集合)
     */
    public LinkedHashMap<String, List<LisTimeBean>> buildLisTimeMap(List<String> examineNames
            , List<List<List<LisDataBean>>> threeLists) {

        // Null or empty inputs return null rather than an empty map, and later steps such as
        // filterExceptionItems and getKeys also return null on null input.
        if (examineNames == null || examineNames.size() < 1) return null;
        if (threeLists == null || threeLists.size() < 1) return null;

        LinkedHashMap<String, List<LisTimeBean>> linkedHashMap = new LinkedHashMap<>();
        // The first pass flattens every group-and-time bucket into one LisTimeBean, holding that
        // bucket's rows.
        List<LisTimeBean> lisTimeBeans = new ArrayList<>();
        LisTimeBean lisTimeBean;
        for (int i = 0; i < threeLists.size(); i++) {
            for (int j = 0; j < threeLists.get(i).size(); j++) {
                List<LisDataBean> bean;
                lisTimeBean = new LisTimeBean();
                bean = new ArrayList<>();
                // Type and time are rewritten for every row, so the last row's values stay. Rows
                // in a bucket share one report time, and they share one examine name when built by
                // groupByExamineName.
                for (int k = 0; k < threeLists.get(i).get(j).size(); k++) {
                    String examineName = threeLists.get(i).get(j).get(k).getExamineName();
                    String reportTime = threeLists.get(i).get(j).get(k).getReportTime();

                    lisTimeBean.setExamineType(examineName);
                    lisTimeBean.setReportTime(reportTime);
                    bean.add(threeLists.get(i).get(j).get(k));
                }
                lisTimeBean.setBeans(bean);
                lisTimeBeans.add(lisTimeBean);
            }
        }

        List<LisTimeBean> examineTimeBeans;
        // The second pass regroups the flat list by examine name, preserving the order of
        // examineNames; a name with no buckets is stored with the result of sorting an empty list.
        for (int i = 0; i < examineNames.size(); i++) {
            examineTimeBeans = new ArrayList<>();
            for (int j = 0; j < lisTimeBeans.size(); j++) {
                if (examineNames.get(i).equals(lisTimeBeans.get(j).getExamineType())) {
                    examineTimeBeans.add(lisTimeBeans.get(j));
                }
            }
            // Unlike getLisTimeData, this stores the list returned by the sort and numbering step.
            linkedHashMap.put(examineNames.get(i), assignExamineTimes(examineTimeBeans));
        }
        return linkedHashMap;
    }

    //同一检验类型下排序，并给每个元素进行编号
    private List<LisTimeBean> assignExamineTimes(List<LisTimeBean> examineTypes) {
        List<LisTimeBean> lisTimeBeans = new ArrayList<>();
        // sortLisTimes decides the order of the returned list, and the initial empty list is
        // replaced straight away.
        lisTimeBeans = CommonUtil.sortLisTimes(examineTypes);
        // Numbers count down from the end of the list passed in: with three entries, index 2 gets
        // "1", index 1 gets "2", index 0 gets "3". Whether that list is the sorted one depends on
        // sortLisTimes.
        for (int i = 0; i < examineTypes.size(); i++) {
            examineTypes.get(examineTypes.size() - (i + 1)).setExamineTimes((i + 1) + "");
        }
        return lisTimeBeans;
    }

    /**
     * 过滤掉只有正常检验LIS的检验名称类型，全部过滤掉
     */
    public LinkedHashMap<String, List<LisTimeBean>> filterExceptionItems(List<String> examineNames
            , LinkedHashMap<String, List<LisTimeBean>> linkedHashMap) {

        // Null or empty inputs return null; otherwise the map passed in is changed in place and
        // returned.
        if (examineNames == null || examineNames.size() < 1) return null;
        if (linkedHashMap == null || linkedHashMap.size() < 1) return null;

        // remove holds types seen only with normal reports so far; isExceptionTitle holds types
        // seen with at least one abnormal report.
        List<String> remove = new ArrayList<>();//纯正常的检验项目最终全部移除
        List<String> isExceptionTitle = new ArrayList<>();//同一个检验项目只要有一次是异常，则保留数据。
        for (int i = 0; i < examineNames.size(); i++) {
            List<LisTimeBean> exceptionBeans = new ArrayList<>();//该检验类型的异常数据
            List<LisTimeBean> lisTimeBeans = new ArrayList<>();
            // Every name in examineNames must be a key of the map, or the size call on the null
            // list throws.
            lisTimeBeans = linkedHashMap.get(examineNames.get(i));
            for (int j = 0; j < lisTimeBeans.size(); j++) {
                int exceptionUp = lisTimeBeans.get(j).getExceptionUp();
                int exceptionDown = lisTimeBeans.get(j).getExceptionDown();
                // A report counts as abnormal when its up and down counts add up to more than
                // zero.
                if (exceptionUp + exceptionDown > 0) {
                    // keepExceptionBeans changes the report itself, so the bean shared with the
                    // map loses its normal rows too.
                    lisTimeBeans.set(j, keepExceptionBeans(lisTimeBeans.get(j)));
                    exceptionBeans.add(lisTimeBeans.get(j));
                    //注意，删除有可能再次存入,所以有一次是异常，就全部保留并不做删除处理
                    if (!isExceptionTitle.contains(lisTimeBeans.get(j).getExamineType())) {
                        isExceptionTitle.add(lisTimeBeans.get(j).getExamineType());

                        if (remove.contains(lisTimeBeans.get(j).getExamineType())) {
                            remove.remove(lisTimeBeans.get(j).getExamineType());
                        }
                    }
                } else {
                    // A normal report marks its type for removal only when no abnormal report of
                    // that type has been seen. Tracking uses each report's own examine type, while
                    // replacement below uses the name from examineNames.
                    if (!isExceptionTitle.contains(lisTimeBeans.get(j).getExamineType())
                            && !remove.contains(lisTimeBeans.get(j).getExamineType())) {
                        remove.add(lisTimeBeans.get(j).getExamineType());
                    }
                }
            }
            // The value is replaced by the abnormal reports only, even for types that will be
            // removed below. A name with an empty list stays in the map with an empty list,
            // because nothing marks it for removal.
            linkedHashMap.put(examineNames.get(i), exceptionBeans);
        }

        // Removal happens after the loop, because only then is it known that no abnormal report
        // exists. For example, with reports [normal, abnormal] of one type, the first marks it for
        // removal and the second cancels that mark, so the type survives with one report.
        for (int i = 0; i < remove.size(); i++) {
            linkedHashMap.remove(remove.get(i));
        }
        return linkedHashMap;
    }

    /**
     * 获取Map中所有的检验项目名称
     *
     * @return 检验项目名称列表，Map为空时返回null
     */
    public List<String> getKeys(LinkedHashMap<String, List<LisTimeBean>> linkedHashMap) {
        // Returns null, not an empty list, for a null or empty map; otherwise the keys in the
        // map's iteration order.
        if (linkedHashMap == null || linkedHashMap.size() < 1) return null;
        List<String> exceptionItems = null;
        exceptionItems = new ArrayList<>();
        Set<Map.Entry<String, List<LisTimeBean>>> entries = linkedHashMap.entrySet();
        for (Map.Entry entry : entries) {
            exceptionItems.add(entry.getKey().toString());
        }
        return exceptionItems;
    }

    /**
     * @return 该报告下只保留isException为1或2的检验数据
     */
    private LisTimeBean keepExceptionBeans(LisTimeBean lisTimeBean) {

        // Keeps only rows whose isException is "1" or "2", comparing literal first so null flags
        // are dropped. The bean's row list must be non-null, and the bean passed in is modified
        // and returned.
        List<LisDataBean> exceptions = new ArrayList<>();
        List<LisDataBean> lisDataBeans = lisTimeBean.getBeans();
        for (int i = 0; i < lisDataBeans.size(); i++) {
            String isException = lisDataBeans.get(i).getIsException();
            if ("1".equals(isException)) {
                exceptions.add(lisDataBeans.get(i));
            } else if ("2".equals(isException)) {
                exceptions.add(lisDataBeans.get(i));
            }
        }
        lisTimeBean.setBeans(exceptions);
        return lisTimeBean;
    }


    /**
     * 获取入院记录各项内容
     */
    public LinkedHashMap<String, String> getHistoryFields(List<EmrBean> cdaBeans) {
        // Only the first record is read; an empty list throws IndexOutOfBoundsException.
        EmrBean bean = cdaBeans.get(0);
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        String titleType;
        String examineContent;
        titleType = "主诉";
        examineContent = bean.getFchief_complaint();
        // Each section is added only when its text is non-null and non-empty, so the map holds the
        // present sections in this fixed display order.
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "现病史";
        examineContent = bean.getFcurrent_medical_history();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "既往史";
        examineContent = bean.getFpast_history();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "个人史";
        examineContent = bean.getFpersonal_history();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "家族史";
        examineContent = bean.getFfamily_history();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "婚育史";
        examineContent = bean.getFobstetrical_history();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }
        // The menstrual history section is included only when the focused patient's gender code is
        // "2".
        if ("2".equals(FocusPatientCache.getGender())){
            titleType = "月经史";
            examineContent = bean.getFmenstrual_history();
            if (examineContent != null && examineContent.length() > 0) {
                linkedHashMap.put(titleType, examineContent);
            }
        }

        titleType = "初步诊断";
        examineContent = bean.getFinitial_diagnosis();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }
        return linkedHashMap;
    }

    /**
     * 将Map转换为EmrInHospitalBean列表
     */
    public List<EmrInHospitalBean> toInHospitalBeans(LinkedHashMap<String, String> map) {
        // Turns each entry into a title/content bean in map order; a null map yields an empty
        // list.
        List<EmrInHospitalBean> inHospitalBeans = new ArrayList<>();
        if (map != null) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                EmrInHospitalBean inHospitalBean = new EmrInHospitalBean();
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                inHospitalBean.setTitle(key);
                inHospitalBean.setContent(value);
                inHospitalBeans.add(inHospitalBean);
            }
        }
        return inHospitalBeans;
    }

    /**
     * 获取病历文书首次诊断相关信息
     */
    public LinkedHashMap<String, String> getDiagnosisFields(List<EmrBean> cdaBeans) {
        // Reads only the first record, so the list must be non-empty; the five diagnosis sections
        // are added in this order, skipping empty text.
        EmrBean bean = cdaBeans.get(0);
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        String titleType;
        String examineContent;
        titleType = "病历特点";
        examineContent = bean.getFmedical_feature();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "初步诊断";
        examineContent = bean.getFinitial_diagnosis();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "诊断依据";
        examineContent = bean.getFdiagnostic_basis();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "鉴别诊断";
        examineContent = bean.getFdifferential_diagnosis();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        titleType = "诊疗计划";
        examineContent = bean.getFmedical_process();
        if (examineContent != null && examineContent.length() > 0) {
            linkedHashMap.put(titleType, examineContent);
        }

        return linkedHashMap;
    }

    /**
     * 将Map转换为EmrFirstCourseBean列表
     */

    public List<EmrFirstCourseBean> toFirstCourseBeans(LinkedHashMap<String, String> map) {
        // Same conversion as toInHospitalBeans but into EmrFirstCourseBean; getInitialDiagnosis
        // uses it to search for the diagnosis entry by title.
        List<EmrFirstCourseBean> firstCourseBeans = new ArrayList<>();
        if (map != null) {
            Set<Map.Entry<String, String>> entries = map.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                EmrFirstCourseBean firstCourseBean = new EmrFirstCourseBean();
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                firstCourseBean.setTitle(key);
                firstCourseBean.setContent(value);
                firstCourseBeans.add(firstCourseBean);
            }
        }
        return firstCourseBeans;
    }

    /**
     * 根据输入的关键字过滤出需要的分组
     */
    public Map<String, List<AdviceAllBean>> filterAdvicesByTitle(String keyword, List<AdviceAllBean> beans) {
        // The result is a HashMap, so the date order kept by groupAdvicesByTitleDate is lost after
        // filtering. beans must be non-null.
        Map<String, List<AdviceAllBean>> filterGroupedMap = new HashMap<>();
        if (beans.size() > 0) {
            Map<String, List<AdviceAllBean>> groupedMap = groupAdvicesByTitleDate(beans);
            if (groupedMap.size() > 0) {
                for (Map.Entry entry : groupedMap.entrySet()) {
                    String title = entry.getKey().toString();
                    // Match is a case-sensitive substring test on the group title; group keys must
                    // be non-null for toString and keyword must be non-null.
                    if (title.contains(keyword)) {
                        filterGroupedMap.put(title, (List<AdviceAllBean>) entry.getValue());
                    }
                }
            }
        }
        return filterGroupedMap;
    }

    /**
     * 按titleDate对医嘱列表归类分组
     */
    public Map<String, List<AdviceAllBean>> groupAdvicesByTitleDate(List<AdviceAllBean> beans) {
        // Groups keep the first-seen order of their titleDate, and rows keep their input order
        // within a group. Null rows are skipped.
        Map<String, List<AdviceAllBean>> groupedMap = new LinkedHashMap<>();
        for (AdviceAllBean bean : beans) {
            if (bean != null) {
                // A null titleDate is accepted and forms its own group, since LinkedHashMap allows
                // a null key.
                if (groupedMap.containsKey(bean.getTitleDate())) {
                    List<AdviceAllBean> tempBeans = groupedMap.get(bean.getTitleDate());
                    if (tempBeans != null) {
                        tempBeans.add(bean);
                    }
                } else {
                    List<AdviceAllBean> tempBeans = new ArrayList<>();
                    tempBeans.add(bean);
                    groupedMap.put(bean.getTitleDate(), tempBeans);
                }
            }
        }
        return groupedMap;
    }

    /**
     * 取出有效状态的医嘱并按titleDate分组
     */
    public Map<String, List<AdviceAllBean>> getActiveAdviceGroups(String keyword, List<AdviceAllBean> beans) {
        // Returns an empty HashMap when no advice is active, otherwise the ordered groups built
        // from the active rows only.
        Map<String, List<AdviceAllBean>> groupedMap = new HashMap<>();
        List<AdviceAllBean> activeBeans = new ArrayList<>();
        activeBeans = filterActiveAdvices(beans);
        if (activeBeans.size() > 0) {
            groupedMap = groupAdvicesByTitleDate(activeBeans);
        }
        return groupedMap;
    }

    /**
     * 取出“审核”“执行”状态（或状态为"0"）的医嘱
     */
    private List<AdviceAllBean> filterActiveAdvices(List<AdviceAllBean> AdviceList) {
        // A null or empty input yields an empty list.
        List<AdviceAllBean> activeBeans = new ArrayList<>();
        if (AdviceList != null && AdviceList.size() > 0) {
            for (int i = 0; i < AdviceList.size(); i++) {
                // The selected hospital is read from the DAO for each advice row, so the rule
                // follows whatever selection is current.
                NewHospitalBean newHospitalBean = DaoManager.getInstance().getHospitalDao().getSelected();
                // When the selected hospital's org code equals this fixed code, rows in the "审核"
                // or "执行" state are kept. getOrgCode must be non-null when a hospital is selected.
                if (newHospitalBean != null && newHospitalBean.getOrgCode().equals("12440000455350680K")) {
                    if ("审核".equals(AdviceList.get(i).getState())
                            || "执行".equals(AdviceList.get(i).getState())) {
                        activeBeans.add(AdviceList.get(i));
                    }
                } else {
                    // For any other hospital, or no selection, only rows whose state is "0" are
                    // kept.
                    if ("0".equals(AdviceList.get(i).getState())) {
                        activeBeans.add(AdviceList.get(i));
                    }
                }
            }
        }
        return activeBeans;
    }


    /**
     * 获取初诊断资料
     * 1)若有首次病程记录，获取id为3013101"首次病程记录"中Title为"初步诊断"的数据，
     * 2)若没有，则获取id为3013001 “入院记录”中Title为“初步诊断”的数据
     */
    public EmrFirstCourseBean getInitialDiagnosis() {
        // Returns one title/content bean for the initial diagnosis, searching the first-course
        // record before the admission record.
        LinkedHashMap<String, String> fCobstMap = new LinkedHashMap<>();//初诊断
        List<EmrFirstCourseBean> fCourseBeans = new ArrayList<>();
        // Starts with an empty title, so the fallback below runs whenever the first-course record
        // gives no diagnosis entry.
        EmrFirstCourseBean courseBean = new EmrFirstCourseBean();
        courseBean.setTitle("");
        courseBean.setContent("");
        String patientKey = FocusPatientCache.getFocusPatientSno();

        // Reads only cache 0 (ClinicalRecordCache), whichever source the rest of the screen uses.
        List<EmrBean> firstCourseBeans = RecordLoader.getInstance().getEmrs(0, "3013101");//从病例数据中提取id为 3013101 首次病程记录
        //包括（病历特点，初步诊断，诊断依据，鉴别诊断，诊疗计划）
        if (firstCourseBeans != null && firstCourseBeans.size() > 0) {
            fCobstMap = getDiagnosisFields(firstCourseBeans);
            fCourseBeans = toFirstCourseBeans(fCobstMap);
            // Keeps the last entry whose title contains the diagnosis label; the map keys are
            // unique, so at most one entry matches.
            for (int j = 0; j < fCourseBeans.size(); j++) {
                if (fCourseBeans.get(j).getTitle().contains("初步诊断")) {
                    courseBean = fCourseBeans.get(j);
                }
            }

        }
        //提取初步诊断
        if (!courseBean.getTitle().contains("初步诊断") || CommonUtil.isEmpty(courseBean.getContent())) {
            // Reached when no diagnosis title was found or its content is empty by
            // CommonUtil.isEmpty.
            EmrInHospitalBean inHospitalBean = new EmrInHospitalBean();
            List<EmrBean> inHBeans = RecordLoader.getInstance().getEmrs(0, "3013001");//从病例数据中提取id为 3013001 入院记录
            //包括（主诉，现病史，既往史，个人史，家族史，婚育史，月经史，初步诊断）
            if (inHBeans != null && inHBeans.size() > 0) {
                Map<String, String> fobstetricalMap = getHistoryFields(inHBeans);
                List<EmrInHospitalBean> inHospitalBeans = toBeanList(fobstetricalMap);
                for (int j = 0; j < inHospitalBeans.size(); j++) {
                    if (inHospitalBeans.get(j).getTitle().contains("初步诊断")) {
                        inHospitalBean = inHospitalBeans.get(j);
                    }
                }
            }
            // If the admission record also has no diagnosis entry, title and content come from a
            // freshly built EmrInHospitalBean.
            courseBean.setTitle(inHospitalBean.getTitle());
            courseBean.setContent(inHospitalBean.getContent());
        }
        return courseBean;
    }

    /**
     * 将Map<String, String>转化存入EmrInHospitalBean的数组
     */
    private List<EmrInHospitalBean> toBeanList(Map<String, String> fobstetricalMap) {
        // Same conversion as toInHospitalBeans but takes any Map, so entry order follows that
        // map's iteration order; a null map yields an empty list.
        List<EmrInHospitalBean> inHospitalBeans = new ArrayList<>();
        if (fobstetricalMap != null) {
            Set<Map.Entry<String, String>> entries = fobstetricalMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                EmrInHospitalBean inHospitalBean = new EmrInHospitalBean();
                Map.Entry<String, String> entry = iterator.next();
                String key = entry.getKey();
                String value = entry.getValue();
                inHospitalBean.setTitle(key);
                inHospitalBean.setContent(value);
                inHospitalBeans.add(inHospitalBean);
            }
        }
        return inHospitalBeans;
    }

    /***
     * 对检验项目名称排序
     */
    public LinkedHashMap<String, List<LisTimeBean>> sortByExamineName(LinkedHashMap<String, List<LisTimeBean>> linkedHashMap) {
        // Reorders the map's keys by a locale-aware sort of keys built by toUniqueKeyMap, keeping
        // each key's original list.
        LinkedHashMap<String, List<LisTimeBean>> sortedMap = new LinkedHashMap<>();
        List<String> keys = new ArrayList<>();
        Set<Map.Entry<String, List<LisTimeBean>>> set = linkedHashMap.entrySet();
        for (Map.Entry entry : set) {
            keys.add(entry.getKey().toString());
        }
        // The keys of the returned map are sorted, and its values are used as the original names
        // when reading linkedHashMap.
        LinkedHashMap<String, String> sortKeyToName = CommonUtil.toUniqueKeyMap(keys);

        List<String> stringList = new ArrayList<>();
        Set<Map.Entry<String, String>> sortKeyEntries = sortKeyToName.entrySet();
        for (Map.Entry entry : sortKeyEntries) {
            stringList.add(entry.getKey().toString());
        }
        // 对键进行排序
        Collections.sort(stringList, Collator
                .getInstance(Locale.ENGLISH));
        // The English Collator compares letters without regard to case first, so "apple" sorts
        // before "Banana", which a plain String sort would reverse.
        LinkedHashMap<String, String> nameToSortKey = new LinkedHashMap<>();
        for (int i = 0; i < stringList.size(); i++) {
            // Maps each original name to its sort key in sorted order; if two sort keys lead to
            // the same name, the name keeps the place of its first sort key.
            nameToSortKey.put(sortKeyToName.get(stringList.get(i)), stringList.get(i));
        }

        List<String> keysequence = new ArrayList<>();
        Set<Map.Entry<String, String>> setkeysequence = nameToSortKey.entrySet();
        for (Map.Entry entry : setkeysequence) {
            keysequence.add(entry.getKey().toString());
        }
        // Copies the lists into a new map in sorted name order; the input map is left unchanged.
        for (int i = 0; i < keysequence.size(); i++) {
            sortedMap.put(keysequence.get(i), linkedHashMap.get(keysequence.get(i)));
        }
        return sortedMap;
    }
}
