/*
 * Static helpers that turn XML into beans, lists and maps; buildAuthorizeXml writes the document
 * that parsePCAuthorize reads, and buildPushList flattens a parsed push. The list parsers share
 * one pull loop that runs until END_DOCUMENT: a container start tag creates a bean, child tags
 * copy their text into it, and an end tag or a designated last field tag appends it. Several
 * public parsers call a private fill method and, after any exception, retry once on
 * XmlConverter.convert output with the same parser and list. Each method reports failure in its
 * own way: null, a partial or empty result, or the input itself.
 */
package com.elviro.annetconsultation.util;

import android.util.Xml;

import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.bean.AnesthesiaPatientBean;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.CriticalValueBean;
import com.elviro.annetconsultation.bean.DeptListBean;
import com.elviro.annetconsultation.bean.DicomViewAroundParam;
import com.elviro.annetconsultation.bean.DoctorAdviceBean;
import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.EmrBean;
import com.elviro.annetconsultation.bean.EmrListBean;
import com.elviro.annetconsultation.bean.HospitalBean;
import com.elviro.annetconsultation.bean.LisDataBean;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.bean.MedicalFileBean;
import com.elviro.annetconsultation.bean.MedicalInsuranceBean;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.bean.PatientOperationOrderBean;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.PushPatientBean;
import com.elviro.annetconsultation.bean.RecordPDFBean;
import com.elviro.annetconsultation.bean.URecord;
import com.elviro.annetconsultation.bean.UStudy;
import com.elviro.annetconsultation.bean.Uattachment;
import com.elviro.annetconsultation.bean.Usubattachment;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.bean.WechatQROrder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each method creates its own parser and result objects, so calls share no parse state and may be
 * made in any order.
 */
public class XmlUtil {
    private static String TAG = XmlUtil.class.getSimpleName();

    /**
     * Reads a payment-parameter response and copies the text of appid, timestamp, package,
     * noncestr, out_trade_no, sign, partnerid and prepayid into a new bean. Elements are matched
     * by name at any depth, and a repeated name overwrites the earlier value. Parse and I/O errors
     * propagate to the caller. When nothing matches, the bean still comes back with its fields at
     * their defaults. The caller owns the stream, and it is not closed here.
     */
    public static WechatPayBean parseWechatPay(InputStream is) throws XmlPullParserException, IOException {
        WechatPayBean wechatPayBean = new WechatPayBean();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
        int eventType = parser.getEventType();
        // The loop reacts only to START_TAG events. The document start, text and end tags fall
        // through to parser.next(), which advances one event per pass.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // return_code is read with nextText only to consume its text, and the value is
                    // not stored. nextText leaves the parser on the element's END_TAG, so the
                    // later if tests still see the same name and none of them matches. At most one
                    // branch therefore runs per start tag.
                    if ("return_code".equals(parser.getName())) {
                        parser.nextText();
                    }
                    if ("appid".equals(parser.getName())) {
                        wechatPayBean.setAppid(parser.nextText());
                    }
                    if ("timestamp".equals(parser.getName())) {
                        wechatPayBean.setTimestamp(parser.nextText());
                    }
                    if ("package".equals(parser.getName())) {
                        wechatPayBean.setPackagee(parser.nextText());
                    }
                    if ("noncestr".equals(parser.getName())) {
                        wechatPayBean.setNoncestr(parser.nextText());
                    }
                    if ("out_trade_no".equals(parser.getName())) {
                        wechatPayBean.setOut_trade_no(parser.nextText());
                    }
                    if ("sign".equals(parser.getName())) {
                        wechatPayBean.setSign(parser.nextText());
                    }
                    if ("partnerid".equals(parser.getName())) {
                        wechatPayBean.setPartnerid(parser.nextText());
                    }
                    if ("prepayid".equals(parser.getName())) {
                        wechatPayBean.setPrepayid(parser.nextText());
                    }
                    break;
            }
            // After a nextText call this step moves from the END_TAG it left behind to the
            // following event, so no element is read twice.
            eventType = parser.next();
        }
        return wechatPayBean;
    }

    /**
     * Reads a QR-order response. return_code is stored only when its text is exactly SUCCESS, so
     * for any other code the field stays at its default and a set value can serve as the success
     * signal. code_url and out_trade_no are copied as text. Errors propagate, and the bean is
     * returned even if the document held none of these elements.
     */
    public static WechatQROrder parseWechatQROrder(InputStream is) throws XmlPullParserException, IOException {
        WechatQROrder wechatQROrder = new WechatQROrder();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8"); // 为Pull解释器设置要解析的XML数据
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("return_code".equals(parser.getName())) {
                        String return_code = parser.nextText();
                        // Example: <return_code>SUCCESS</return_code> sets the field to SUCCESS,
                        // while <return_code>FAIL</return_code> reads the text and stores nothing.
                        // The comparison is case-sensitive, so a lower-case success is not stored
                        // either.
                        if ("SUCCESS".equals(return_code))
                            wechatQROrder.setReturn_code(return_code);
                    }
                    if ("code_url".equals(parser.getName())) {
                        wechatQROrder.setCode_url(parser.nextText());
                    }
                    if ("out_trade_no".equals(parser.getName())) {
                        wechatQROrder.setOut_trade_no(parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return wechatQROrder;
    }

    /**
     * 获取所有科室
     */
    public static List<PatientDepartmentBean> parseDepartments(String xml, String currentDeptCode) {
        // departmentBean is the dept being filled: each dept start tag replaces it and its end tag
        // appends it. Field tags write to this bean without a null check, so they are expected
        // inside a dept. One met before any dept throws, and the outer catch ends the walk with
        // the departments already added.
        PatientDepartmentBean departmentBean = null;
        List<PatientDepartmentBean> departmentBeans = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            // Empty input returns the empty list at once, and so does a setInput failure. Callers
            // therefore always get a list from this method, never null.
            if (CommonUtil.isEmpty(xml))
                return departmentBeans;
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
        } catch (XmlPullParserException e) {
            return departmentBeans;
        }

        try {
            // Elements other than dept and its four children are passed over, so no particular
            // root element is required.
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("dept".equals(parser.getName())) {
                            departmentBean = new PatientDepartmentBean();
                            // The code comes from the dept element's own code attribute, not from
                            // a child element. For example, <dept code="0101"> gives depCode 0101,
                            // and a missing attribute leaves null.
                            departmentBean.setDepCode(parser.getAttributeValue(null, "code"));
                        } else if ("DeptName".equals(parser.getName())) {
                            // next() moves from the start tag to its text event, and getText reads
                            // it. An element with no text lands on its END_TAG instead, where
                            // getText returns null, so the field is set to null.
                            parser.next();
                            departmentBean.setDepartmentName(parser.getText());
                        } else if ("PatientNum".equals(parser.getName())) {
                            parser.next();
                            // The three counts are stored as ints through CommonUtil.toInt, while
                            // the name keeps its raw text.
                            departmentBean.setPatientNum(CommonUtil.toInt(parser.getText()));
                        } else if ("TotalBedNum".equals(parser.getName())) {
                            parser.next();
                            departmentBean.setTotalBedNum(CommonUtil.toInt(parser.getText()));
                        } else if ("UsedBedNum".equals(parser.getName())) {
                            parser.next();
                            departmentBean.setUsedBedNum(CommonUtil.toInt(parser.getText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // On the dept end tag the bean is marked current if it matches, then
                        // appended. Departments therefore appear in document order, each once.
                        if (parser.getName().equals("dept")) {
                            // Example: with currentDeptCode 0101, the dept whose code attribute is
                            // 0101 gets isCurrentDepartment "1", and all others keep the bean's
                            // default. An empty currentDeptCode marks none. A dept without a code
                            // never matches, because equals is called on currentDeptCode.
                            if (!CommonUtil.isEmpty(currentDeptCode) && currentDeptCode.equals(departmentBean.getDepCode())) {
                                departmentBean.setIsCurrentDepartment("1");
                            }
                            departmentBeans.add(departmentBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A failure mid-walk is printed, and the departments completed before it are returned.
            e.printStackTrace();
        }

        return departmentBeans;
    }

    /**
     * 获取手术安排日程
     */
    public static List<PatientOperationOrderBean> parseOperationOrders(String xml, String currentDeptCode) {
        // Same walk as parseDepartments: an operation start tag creates the bean, each upper-case
        // child copies its text, and the operation end tag appends it. Empty input or a setInput
        // failure returns the empty list. An exception during the walk is printed, and the
        // operations completed so far are returned.
        List<PatientOperationOrderBean> operationBeans = new ArrayList<>();
        PatientOperationOrderBean operationBean = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            if (CommonUtil.isEmpty(xml))
                return operationBeans;
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
        } catch (XmlPullParserException e) {
            return operationBeans;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("operation".equals(parser.getName())) {
                            // Field tags write to operationBean without a null check, so they are
                            // expected inside an operation element. One outside any operation ends
                            // the walk through the catch below.
                            operationBean = new PatientOperationOrderBean();
                        } else if ("OPERATIONDATE".equals(parser.getName())) {
                            // Reads only the event right after the start tag, which holds the
                            // value for a text-only element. An element with no text yields null.
                            parser.next();
                            operationBean.setOperationDate(parser.getText());
                        } else if ("OPERATIONID".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationId(parser.getText());
                        } else if ("OPERATIONNAME".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationName(parser.getText());
                        } else if ("OPERATIONROOMID".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationRoomId(parser.getText());
                        } else if ("OPERATIONSTATE".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationState(parser.getText());
                        } else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationTableId(parser.getText());
                        } else if ("OPERATIONTIME".equals(parser.getName())) {
                            parser.next();
                            operationBean.setOperationTime(parser.getText());
                        } else if ("PATIENTAGE".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientAge(parser.getText());
                        } else if ("PATIENTBEDNO".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientBedNo(parser.getText());
                        } else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientDeptCode(parser.getText());
                        } else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientDeptName(parser.getText());
                        } else if ("PATIENTGENDER".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientGender(parser.getText());
                        } else if ("PATIENTNAME".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientName(parser.getText());
                        } else if ("PATIENTSNO".equals(parser.getName())) {
                            parser.next();
                            operationBean.setPatientSno(parser.getText());
                        } else if ("SURGEONNAME".equals(parser.getName())) {
                            parser.next();
                            operationBean.setSurgeonName(parser.getText());
                        } else if ("ASSISTANT1".equals(parser.getName())) {
                            // ASSISTANT1 and ASSISTANT2 fill two separate fields. An operation
                            // carrying only ASSISTANT1 leaves assistant2 at its default.
                            parser.next();
                            operationBean.setAssistant1(parser.getText());
                        } else if ("ASSISTANT2".equals(parser.getName())) {
                            parser.next();
                            operationBean.setAssistant2(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The bean is appended but not cleared. Any field tag between this end tag
                        // and the next operation start still writes into the operation already in
                        // the list.
                        if (parser.getName().equals("operation")) {
                            operationBeans.add(operationBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return operationBeans;
    }

    /**
     * 获取患者列表,主页面
     *
     * @param listType 1.患者列表 2.关注列表 4.标识列表
     */
    public static List<PatientBean> parsePatients(String result, int listType) {
        // patientBeans stays null until a root start tag is seen. A document without root
        // therefore returns null even when it holds patients, because the list is never created in
        // advance.
        List<PatientBean> patientBeans = null;
        PatientBean patientBean = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据
            int eventType = parser.getEventType();
            // name holds the element name of the current start or end tag and is reread on each
            // such event.
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // listType decides which element opens a patient: 1 uses patient, 2 uses
                        // Attention and 4 uses Marked. Any other value never creates a bean, so
                        // every field tag is skipped by its null check. The result is then an
                        // empty list, or null without root.
                        if (1 == listType) {
                            if ("patient".equals(name)) {
                                patientBean = new PatientBean();
                            }
                        } else if (2 == listType) {
                            if ("Attention".equals(name)) {
                                patientBean = new PatientBean();
                            }
                        } else if (4 == listType) {
                            if ("Marked".equals(name)) {
                                patientBean = new PatientBean();
                            }
                        }

                        // Field tags are matched whatever the listType, and each writes only while
                        // a patient is open. Values outside a patient element are dropped rather
                        // than written to a closed bean.
                        if ("root".equals(name)) {
                            patientBeans = new ArrayList<PatientBean>();
                        } else if ("BIRTHDAY".equals(name)) {
                            if (patientBean != null)
                                patientBean.setBirthday(parser.nextText());
                        } else if ("NAME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientName(parser.nextText());
                        } else if ("AGE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setAge(parser.nextText());
                        } else if ("PATIENTNO".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientNo(parser.nextText());
                        } else if ("PATIENTSTARTTIME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientStartTime(parser.nextText());
                        } else if ("DEPTNAME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setDeptName(parser.nextText());
                        } else if ("IDNO".equals(name)) {
                            if (patientBean != null)
                                patientBean.setIdNo(parser.nextText());
                        } else if ("TREATTYPE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setTreatType(parser.nextText());
                        } else if ("BEDNO".equals(name)) {
                            if (patientBean != null) {
                                // The character 床 is removed from the bed number before it is
                                // stored. For example, 12床 becomes 12, and a value without that
                                // character is kept unchanged.
                                String bedNo = parser.nextText().replace("床", "");
                                patientBean.setBedNo(bedNo);
                            }
                        } else if ("DEPTNO".equals(name)) {
                            if (patientBean != null)
                                patientBean.setDeptNo(parser.nextText());
                        } else if ("GENDER".equals(name)) {
                            if (patientBean != null)
                                patientBean.setGender(parser.nextText());
                        } else if ("PATIENTSNO".equals(name)) {
                            // PATIENTSNO and PATIENTNO are separate tags: this one fills
                            // patientSno, the other patientNo.
                            if (patientBean != null)
                                patientBean.setPatientSno(parser.nextText());
                        } else if ("PATIENTINSTATE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientState(parser.nextText());
                        } else if ("OPERATIONPATIENT".equals(name)) {
                            if (patientBean != null)
                                patientBean.setOperationPatient(parser.nextText());
                        } else if ("CONCERNED".equals(name)) {
                            if (patientBean != null)
                                patientBean.setConcerned(parser.nextText());
                        } else if ("MARKED".equals(name)) {
                            if (patientBean != null)
                                patientBean.setMarked(parser.nextText());
                        } else if ("NURSING_GRADE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setNursingGrade(parser.nextText());
                        } else if ("INPATIENTAREANO".equals(name)) {
                            if (patientBean != null)
                                patientBean.setBqId(parser.nextText());
                        } else if ("DOCTORCODE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setDoctorCode(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // End tags mirror the opening rule for the chosen listType. The bean is
                        // appended only if root already created the list. It is then cleared, so
                        // field tags after it are ignored until the next opening element.
                        if (1 == listType) {
                            if ("patient".equals(name)) {
                                if (null != patientBeans)
                                    patientBeans.add(patientBean);
                                patientBean = null;
                            }
                        } else if (2 == listType) {
                            if ("Attention".equals(name)) {
                                // Membership in the Attention list is recorded on the bean itself:
                                // concerned is forced to "1", overriding any CONCERNED text read
                                // inside the element. The Marked branch below does the same with
                                // marked.
                                if (null != patientBean)
                                    patientBean.setConcerned("1");
                                if (null != patientBeans)
                                    patientBeans.add(patientBean);
                                patientBean = null;
                            }
                        } else if (4 == listType) {
                            if ("Marked".equals(name)) {
                                if (null != patientBean)
                                    patientBean.setMarked("1");
                                if (null != patientBeans)
                                    patientBeans.add(patientBean);
                                patientBean = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            // Parse and I/O errors are logged, and null is returned, discarding any patients
            // already read. A null result is not caught here: result.getBytes() throws to the
            // caller.
            Logger.logException(e1);
            return null;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
        return patientBeans;
    }

    /**
     * 获取已出院病例患者列表,主页面
     *
     * @param result xml解析
     * @return 已出院病例列表
     */
    public static List<PatientBean> parseRecordPatients(String result) {
        // There is no list type here: every record element is one patient, and root creates the
        // list. A document without root returns null.
        List<PatientBean> patientBeans = null;
        PatientBean patientBean = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据
            int eventType = parser.getEventType();
            String name = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // record and root are tested by their own ifs ahead of the field chain.
                        // Neither name appears in that chain, so these tests never overlap with a
                        // field branch.
                        if ("record".equals(name)) {
                            patientBean = new PatientBean();
                        }
                        if ("root".equals(name)) {
                            patientBeans = new ArrayList<PatientBean>();
                        }
                        if ("NAME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientName(parser.nextText());
                        } else if ("GENDER".equals(name)) {
                            if (patientBean != null)
                                patientBean.setGender(parser.nextText());
                        } else if ("AGE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setAge(parser.nextText());
                        } else if ("BUSINESSTYPE".equals(name)) {
                            // BUSINESSTYPE is kept as treatType and also mapped to patientState
                            // with the two codes swapped: 1 gives state 2, and 2 gives state 1.
                            // Any other value sets treatType only and leaves patientState at its
                            // default.
                            if (patientBean != null) {
                                String treatType = parser.nextText();
                                if ("1".equals(treatType)) {
                                    patientBean.setPatientState("2");
                                } else if ("2".equals(treatType)) {
                                    patientBean.setPatientState("1");
                                }
                                patientBean.setTreatType(treatType);
                            }
                        } else if ("BUSINESSNO".equals(name)) {
                            // BUSINESSNO fills patientSno here, the field that PATIENTSNO fills in
                            // parsePatients.
                            if (patientBean != null)
                                patientBean.setPatientSno(parser.nextText());
                        } else if ("BEDNO".equals(name)) {
                            if (patientBean != null) {
                                String bedNo = parser.nextText().replace("床", "");
                                patientBean.setBedNo(bedNo);
                            }
                        } else if ("DEPTCODE".equals(name)) {
                            // DEPTCODE fills deptNo. Records and current patients therefore expose
                            // the department code through the same field.
                            if (patientBean != null)
                                patientBean.setDeptNo(parser.nextText());
                        } else if ("DEPTNAME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setDeptName(parser.nextText());
                        } else if ("BEGINTIME".equals(name)) {
                            // BEGINTIME and ENDTIME fill the start and end times. Among these
                            // parsers, only this one sets patientEndTime.
                            if (patientBean != null)
                                patientBean.setPatientStartTime(parser.nextText());
                        } else if ("ENDTIME".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientEndTime(parser.nextText());
                        } else if ("PATIENTNO".equals(name)) {
                            if (patientBean != null)
                                patientBean.setPatientNo(parser.nextText());
                        } else if ("DOCTORCODE".equals(name)) {
                            if (patientBean != null)
                                patientBean.setDoctorCode(parser.nextText());
                        } else if ("DOCTORNAME".equals(name)) {
                            // 医生姓名不解析
                        } else if ("BUSINESNO".equals(name)) {
                            // BUSINESNO also writes patientNo. When a record has both it and
                            // PATIENTNO, the one later in the document wins.
                            if (patientBean != null)
                                patientBean.setPatientNo(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The record end tag appends the bean if the list exists, then clears it,
                        // so tags outside a record are ignored.
                        if ("record".equals(name)) {
                            if (null != patientBeans)
                                patientBeans.add(patientBean);
                            patientBean = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            // Parse and I/O errors are logged and return null, losing records already read. A null
            // result throws to the caller from getBytes.
            Logger.logException(e1);
            return null;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
        return patientBeans;
    }

    /**
     * 获取医嘱详情
     *
     * @param result xml解析，
     * @return 医嘱列表
     */
    public static List<DoctorAdviceBean> parseDoctorAdvices(String result) {

        // The list exists from the start, so a document with no response element gives an empty
        // list, not null.
        List<DoctorAdviceBean> doctorAdviceBeans = new ArrayList<DoctorAdviceBean>();
        DoctorAdviceBean doctorAdviceBean = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            String name = null;

            // start is taken before the walk so that the elapsed milliseconds can be logged once
            // it finishes.
            long start = System.currentTimeMillis();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Each response element is one advice. Field tags write without a null
                        // check, and only parse and I/O errors are caught below. A field tag
                        // outside a response therefore raises an exception that reaches the
                        // caller.
                        if ("response".equals(name)) {
                            doctorAdviceBean = new DoctorAdviceBean();
                        } else if ("FEHRID".equals(name)) {
                            // Branch order in the chain does not affect results, because each
                            // start tag matches at most one name. A new tag needs only its own
                            // else-if.
                            doctorAdviceBean.setFehrid(parser.nextText());
                        } else if ("FORDERID".equals(name)) {
                            doctorAdviceBean.setForderid(parser.nextText());
                        } else if ("FORDER_CLASS".equals(name)) {
                            doctorAdviceBean.setForder_class(parser.nextText());
                        } else if ("FUSAGE".equals(name)) {
                            doctorAdviceBean.setFusage(parser.nextText());
                        } else if ("FDRUG_GROUP".equals(name)) {
                            doctorAdviceBean.setFdrug_group(parser.nextText());
                        } else if ("FDRUG_NAME".equals(name)) {
                            doctorAdviceBean.setFdrug_name(parser.nextText());
                        } else if ("FORDER_START_DATE".equals(name)) {
                            doctorAdviceBean.setForder_start_date(parser.nextText());
                        } else if ("FORDER_END_DATE".equals(name)) {
                            doctorAdviceBean.setForder_end_date(parser.nextText());
                        } else if ("FONCE_DOSE".equals(name)) {
                            doctorAdviceBean.setFonce_dose(parser.nextText());
                        } else if ("FDRUG_AVGE".equals(name)) {
                            doctorAdviceBean.setFdrug_avge(parser.nextText());
                        } else if ("SNO".equals(name)) {
                            doctorAdviceBean.setSno(parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The advice is appended on its end tag and the reference cleared, so the
                        // next advice starts from a fresh bean.
                        if ("response".equals(name)) {
                            doctorAdviceBeans.add(doctorAdviceBean);
                            doctorAdviceBean = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
            long time = System.currentTimeMillis() - start;
            Logger.logInfo("解析XML----parseXML2DoctorAdviceBean耗时：" + time + "");
        } catch (XmlPullParserException e1) {
            // A parse or I/O error returns null rather than the advices already read.
            return null;
        } catch (IOException e) {
            return null;
        }
        return doctorAdviceBeans;
    }

    /**
     * 患者医嘱已执行未执行集合
     */
    public static List<AdviceAllBean> parseAdviceAll(String result) {
        // Same walk over response elements as parseDoctorAdvices, but into AdviceAllBean under
        // other field names. For example, FDRUG_NAME becomes adviceName, FONCE_DOSE becomes dosage
        // and FDRUG_AVGE becomes frequency. It also reads FORDER_STAT as state and SCHEDULETIME as
        // scheduleTime. Parse and I/O errors return null, and an empty document returns an empty
        // list.
        List<AdviceAllBean> doctorAdviceBeans = new ArrayList<AdviceAllBean>();
        AdviceAllBean adviceAllBean = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            String name = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("response".equals(name)) {
                            // Field tags expect an open response. They write without a null check,
                            // and the resulting exception is not among those caught below.
                            adviceAllBean = new AdviceAllBean();
                        } else if ("FEHRID".equals(name)) {
                            adviceAllBean.setEhrId(parser.nextText());
                        } else if ("FORDERID".equals(name)) {
                            adviceAllBean.setAdviceId(parser.nextText());
                        } else if ("FORDER_CLASS".equals(name)) {
                            adviceAllBean.setAdviceType(parser.nextText());
                        } else if ("FUSAGE".equals(name)) {
                            adviceAllBean.setUsage(parser.nextText());
                        } else if ("FDRUG_GROUP".equals(name)) {
                            adviceAllBean.setDrugGroup(parser.nextText());
                        } else if ("FDRUG_NAME".equals(name)) {
                            adviceAllBean.setAdviceName(parser.nextText());
                        } else if ("FORDER_START_DATE".equals(name)) {
                            adviceAllBean.setStartDate(parser.nextText());
                        } else if ("FORDER_END_DATE".equals(name)) {
                            adviceAllBean.setEndDate(parser.nextText());
                        } else if ("FONCE_DOSE".equals(name)) {
                            adviceAllBean.setDosage(parser.nextText());
                        } else if ("FDRUG_AVGE".equals(name)) {
                            adviceAllBean.setFrequency(parser.nextText());
                        } else if ("SNO".equals(name)) {
                            // new String copies the characters of nextText's result, so the stored
                            // value is equal to it.
                            adviceAllBean.setSno(new String(parser.nextText()));
                        } else if ("FORDER_STAT".equals(name)) {
                            adviceAllBean.setState(new String(parser.nextText()));
                        } else if ("SCHEDULETIME".equals(name)) {
                            adviceAllBean.setScheduleTime(new String(parser.nextText()));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // Appended on the response end tag and cleared for the next one.
                        if ("response".equals(name)) {
                            doctorAdviceBeans.add(adviceAllBean);
                            adviceAllBean = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return doctorAdviceBeans;
    }

    public static List<Prescription> parsePrescriptions(String result) {

        // Returns one Prescription per response element, copying each listed upper-case child's
        // text through the matching setter. Parse and I/O errors return null. A document without
        // response elements returns an empty list.
        List<Prescription> prescriptions = new ArrayList<Prescription>();
        // A Prescription exists before any response is seen. Field tags ahead of the first
        // response fill this first object, which the first response start then replaces without it
        // ever being added.
        Prescription prescription = new Prescription();
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        InputStream in = null;
        try {
            in = new ByteArrayInputStream(result.getBytes());
            parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            String name = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Each response start creates a fresh prescription. The previous one is
                        // already in the list if its end tag was seen.
                        if ("response".equals(name)) {
                            prescription = new Prescription();
                        } else if ("ADDRESS".equals(name)) {
                            // Every value is stored as text, including numeric ones such as
                            // PACK_QTY, QTY and UNIT_PRICE.
                            prescription.setAddress(parser.nextText());
                        } else if ("AGE".equals(name)) {
                            prescription.setAge(parser.nextText());
                        } else if ("AGENT_IDNO".equals(name)) {
                            prescription.setAgent_idno(parser.nextText());
                        } else if ("AGENT_NAME".equals(name)) {
                            prescription.setAgent_name(parser.nextText());
                        } else if ("ANAPHYLAXIS".equals(name)) {
                            prescription.setAnaphylaxis(parser.nextText());
                        } else if ("BEGIN_DATE".equals(name)) {
                            prescription.setBegin_date(parser.nextText());
                        } else if ("CLINIC_CODE".equals(name)) {
                            prescription.setClinic_code(parser.nextText());
                        } else if ("DAYS".equals(name)) {
                            prescription.setDays(parser.nextText());
                        } else if ("DEPT_CODE".equals(name)) {
                            prescription.setDept_code(parser.nextText());
                        } else if ("DEPT_NAME".equals(name)) {
                            prescription.setDept_name(parser.nextText());
                        } else if ("DIAGNOSIS".equals(name)) {
                            prescription.setDiagnosis(parser.nextText());
                        } else if ("DOCTOR_CODE".equals(name)) {
                            prescription.setDoctor_code(parser.nextText());
                        } else if ("DOCTOR_NAME".equals(name)) {
                            prescription.setDoctor_name(parser.nextText());
                        } else if ("DOSE_ONCE".equals(name)) {
                            prescription.setDose_once(parser.nextText());
                        } else if ("DOSE_UNIT".equals(name)) {
                            prescription.setDose_unit(parser.nextText());
                        } else if ("DRUG_QUALITY".equals(name)) {
                            prescription.setDrug_quality(parser.nextText());
                        } else if ("DRUG_SUM".equals(name)) {
                            prescription.setDrug_sum(parser.nextText());
                        } else if ("FEXAM_PART".equals(name)) {
                            prescription.setFexam_part(parser.nextText());
                        } else if ("FEXEC_DEPT".equals(name)) {
                            prescription.setFexec_dept(parser.nextText());
                        } else if ("FSUB_DEPT".equals(name)) {
                            prescription.setFsub_dept(parser.nextText());
                        } else if ("GENDER".equals(name)) {
                            prescription.setGender(parser.nextText());
                        } else if ("GROUPID".equals(name)) {
                            prescription.setGroupid(parser.nextText());
                        } else if ("IDNO".equals(name)) {
                            prescription.setIdno(parser.nextText());
                        } else if ("ITEM_CODE".equals(name)) {
                            prescription.setItem_code(parser.nextText());
                        } else if ("ITEM_NAME".equals(name)) {
                            prescription.setItem_name(parser.nextText());
                        } else if ("LIMIT_FLAG".equals(name)) {
                            prescription.setLimit_flag(parser.nextText());
                        } else if ("NAME".equals(name)) {
                            prescription.setName(parser.nextText());
                        } else if ("OPERATE_DATE".equals(name)) {
                            prescription.setOperate_date(parser.nextText());
                        } else if ("ORG_CODE".equals(name)) {
                            prescription.setOrg_code(parser.nextText());
                        } else if ("PACK_QTY".equals(name)) {
                            prescription.setPack_qty(parser.nextText());
                        } else if ("PAYKIND".equals(name)) {
                            prescription.setPaykind(parser.nextText());
                        } else if ("PRICE_UNIT".equals(name)) {
                            prescription.setPrice_unit(parser.nextText());
                        } else if ("QTY".equals(name)) {
                            prescription.setQty(parser.nextText());
                        } else if ("QTY_UNIT".equals(name)) {
                            prescription.setQty_unit(parser.nextText());
                        } else if ("RECIPE_AVGE".equals(name)) {
                            prescription.setRecipe_avge(parser.nextText());
                        } else if ("RECIPE_AVGE_CODE".equals(name)) {
                            prescription.setRecipe_avge_code(parser.nextText());
                        } else if ("RECIPE_DEPT".equals(name)) {
                            prescription.setRecipe_dept(parser.nextText());
                        } else if ("RECIPE_NO".equals(name)) {
                            prescription.setRecipe_no(parser.nextText());
                        } else if ("RECIPE_TYPE".equals(name)) {
                            prescription.setRecipe_type(parser.nextText());
                        } else if ("REMARK".equals(name)) {
                            prescription.setRemark(parser.nextText());
                        } else if ("SKIN_TEST".equals(name)) {
                            prescription.setSkin_test(parser.nextText());
                        } else if ("TIMES".equals(name)) {
                            prescription.setTimes(parser.nextText());
                        } else if ("TREAT_TYPE".equals(name)) {
                            prescription.setTreat_type(parser.nextText());
                        } else if ("UNIT_PRICE".equals(name)) {
                            prescription.setUnit_price(parser.nextText());
                        } else if ("URGENT_FLAG".equals(name)) {
                            prescription.setUrgent_flag(parser.nextText());
                        } else if ("USE_NAME".equals(name)) {
                            prescription.setUse_name(parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The prescription is appended but not cleared. The reference is replaced
                        // only at the next response start.
                        if ("response".equals(name)) {
                            prescriptions.add(prescription);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e1) {
            return null;
        } catch (IOException e) {
            return null;
        }
        return prescriptions;
    }

    /**
     * 获取lis----检验检查详情
     */
    public static List<LisDataBean> parseLisData(String result) {
        // Tries fillLisData on the raw text first. Any exception, including a runtime one,
        // triggers a second pass over the text returned by XmlConverter.convert, using the same
        // parser and the same list. Beans added before the first pass failed stay in the list, so
        // the retry can add the same results again.
        List<LisDataBean> lisDataBeans = new ArrayList<LisDataBean>();
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            // null is the starting current bean, and fillLisData creates one at each response
            // start.
            fillLisData(result, lisDataBeans, null, parser);
        } catch (Exception e) {
            long start = System.currentTimeMillis();
            // XmlConverter.convert supplies the text for the retry; what it rewrites is defined
            // there.
            String newXML = XmlConverter.convert(result);
            long time = System.currentTimeMillis() - start;

            try {
                fillLisData(newXML, lisDataBeans, null, parser);
            } catch (XmlPullParserException e1) {
                // Only parse and I/O errors from the retry return null here. Any other exception
                // from the second pass propagates to the caller.
                return null;
            } catch (IOException e1) {
                return null;
            }
        }

        return lisDataBeans;
    }

    /**
     * 解析检验检查数据并加入集合
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void fillLisData(String result, List<LisDataBean> lisDataBeans, LisDataBean lisDataBean, XmlPullParser parser) throws
            XmlPullParserException, IOException {
        // Parses response elements into LisDataBean objects and appends them to the caller's list.
        // The lisDataBean parameter is only the starting current bean. setInput resets the parser
        // and discards its earlier input, which lets the caller reuse one parser for the retry.
        // Exceptions are not caught here, so the caller decides whether to retry.
        InputStream in = null;
        in = new ByteArrayInputStream(result.getBytes());
        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();

        String name = null;

        // The elapsed time of the walk is logged once it ends.
        long start = System.currentTimeMillis();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Field tags write to the current bean without a null check. One before any
                    // response throws, and the caller's catch then starts the converted retry.
                    if ("response".equals(name)) {
                        lisDataBean = new LisDataBean();
                    } else if ("FMPIID".equals(name)) {
                        lisDataBean.setMpiId(parser.nextText());
                    } else if ("FLABID".equals(name)) {
                        lisDataBean.setExamineId(parser.nextText());
                    } else if ("FEHRID".equals(name)) {
                        lisDataBean.setEhrId(parser.nextText());
                    } else if ("FDATA_TYPE".equals(name)) {
                        lisDataBean.setDataType(parser.nextText());
                    } else if ("FLAB_NAME".equals(name)) {
                        lisDataBean.setExamineName(parser.nextText());
                    } else if ("FREPORTTIME".equals(name)) {
                        lisDataBean.setReportTime(parser.nextText());
                    } else if ("FPATIENT_NAME".equals(name)) {
                        lisDataBean.setPatientName(parser.nextText());
                    } else if ("FLAB_ITEM_CH_NAME".equals(name)) {
                        lisDataBean.setItemChName(parser.nextText());
                    } else if ("FLAB_ITEM_CODE".equals(name)) {
                        lisDataBean.setItemCode(parser.nextText());
                    } else if ("FLAB_ITEM_EN_NAME".equals(name)) {
                        lisDataBean.setItemEnName(parser.nextText());
                    } else if ("FLAB_RESULT_CODE".equals(name)) {
                        lisDataBean.setResultCode(parser.nextText());
                    } else if ("FRESULT_REFERENCE".equals(name)) {
                        lisDataBean.setResultReference(parser.nextText());
                    } else if ("FRESULT_UNIT".equals(name)) {
                        lisDataBean.setResultUnit(parser.nextText());
                    } else if ("FRESULT_VALUE".equals(name)) {
                        // FRESULT_VALUE fills both resultValue and trueValue, so trueValue starts
                        // equal to the shown result. In parseLisValues, by contrast, trueValue
                        // comes from a separate TVALUE tag.
                        lisDataBean.setResultValue(parser.nextText());
                        lisDataBean.setTrueValue(lisDataBean.getResultValue());
                    } else if ("FACT_SNO".equals(name)) {
                        lisDataBean.setHospitalSerialId(parser.nextText());
                    } else if ("ISEXCEPTION".equals(name)) {
                        lisDataBean.setIsException(parser.nextText());
                    } else if ("FSNO_HOSPITAL".equals(name)) {// 住院号
                        lisDataBean.setHospitalId(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        // A response is kept only if it carried an FLABID examine id. One without
                        // it is neither added nor cleared and is simply replaced at the next
                        // response start. For example, three responses where the second lacks
                        // FLABID yield two beans.
                        if (lisDataBean.getExamineId() != null) {
                            lisDataBeans.add(lisDataBean);
                            lisDataBean = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getLisDataBean耗时：" + time + "");
    }

    /**
     * 放射检查报告详情----LIS_DATA
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void fillPacsDetailed(String result, List<PACSDetailedBean> pacsDetaileds, PACSDetailedBean pacsDetailed, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Same scheme as fillLisData, applied to examination detail. Response elements become
        // PACSDetailedBean objects, are kept only when FEXAMID was set, and are appended to the
        // caller's list. Exceptions propagate to parsePacsDetailed, which retries on converted
        // text.
        InputStream in = null;
        in = new ByteArrayInputStream(result.getBytes());
        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();

        String name = null;

        long start = System.currentTimeMillis();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        pacsDetailed = new PACSDetailedBean();
                    } else if ("FEXAMID".equals(name)) {
                        pacsDetailed.setFEXAMID(parser.nextText());
                    } else if ("FIN_DATE".equals(name)) {
                        pacsDetailed.setFIN_DATE(parser.nextText());
                    } else if ("FSUB_DOCTOR_NAME".equals(name)) {
                        pacsDetailed.setFSUB_DOCTOR_NAME(parser.nextText());
                    } else if ("FSUB_DOCTOR_ID".equals(name)) {
                        pacsDetailed.setFSUB_DOCTOR_ID(parser.nextText());
                    } else if ("FSUB_DEPT_NAME".equals(name)) {
                        pacsDetailed.setFSUB_DEPT_NAME(parser.nextText());
                    } else if ("FSUB_DEPT_ID".equals(name)) {
                        pacsDetailed.setFSUB_DEPT_ID(parser.nextText());
                    } else if ("FEXEC_DOCTOR_NAME".equals(name)) {
                        pacsDetailed.setFEXEC_DOCTOR_NAME(parser.nextText());
                    } else if ("FEXEC_DOCTOR_ID".equals(name)) {
                        pacsDetailed.setFEXEC_DOCTOR_ID(parser.nextText());
                    } else if ("FEXAM_DEPT_CODE".equals(name)) {
                        pacsDetailed.setFEXAM_DEPT_CODE(parser.nextText());
                    } else if ("FEXAM_DEPT".equals(name)) {
                        pacsDetailed.setFEXAM_DEPT(parser.nextText());
                    } else if ("FVERIFY_TIME".equals(name)) {
                        pacsDetailed.setFVERIFY_TIME(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_NAME".equals(name)) {
                        pacsDetailed.setFVERIFY_DOCTOR_NAME(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_ID".equals(name)) {
                        pacsDetailed.setFVERIFY_DOCTOR_ID(parser.nextText());
                    } else if ("FEXAMDESC".equals(name)) {
                        pacsDetailed.setFEXAMDESC(parser.nextText());
                    } else if ("FEXAM_TIME".equals(name)) {
                        pacsDetailed.setFEXAM_TIME(parser.nextText());
                    } else if ("FEXAM_RESULT_CODE".equals(name)) {
                        pacsDetailed.setFEXAM_RESULT_CODE(parser.nextText());
                    } else if ("FIMAGE_DESC".equals(name)) {
                        pacsDetailed.setFIMAGE_DESC(parser.nextText());
                    } else if ("FEXAM_REPORT_DATE".equals(name)) {
                        pacsDetailed.setFEXAM_REPORT_DATE(parser.nextText());
                    } else if ("FEXAM_REPORTOR".equals(name)) {
                        pacsDetailed.setFEXAM_REPORTOR(parser.nextText());
                    } else if ("FEXAM_REPORT_TIME".equals(name)) {
                        pacsDetailed.setFEXAM_REPORT_TIME(parser.nextText());
                    } else if ("FEXAM_PART".equals(name)) {
                        pacsDetailed.setFEXAM_PART(parser.nextText());
                    } else if ("FEXAM_MODALITY".equals(name)) {
                        pacsDetailed.setFEXAM_MODALITY(parser.nextText());
                    } else if ("FEXAM_METHOD".equals(name)) {
                        pacsDetailed.setFEXAM_METHOD(parser.nextText());
                    } else if ("FEXAM_KIND".equals(name)) {
                        pacsDetailed.setFEXAM_KIND(parser.nextText());
                    } else if ("FEXAM_EMERGENT".equals(name)) {
                        pacsDetailed.setFEXAM_EMERGENT(parser.nextText());
                    } else if ("FSTATUS".equals(name)) {
                        pacsDetailed.setFSTATUS(parser.nextText());
                    } else if ("NAME".equals(name)) {
                        // Patient-level tags from NAME through PATIENT_UID are read into each
                        // examination bean, not into a separate patient object.
                        pacsDetailed.setNAME(parser.nextText());
                    } else if ("IDNO".equals(name)) {
                        pacsDetailed.setIDNO(parser.nextText());
                    } else if ("PHONENO".equals(name)) {
                        pacsDetailed.setPHONENO(parser.nextText());
                    } else if ("GENDER".equals(name)) {
                        pacsDetailed.setGENDER(parser.nextText());
                    } else if ("AGE".equals(name)) {
                        pacsDetailed.setAGE(parser.nextText());
                    } else if ("PATIENT_UID".equals(name)) {
                        pacsDetailed.setPATIENT_UID(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        // Without an FEXAMID the bean stays current until the next response start
                        // replaces it, so its fields are dropped.
                        if (pacsDetailed.getFEXAMID() != null) {
                            pacsDetaileds.add(pacsDetailed);
                            pacsDetailed = null;
                        }

                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getPacsReportBean耗时：" + time);
    }

    /**
     * 病历详情
     */
    public static List<EmrBean> parseEmrs(String xml) {
        // Runs fillEmrs on the raw text and, after any exception, once more on
        // XmlConverter.convert output with the same parser and list. Only parse and I/O errors
        // from the retry return null. Records added before the first pass failed remain, so the
        // retry can add them a second time.
        List<EmrBean> emrBeans = new ArrayList<EmrBean>();
        XmlPullParser parser = Xml.newPullParser();
        try {
            fillEmrs(xml, emrBeans, parser);
        } catch (Exception e) {
            String newXML = XmlConverter.convert(xml);
            try {
                fillEmrs(newXML, emrBeans, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }

        return emrBeans;
    }

    /**
     * Returns the text of the last EMRCONTENT element. extractEmrContent reports parse failures by
     * returning null rather than throwing, so a null from the first pass is returned as is. The
     * converted retry runs only if an exception escapes that call, and a failing retry leaves
     * null.
     */
    public static String parseEmrContent(String xml) {
        String emrContent = null;
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            emrContent = extractEmrContent(xml, parser);
        } catch (Exception e) {
            String newXML = XmlConverter.convert(xml);
            try {
                emrContent = extractEmrContent(newXML, parser);
            } catch (Exception ignored) {
            }
        }

        return emrContent;
    }

    /**
     * 加载病历列表
     */
    public static List<EmrListBean> parseEmrList(String result) {
        // Same retry scheme for the record list: raw text first, converted text after any
        // exception, and null if the retry hits a parse or I/O error. Entries from a failed first
        // pass stay in the list.
        List<EmrListBean> emrListBeans = new ArrayList<EmrListBean>();
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            fillEmrList(result, emrListBeans, null, parser);
        } catch (Exception e) {
            String newXML = XmlConverter.convert(result);
            try {
                fillEmrList(newXML, emrListBeans, null, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }

        return emrListBeans;
    }

    private static void fillEmrList(String result, List<EmrListBean> emrListBeans, EmrListBean emrListBean, XmlPullParser parser) throws
            XmlPullParserException, IOException {
        // Each record element becomes an EmrListBean, appended on its end tag only when EMRID was
        // set. Field tags write without a null check, so one outside a record throws and the
        // caller switches to the converted text.
        InputStream in = null;
        in = new ByteArrayInputStream(result.getBytes());
        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();
        String name = null;
        long start = System.currentTimeMillis();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("record".equals(name)) {
                        emrListBean = new EmrListBean();
                    } else if ("EMRID".equals(name)) {
                        emrListBean.setEMRID(parser.nextText());
                    } else if ("CREATETIME".equals(name)) {
                        emrListBean.setCREATETIME(parser.nextText());
                    } else if ("CREATOR".equals(name)) {
                        emrListBean.setCREATOR(parser.nextText());
                    } else if ("EMRNAME".equals(name)) {
                        emrListBean.setEMRNAME(parser.nextText());
                    } else if ("MODIFYTIME".equals(name)) {
                        emrListBean.setMODIFYTIME(parser.nextText());
                    } else if ("GROUPNAME".equals(name)) {
                        emrListBean.setGROUPNAME(parser.nextText());
                    } else if ("GROUPID".equals(name)) {
                        emrListBean.setGROUPID(parser.nextText());
                    }

                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("record".equals(name)) {
                        // A record without EMRID is neither added nor cleared, and the next record
                        // start replaces it.
                        if (null != emrListBean.getEMRID()) {
                            emrListBeans.add(emrListBean);
                            emrListBean = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getEMRBean耗时：" + time);
    }

    /**
     * The caller supplies the parser, whose input is replaced here. Empty input or a setInput
     * failure returns null. Any exception during the walk is printed and also returns null.
     */
    public static String extractEmrContent(String xml, XmlPullParser parser) {
        if (CommonUtil.isEmpty(xml))
            return null;

        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            int eventType = parser.getEventType();

            // result starts empty, so a document without EMRCONTENT returns an empty string, which
            // callers can tell apart from the null returned on failure.
            String result = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each EMRCONTENT overwrites result, so the last one wins: two elements
                        // with texts A and B return B. An element with no text leaves the parser
                        // on its end tag, where getText gives null.
                        if ("EMRCONTENT".equals(parser.getName())) {
                            parser.next();
                            result = parser.getText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void fillEmrs(String result, List<EmrBean> emrBeans, XmlPullParser parser) throws XmlPullParserException, IOException {
        // Each response element becomes one EmrBean. Every field tag checks that a bean is open,
        // so tags outside a response are skipped rather than failing. Each upper-case tag in the
        // chain maps to one setter. Tags with close names, such as FCHIEF_COMPLAINT and
        // FCHIEF_COMPLIANT, or FADMIT_DES and FADMIT_DESC, are separate tags with separate fields.
        InputStream in = null;
        in = new ByteArrayInputStream(result.getBytes());
        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();

        String name = null;

        EmrBean emrBean = null;
        long start = System.currentTimeMillis();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // A new response start replaces the open bean even if the previous one was
                    // never added.
                    if ("response".equals(name)) {
                        emrBean = new EmrBean();
                    } else if ("CDATYPE".equals(name)) {
                        // CDATYPE is the tag that decides, at the response end tag, whether the
                        // record is kept.
                        if (null != emrBean)
                            emrBean.setCdatype(parser.nextText());
                    } else if ("FEMR_CONTENT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFemr_content(parser.nextText());
                    } else if ("FIN_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFin_date(parser.nextText());
                    } else if ("FRECORD_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrecord_date(parser.nextText());
                    } else if ("F_EPRESENTOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setF_epresentor(parser.nextText());
                    } else if ("FCHIEF_COMPLAINT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFchief_complaint(parser.nextText());
                    } else if ("FCURRENT_MEDICAL_HISTORY".equals(name)) {//现病史
                        if (null != emrBean)
                            emrBean.setFcurrent_medical_history(parser.nextText());
                    } else if ("FPAST_HISTORY".equals(name)) {//既往史
                        if (null != emrBean)
                            emrBean.setFpast_history(parser.nextText());
                    } else if ("FPERSONAL_HISTORY".equals(name)) {//个人史
                        if (null != emrBean)
                            emrBean.setFpersonal_history(parser.nextText());
                    } else if ("FOBSTETRICAL_HISTORY".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFobstetrical_history(parser.nextText());
                    } else if ("FMENSTRUAL_HISTORY".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmenstrual_history(parser.nextText());
                    } else if ("FFAMILY_HISTORY".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFfamily_history(parser.nextText());
                    } else if ("FINITIAL_DIAGNOSIS".equals(name)) {//初步诊断
                        if (null != emrBean)
                            emrBean.setFinitial_diagnosis(parser.nextText());
                    } else if ("FTIMES_HOSPITALIZATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFtimes_hospitalization(parser.nextText());
                    } else if ("FBODY_TEMPERATURE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFbody_temperature(parser.nextText());
                    } else if ("FPULSE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFpulse(parser.nextText());
                    } else if ("FBREATHING".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFbreathing(parser.nextText());
                    } else if ("FBLOOD_PRESSURE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFblood_pressure(parser.nextText());
                    }
                    //*****************体格检查**************
                    else if ("FGENERAL_INFO".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFgeneral_info(parser.nextText());
                    } else if ("FSKIN".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFskin(parser.nextText());
                    } else if ("FMUCOSAL".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmucosal(parser.nextText());
                    } else if ("FLYMPH_NODES".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFlymph_nodes(parser.nextText());
                    } else if ("FHEAD".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFhead(parser.nextText());
                    } else if ("FNECK".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFneck(parser.nextText());
                    } else if ("FCHEST".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFchest(parser.nextText());
                    } else if ("FABDOMEN".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFabdomen(parser.nextText());
                    } else if ("FRECTUM_ANUS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrectum_anus(parser.nextText());
                    } else if ("FEXTERNAL_GENITALIA".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexternal_genitalia(parser.nextText());
                    } else if ("FSPINE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFspine(parser.nextText());
                    } else if ("FARMS_LEGS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFarms_legs(parser.nextText());
                    } else if ("FNERVOUS_SYSTEM".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnervous_system(parser.nextText());
                    } else if ("FEMR_CONTENT_BODY".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFemr_content_body(parser.nextText());
                    } else if ("FADMIT_DATE".equals(name)) {//入院时间
                        if (null != emrBean)
                            emrBean.setFadmit_date(parser.nextText());
                    } else if ("FDISCHARGE_DATE".equals(name)) {//出院时间
                        if (null != emrBean)
                            emrBean.setFdischarge_date(parser.nextText());
                    } else if ("FCHIEF_COMPLIANT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFchief_compliant(parser.nextText());
                    } else if ("FADMIT_DES".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFadmit_des(parser.nextText());
                    } else if ("FADMIT_DIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFadmit_diagnosis(parser.nextText());
                    } else if ("FMEDICAL_PROCESS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmedical_process(parser.nextText());
                    } else if ("FDISCHARGE_DES".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdischarge_des(parser.nextText());
                    } else if ("FDISCHARGE_DIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdischarge_diagnosis(parser.nextText());
                    } else if ("FDISCHARGE_ORDER".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdischarge_order(parser.nextText());
                    } else if ("FDOCTOR_NAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdoctor_name(parser.nextText());
                    }
                    //*****************************  死亡记录 *********************
                    else if ("FDEATH_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdeath_date(parser.nextText());
                    } else if ("FDEATH_REASON".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdeath_reason(parser.nextText());
                    } else if ("FDEATH_DIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdeath_diagnosis(parser.nextText());
                    } else if ("FMAIN_CAUSE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmain_cause(parser.nextText());
                    } else if ("FMEDICAL_FEATURE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmedical_feature(parser.nextText());
                    } else if ("FDIAGNOSTIC_BASIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdiagnostic_basis(parser.nextText());
                    } else if ("FDIFFERENTIAL_DIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdifferential_diagnosis(parser.nextText());
                    } else if ("FMEDICAL_DISCUSS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmedical_discuss(parser.nextText());
                    } else if ("FRECORD_CONTENT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrecord_content(parser.nextText());
                    } else if ("ROUND_TYPE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setRound_type(parser.nextText());
                    } else if ("ROUND_TYPE_NAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setRound_type_name(parser.nextText());
                    } else if ("FDISCUSS_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdiscuss_date(parser.nextText());
                    } else if ("FCOMPERE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFcompere(parser.nextText());
                    } else if ("FPARTICIPANT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFparticipant(parser.nextText());
                    } else if ("FPROFESSIONAL_TECHNICIANS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFprofessional_technicians(parser.nextText());
                    } else if ("FSUGGESTION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFsuggestion(parser.nextText());
                    }
                    //******************************* 交班 ***********************
                    else if ("FSHIFT_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFshift_date(parser.nextText());
                    } else if ("FNAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFname(parser.nextText());
                    } else if ("FSEX".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFsex(parser.nextText());
                    } else if ("FAGE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFage(parser.nextText());
                    } else if ("FCURRENT_DES".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFcurrent_des(parser.nextText());
                    } else if ("FCURRENT_DIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFcurrent_diagnosis(parser.nextText());
                    } else if ("FNOTICE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnotice(parser.nextText());
                    } else if ("FMEDICAL_PLAN".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmedical_plan(parser.nextText());
                    } else if ("FTYPE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFtype(parser.nextText());
                    } else if ("FTRANSFER_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFtransfer_date(parser.nextText());
                    } else if ("FSITUATION_CHANGES".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFsituation_changes(parser.nextText());
                    } else if ("FRESCUING_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrescuing_date(parser.nextText());
                    } else if ("FRESCUING_METHOD".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrescuing_method(parser.nextText());
                    } else if ("FCONSULT_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFconsult_date(parser.nextText());
                    } else if ("FAPPLY_CONSULT_REASON".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFapply_consult_reason(parser.nextText());
                    } else if ("FAPPLY_CONSULT_AIM".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFapply_consult_aim(parser.nextText());
                    } else if ("FAPPLICANT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFapplicant(parser.nextText());
                    } else if ("FCONSULT_SUGGESTION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFconsult_suggestion(parser.nextText());
                    } else if ("FCONSULTANT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFconsultant(parser.nextText());
                    } else if ("FCONSULTANT_DEPT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFconsultant_dept(parser.nextText());
                    } else if ("FILLNESS_STATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFillness_state(parser.nextText());
                    } else if ("FDIAGNOSIS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdiagnosis(parser.nextText());
                    } else if ("FOPERATION_INDICATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_indication(parser.nextText());
                    } else if ("FOPERATION_NAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_name(parser.nextText());
                    } else if ("FOPERATION_METHOD".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_method(parser.nextText());
                    } else if ("FANESTHESIA_WAY".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFanesthesia_way(parser.nextText());
                    } else if ("FATTENTIONS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFattentions(parser.nextText());
                    } else if ("FRECORDOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrecordor(parser.nextText());
                    }
                    //*****************以下为手术麻醉记录 ***************
                    else if ("FPATIENT_STATUS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFpatient_status(parser.nextText());
                    } else if ("FDRUG_BEFORE_ANESTHESIA".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdrug_before_anesthesia(parser.nextText());
                    } else if ("FDIAGNOSIS_BEFORE_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdiagnosis_before_operation(parser.nextText());
                    } else if ("FDIAGNOSIS_OPERATING".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdiagnosis_operating(parser.nextText());
                    } else if ("FWAY_ANESTHESIA".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFway_anesthesia(parser.nextText());
                    } else if ("FDRUG_IN_ANESTHESIA".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdrug_in_anesthesia(parser.nextText());
                    } else if ("FOPERATION_TIME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_time(parser.nextText());
                    } else if ("FOPERATION_BEGIN_TIME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_begin_time(parser.nextText());
                    } else if ("FOPERATION_END_TIME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_end_time(parser.nextText());
                    } else if ("FANESTHESIA_DOCTOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFanesthesia_doctor(parser.nextText());
                    } else if ("FDEPT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdept(parser.nextText());
                    } else if ("FROOM".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFroom(parser.nextText());
                    } else if ("FBED_NUMBER".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFbed_number(parser.nextText());
                    } else if ("FIN_SNO".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFin_sno(parser.nextText());
                    } else if ("FOPERATION_DOCTOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_doctor(parser.nextText());
                    } else if ("FASSISTANT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFassistant(parser.nextText());
                    } else if ("FDRUG_IN_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdrug_in_operation(parser.nextText());
                    } else if ("FOPERATION_PROCESS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFoperation_process(parser.nextText());
                    } else if ("FNURSE_IN_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnurse_in_operation(parser.nextText());
                    } else if ("FRECORD_TEXT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrecord_text(parser.nextText());
                    } else if ("FTOUR_NURSE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFtour_nurse(parser.nextText());
                    } else if ("FAPPLIANCE_NURSE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFappliance_nurse(parser.nextText());
                    } else if ("FWAY_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFway_operation(parser.nextText());
                    } else if ("FMEASURE_AFTER_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFmeasure_after_operation(parser.nextText());
                    } else if ("FITEMS_AFTER_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFitems_after_operation(parser.nextText());
                    } else if ("FRISK_OPERATION".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrisk_operation(parser.nextText());
                    } else if ("FPATIENT_NAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFpatient_name(parser.nextText());
                    } else if ("FDOCTOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdoctor(parser.nextText());
                    } else if ("FITEM_NAME".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFitem_name(parser.nextText());
                    } else if ("FPURPOSE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFpurpose(parser.nextText());
                    } else if ("FRISK_DESC".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFrisk_desc(parser.nextText());
                    } else if ("FADMIT_DESC".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFadmit_desc(parser.nextText());
                    } else if ("FDISCHARGE_DESC".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFdischarge_desc(parser.nextText());
                    } else if ("FDORCTOR".equals(name)) {
                        // FDORCTOR is matched apart from FDOCTOR and FDOCTOR_NAME and fills its
                        // own field.
                        if (null != emrBean)
                            emrBean.setFdorctor(parser.nextText());
                    } else if ("FORDER_CONTENT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setForder_content(parser.nextText());
                    } else if ("FEXEC_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexec_date(parser.nextText());
                    } else if ("FEXEC_NURSER".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexec_nurser(parser.nextText());
                    } else if ("FPAGE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFpage(parser.nextText());
                    } else if ("FORDER_BEGIN_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setForder_begin_date(parser.nextText());
                    } else if ("FORDER_END_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setForder_end_date(parser.nextText());
                    }
                    //**********************化验***********
                    else if ("FEXAM_ITEM".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexam_item(parser.nextText());
                    } else if ("FEXAM_RESULT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexam_result(parser.nextText());
                    } else if ("FEXAM_DATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFexam_date(parser.nextText());
                    } else if ("FREPORTOR".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFreportor(parser.nextText());
                    }
                    //***************************以下为护理 ***************
                    else if ("FTIMES_DEFECATE".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFtimes_defecate(parser.nextText());
                    } else if ("FINOUTPUT_BODY_FLUID".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFinoutput_body_fluid(parser.nextText());
                    } else if ("FWEIGHT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFweight(parser.nextText());
                    } else if ("FIN_WEEKS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFin_weeks(parser.nextText());
                    } else if ("FILLNESS_STATUS".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFillness_status(parser.nextText());
                    } else if ("FNURSE_METHOD".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnurse_method(parser.nextText());
                    } else if ("FNURSE_EFFECT".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnurse_effect(parser.nextText());
                    } else if ("FNURSER".equals(name)) {
                        if (null != emrBean)
                            emrBean.setFnurser(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        // A bean is kept only when CDATYPE was read. One without it is neither
                        // added nor cleared, so tags that follow before the next response still
                        // fill it, and it is then dropped. For example, responses with, without
                        // and with CDATYPE give two records.
                        if (null != emrBean && emrBean.getCdatype() != null) {
                            emrBeans.add(emrBean);
                            emrBean = null;
                        }

                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getEMRBean耗时：" + time);
    }

    /**
     * 获取患者信息
     */
    public static PatientInfoBean parsePatientInfo(String result) {
        // Returns the bean built by fillPatientInfo, retrying once on converted text after any
        // exception. If the retry also fails with a parse or I/O error, the result stays null.
        // Other exceptions from the retry propagate.
        PatientInfoBean PatientInfoBean = null;
        {
            // initialBean receives field tags that come before any response element. It is
            // returned as is when the document has no response at all, so an empty but non-null
            // bean is possible. The same object is passed to the retry.
            PatientInfoBean initialBean = new PatientInfoBean();
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            try {
                PatientInfoBean = fillPatientInfo(result, initialBean, parser);
            } catch (Exception e) {
                String newXML = XmlConverter.convert(result);
                try {
                    PatientInfoBean = fillPatientInfo(newXML, initialBean, parser);
                } catch (XmlPullParserException e1) {
                } catch (IOException e1) {
                }
            }
        }
        return PatientInfoBean;
    }

    /**
     * 获取患者信息
     */
    private static PatientInfoBean fillPatientInfo(String result, PatientInfoBean patientInfoBean, XmlPullParser parser) throws
            XmlPullParserException, IOException {

        // Walks only start tags. Each response start replaces the current bean, so with several
        // response elements the last one is returned, and any fields after it accumulate into it.
        // Exceptions propagate to parsePatientInfo.
        InputStream in = null;

        in = new ByteArrayInputStream(result.getBytes());

        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();

        String name = null;

        long start = System.currentTimeMillis();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        patientInfoBean = new PatientInfoBean();
                    } else if ("NAME".equals(name)) {
                        patientInfoBean.setName(parser.nextText());
                    } else if ("SEX".equals(name)) {
                        patientInfoBean.setSex(parser.nextText());
                    } else if ("BIRTHDAY".equals(name)) {
                        patientInfoBean.setBirthday(parser.nextText());
                    } else if ("NATION".equals(name)) {
                        patientInfoBean.setNation(parser.nextText());
                    } else if ("COUNTRY".equals(name)) {
                        patientInfoBean.setCountry(parser.nextText());
                    } else if ("MARRIAGE".equals(name)) {
                        patientInfoBean.setMarriage(parser.nextText());
                    } else if ("ID_NO".equals(name)) {
                        patientInfoBean.setId_no(parser.nextText());
                    } else if ("YL_NO".equals(name)) {
                        patientInfoBean.setYl_no(parser.nextText());
                    } else if ("MZ_NO".equals(name)) {
                        patientInfoBean.setMz_no(parser.nextText());
                    } else if ("ZY_NO".equals(name)) {
                        patientInfoBean.setZy_no(parser.nextText());
                    } else if ("TJ_NO".equals(name)) {
                        patientInfoBean.setTj_no(parser.nextText());
                    } else if ("SELF_NUM".equals(name)) {
                        patientInfoBean.setSelf_num(parser.nextText());
                    } else if ("MATE_NUM".equals(name)) {
                        patientInfoBean.setMate_num(parser.nextText());
                    } else if ("WORK_NUM".equals(name)) {
                        patientInfoBean.setWork_num(parser.nextText());
                    } else if ("HOME_NUM".equals(name)) {
                        patientInfoBean.setHome_num(parser.nextText());
                    } else if ("WORK_UNIT".equals(name)) {
                        patientInfoBean.setWork_unit(parser.nextText());
                    } else if ("HOME_ADDR".equals(name)) {
                        patientInfoBean.setHome_addr(parser.nextText());
                    } else if ("EXAM_COUNT".equals(name)) {
                        patientInfoBean.setExam_count(parser.nextText());
                    } else if ("LAB_COUNT".equals(name)) {
                        patientInfoBean.setLab_count(parser.nextText());
                    } else if ("INTIMES".equals(name)) {
                        patientInfoBean.setIntimes(parser.nextText());
                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getPatientInfoBean耗时：" + time);
        return patientInfoBean;
    }

    /**
     * pacs报告，查询数据集合----lis_data类型
     */
    public static List<PacsSummaryBean> parsePacsSummaries(String result) {
        // Runs fillPacsSummary, then, after any exception, once more on XmlConverter.convert
        // output with the same parser and list. Parse or I/O errors on the retry return null.
        // Summaries from a failed first pass stay in the list.
        List<PacsSummaryBean> pacsSummaryBeans = new ArrayList<PacsSummaryBean>();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例

        try {
            fillPacsSummary(result, pacsSummaryBeans, null, parser);
        } catch (Exception e) {
            String newXML = XmlConverter.convert(result);
            try {
                fillPacsSummary(newXML, pacsSummaryBeans, null, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }

        return pacsSummaryBeans;
    }

    /**
     * 获取简洁检查报告
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void fillPacsSummary(String result, List<PacsSummaryBean> pacsSummaryBeans, PacsSummaryBean pacsSummaryBean, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Response elements become PacsSummaryBean objects under other field names; for example,
        // FEXAMID becomes examineId and FIN_DATE becomes inDate. A bean is appended only when an
        // examine id was read. Field tags write without a null check, so one outside a response
        // throws and the caller retries with converted text.
        InputStream in = null;
        in = new ByteArrayInputStream(result.getBytes());
        parser.setInput(in, "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType = parser.getEventType();

        String name = null;

        long start = System.currentTimeMillis();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        pacsSummaryBean = new PacsSummaryBean();
                    } else if ("FEXAMID".equals(name)) {
                        pacsSummaryBean.setExamineId(parser.nextText());
                    } else if ("FIN_DATE".equals(name)) {
                        pacsSummaryBean.setInDate(parser.nextText());
                    } else if ("FSUB_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setSubDoctorName(parser.nextText());
                    } else if ("FSUB_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setSubDoctorId(parser.nextText());
                    } else if ("FSUB_DEPT_NAME".equals(name)) {
                        pacsSummaryBean.setSubDepartmentName(parser.nextText());
                    } else if ("FSUB_DEPT_ID".equals(name)) {
                        pacsSummaryBean.setSubDepartmentId(parser.nextText());
                    } else if ("FEXEC_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setExecDoctorName(parser.nextText());
                    } else if ("FEXEC_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setExecDoctorId(parser.nextText());
                    } else if ("FEXAM_DEPT_CODE".equals(name)) {
                        pacsSummaryBean.setExamDepartmentCode(parser.nextText());
                    } else if ("FEXAM_DEPT".equals(name)) {
                        pacsSummaryBean.setExamDepartment(parser.nextText());
                    } else if ("FVERIFY_TIME".equals(name)) {
                        pacsSummaryBean.setVerifyTime(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_NAME".equals(name)) {
                        pacsSummaryBean.setVerifyDoctorName(parser.nextText());
                    } else if ("FVERIFY_DOCTOR_ID".equals(name)) {
                        pacsSummaryBean.setVerifyDoctorId(parser.nextText());
                    } else if ("FEXAMDESC".equals(name)) {
                        pacsSummaryBean.setExamDesc(parser.nextText());
                    } else if ("FEXAM_TIME".equals(name)) {
                        pacsSummaryBean.setExamTime(parser.nextText());
                    } else if ("FEXAM_RESULT_CODE".equals(name)) {
                        pacsSummaryBean.setExamResultCode(parser.nextText());
                    } else if ("FIMAGE_DESC".equals(name)) {
                        pacsSummaryBean.setImageDesc(parser.nextText());
                    } else if ("FEXAM_REPORT_DATE".equals(name)) {// 报告时间
                        pacsSummaryBean.setExamReportDate(parser.nextText());
                    } else if ("FEXAM_REPORTOR".equals(name)) {// 报告者
                        pacsSummaryBean.setExamReportor(parser.nextText());
                    } else if ("FEXAM_REPORT_TIME".equals(name)) {
                        pacsSummaryBean.setExamReportTime(parser.nextText());
                    } else if ("FEXAM_PART".equals(name)) {
                        pacsSummaryBean.setExamPart(parser.nextText());
                    } else if ("FEXAM_MODALITY".equals(name)) {
                        pacsSummaryBean.setExamModality(parser.nextText());
                    } else if ("FEXAM_METHOD".equals(name)) {
                        pacsSummaryBean.setExamMethod(parser.nextText());
                    } else if ("FEXAM_KIND".equals(name)) {
                        pacsSummaryBean.setExamKind(parser.nextText());
                    } else if ("FEXAM_EMERGENT".equals(name)) {
                        pacsSummaryBean.setExamEmergent(parser.nextText());
                    } else if ("FSTATUS".equals(name)) {
                        pacsSummaryBean.setStatus(parser.nextText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("response".equals(name)) {
                        // Without FEXAMID the summary is neither added nor cleared, and the next
                        // response start replaces it.
                        if (pacsSummaryBean.getExamineId() != null) {
                            pacsSummaryBeans.add(pacsSummaryBean);
                            pacsSummaryBean = null;
                        }
                    }
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getPacsSummaryBean耗时：" + time);
    }

    /**
     * 获取pacs报告，查询详情
     */
    public static List<PACSDetailedBean> parsePacsDetailed(String result) {
        // Runs fillPacsDetailed with the same retry scheme: converted text after any exception,
        // and null when the retry hits a parse or I/O error.
        List<PACSDetailedBean> pACSDetailedBeans = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            fillPacsDetailed(result, pACSDetailedBeans, null, parser);
        } catch (Exception e) {
            String newXML = XmlConverter.convert(result);
            try {
                fillPacsDetailed(newXML, pACSDetailedBeans, null, parser);
            } catch (XmlPullParserException e1) {
                return null;
            } catch (IOException e1) {
                return null;
            }
        }

        return pACSDetailedBeans;
    }

    public static PatientBean parsePatientDetail(String xml) {
        // Reads one patient's details, building its parser through XmlPullParserFactory rather
        // than android.util.Xml. A root start tag creates the bean, so the result is null when
        // there is no root. Any exception, including a null xml failing at getBytes, is printed,
        // and the bean as filled so far is returned.
        PatientBean patientBean = null;
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Field tags write without a null check, so they need root first. One
                        // before root throws, and the catch returns null.
                        if ("root".equals(name)) {
                            patientBean = new PatientBean();
                        } else if ("AGE".equals(name)) {
                            parser.next();
                            patientBean.setAge(parser.getText());
                        } else if ("BEDNO".equals(name)) {
                            // The bed number is stored as given; the 床 removal done in
                            // parsePatients is not applied here.
                            parser.next();
                            patientBean.setBedNo(parser.getText());
                        } else if ("DEPTNO".equals(name)) {
                            parser.next();
                            patientBean.setDeptNo(parser.getText());
                        } else if ("GENDER".equals(name)) {
                            parser.next();
                            patientBean.setGender(parser.getText());
                        } else if ("NAME".equals(name)) {
                            parser.next();
                            patientBean.setPatientName(parser.getText());
                        } else if ("PATIENTNO".equals(name)) {
                            parser.next();
                            patientBean.setPatientNo(parser.getText());
                        } else if ("PATIENTSNO".equals(name)) {
                            parser.next();
                            patientBean.setPatientSno(parser.getText());
                        } else if ("PATIENTSTARTTIME".equals(name)) {
                            // PATIENTSTARTTIME goes to onHospitalDays here, whereas parsePatients
                            // stores it as patientStartTime.
                            parser.next();
                            patientBean.setOnHospitalDays(parser.getText());
                        } else if ("DEPTNAME".equals(name)) {
                            parser.next();
                            patientBean.setDeptName(parser.getText());
                        } else if ("TREATTYPE".equals(name)) {
                            // TREATTYPE fills patientState here, whereas parsePatients stores it
                            // as treatType.
                            parser.next();
                            patientBean.setPatientState(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return patientBean;
    }

    public static DicomViewAroundParam parseDicomParam(String xml) {
        // Reads an image parameter block. Empty input returns null. Otherwise an ImageParam start
        // tag creates the bean and the remaining tags fill it, so without ImageParam the result is
        // null. Any exception is printed, and the bean as filled so far is returned.
        DicomViewAroundParam dicomViewAroundParam = null;
        if (CommonUtil.isEmpty(xml))
            return null;

        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Field tags write without a null check. One before ImageParam throws, and
                        // the method returns null through the catch.
                        if ("ImageParam".equals(name)) {
                            dicomViewAroundParam = new DicomViewAroundParam();
                        } else if ("PatientName".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setPatientName(parser.getText());
                        } else if ("PatientSex".equals(name)) {
                            // PatientSex is stored as patientGender.
                            parser.next();
                            dicomViewAroundParam.setPatientGender(parser.getText());
                        } else if ("PatientBirthDate".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setPatientBirthDate(parser.getText());
                        } else if ("PatientAge".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setPatientAge(parser.getText());
                        } else if ("StudyID".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setStudyID(parser.getText());
                        } else if ("Modality".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setModality(parser.getText());
                        } else if ("Manufacturer".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setManufacturer(parser.getText());
                        } else if ("ManufacturerModelName".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setManufacturerModelName(parser.getText());
                        } else if ("InstitutionName".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setInstitutionName(parser.getText());
                        } else if ("StudyDate".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setStudyDate(parser.getText());
                        } else if ("StudyTime".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setStudyTime(parser.getText());
                        } else if ("ContentTime".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setContentTime(parser.getText());
                        } else if ("WindowWidth".equals(name)) {
                            // WindowWidth and WindowCenter are kept as text; no numeric conversion
                            // is done here.
                            parser.next();
                            dicomViewAroundParam.setWindowWidth(parser.getText());
                        } else if ("WindowCenter".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setWindowCenter(parser.getText());
                        } else if ("PatientPosition".equals(name)) {
                            parser.next();
                            // PatientPosition is passed through CommonUtil.splitSemicolon before
                            // being stored. The other values are stored as read.
                            dicomViewAroundParam.setPatientPosition(CommonUtil.splitSemicolon(parser.getText()));
                        } else if ("PatientID".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setPatientId(parser.getText());
                        } else if ("SeriesDescription".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setSeriesDescription(parser.getText());
                        } else if ("BodyPartExamined".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setBodyPartExamined(parser.getText());
                        } else if ("ContentDate".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setContentDate(parser.getText());
                        } else if ("SliceLocation".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setSliceLocation(parser.getText());
                        } else if ("SliceThickness".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setSliceThickness(parser.getText());
                        } else if ("Rows".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setRows(parser.getText());
                        } else if ("Columns".equals(name)) {
                            parser.next();
                            dicomViewAroundParam.setColumns(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dicomViewAroundParam;
    }


    public static List<URecord> parseRecords(String xml) {
        xml = xml.replace("/r/n", "");
        // records is returned in every case, holding the records whose end tag was reached before
        // any failure. Exceptions are printed, not thrown.
        List<URecord> records = new ArrayList<>();

        // usubattachments collects the subitems of the open attachment. It starts as an empty
        // list, is handed to the first attachment that closes, and is then set to null. It is
        // recreated at the next subitem end. An attachment without subitems therefore gets the
        // initial empty list only if it is the first to close, and no list otherwise.
        List<Usubattachment> usubattachments = new ArrayList<>();
        URecord uRecord = null;
        // uStudy and uAttachment are never both open: opening one item kind clears the other, and
        // the item end tag closes whichever is open.
        Uattachment uAttachment = null;
        Usubattachment usubattachment = null;
        UStudy uStudy = null;
        // An empty xml returns the empty list. A null one has already thrown at the replace call
        // above.
        if (CommonUtil.isEmpty(xml))
            return records;

        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Field tags from id through selfdepiction write to uRecord without a null
                        // check, so they are expected inside a record. One outside a record throws
                        // and ends the walk with the records gathered so far.
                        if ("record".equals(name)) {
                            uRecord = new URecord();
                        } else if ("id".equals(name)) {
                            parser.next();
                            uRecord.setId(parser.getText());
                        } else if ("name".equals(name)) {
                            parser.next();
                            uRecord.setName(parser.getText());
                        } else if ("sex".equals(name)) {
                            parser.next();
                            uRecord.setSex(parser.getText());
                        } else if ("age".equals(name)) {
                            parser.next();
                            uRecord.setAge(parser.getText());
                        } else if ("orgid".equals(name)) {
                            parser.next();
                            uRecord.setOrgid(parser.getText());
                        } else if ("orgname".equals(name)) {
                            parser.next();
                            uRecord.setOrgname(parser.getText());
                        } else if ("departmentid".equals(name)) {
                            parser.next();
                            uRecord.setDepartmentid(parser.getText());
                        } else if ("departmentname".equals(name)) {
                            parser.next();
                            uRecord.setDepartmentname(parser.getText());
                        } else if ("starttime".equals(name)) {
                            parser.next();
                            uRecord.setStarttime(parser.getText());
                        } else if ("endtime".equals(name)) {
                            parser.next();
                            uRecord.setEndtime(parser.getText());
                        } else if ("recordtype".equals(name)) {
                            parser.next();
                            uRecord.setRecordtype(parser.getText());
                        } else if ("userid".equals(name)) {
                            parser.next();
                            uRecord.setUserid(parser.getText());
                        } else if ("diagnosis".equals(name)) {
                            parser.next();
                            uRecord.setDiagnosis(parser.getText());
                        } else if ("selfdepiction".equals(name)) {
                            parser.next();
                            uRecord.setSelfdepiction(parser.getText());
                        } else if ("item".equals(name)) {
                            // The item's name attribute picks the kind: study opens a UStudy and
                            // drops any open attachment, and attachment does the reverse. Other
                            // names leave both unchanged. An item without a name attribute throws
                            // on equals, ending the walk through the catch.
                            String itemName = parser.getAttributeValue(null, "name");
                            if (itemName.equals("study")) {
                                uStudy = new UStudy();
                                uAttachment = null;
                            } else if (itemName.equals("attachment")) {
                                uAttachment = new Uattachment();
                                uStudy = null;
                            }
                        } else if ("recordid".equals(parser.getName())) {
                            // From here the tests call parser.getName() again, which returns the
                            // same value as name because nothing has moved the parser since name
                            // was read. recordid belongs to the open study if there is one,
                            // otherwise to the open attachment, and is dropped when neither is
                            // open.
                            parser.next();
                            if (uStudy != null)
                                uStudy.setRecordid(parser.getText());
                            else if (uAttachment != null) {
                                uAttachment.setRecordid(parser.getText());
                            }
                        } else if ("subitemid".equals(parser.getName())) {
                            // For an attachment, subitemid goes to the open subitem rather than to
                            // the attachment itself. It is dropped when no subitem is open.
                            parser.next();
                            if (uStudy != null)
                                uStudy.setSubitemid(parser.getText());
                            else if (uAttachment != null && usubattachment != null) {
                                usubattachment.setSubitemid(parser.getText());
                            }
                        } else if ("itemname".equals(parser.getName())) {
                            // itemname fills the open study or attachment, with the study taking
                            // precedence.
                            parser.next();
                            if (uStudy != null)
                                uStudy.setItemname(parser.getText());
                            else if (uAttachment != null)
                                uAttachment.setItemname(parser.getText());
                        } else if ("FEXAMID".equals(parser.getName())) {
                            // The study fields below are read for every item but stored only while
                            // a study is open; inside an attachment they are dropped.
                            parser.next();
                            if (uStudy != null)
                                uStudy.setFEXAMID(parser.getText());
                        } else if ("FIN_DATE".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFIN_DATE(parser.getText());
                            }
                        } else if ("FSUB_DOCTOR_NAME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFSUB_DOCTOR_NAME(parser.getText());
                            }
                        } else if ("FSUB_DOCTOR_ID".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFSUB_DOCTOR_ID(parser.getText());
                            }
                        } else if ("FSUB_DEPT_NAME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFSUB_DEPT_NAME(parser.getText());
                            }
                        } else if ("FSUB_DEPT_ID".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFSUB_DEPT_ID(parser.getText());
                            }
                        } else if ("FEXEC_DOCTOR_NAME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXEC_DOCTOR_NAME(parser.getText());
                            }
                        } else if ("FEXEC_DOCTOR_ID".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXEC_DOCTOR_ID(parser.getText());
                            }
                        } else if ("FEXAM_DEPT_CODE".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_DEPT_CODE(parser.getText());
                            }
                        } else if ("FEXAM_DEPT".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_DEPT(parser.getText());
                            }
                        } else if ("FVERIFY_TIME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFVERIFY_TIME(parser.getText());
                            }
                        } else if ("FVERIFY_DOCTOR_NAME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFVERIFY_DOCTOR_NAME(parser.getText());
                            }
                        } else if ("FVERIFY_DOCTOR_ID".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFVERIFY_DOCTOR_ID(parser.getText());
                            }
                        } else if ("FEXAMDESC".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAMDESC(parser.getText());
                            }
                        } else if ("FEXAM_TIME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_TIME(parser.getText());
                            }
                        } else if ("FEXAM_RESULT_CODE".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_RESULT_CODE(parser.getText());
                            }
                        } else if ("FIMAGE_DESC".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFIMAGE_DESC(parser.getText());
                            }
                        } else if ("FEXAM_REPORT_DATE".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_REPORT_DATE(parser.getText());
                            }
                        } else if ("FEXAM_REPORTO".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_REPORTO(parser.getText());
                            }
                        } else if ("FEXAM_REPORT_TIME".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_REPORT_TIME(parser.getText());
                            }
                        } else if ("FEXAM_PART".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_PART(parser.getText());
                            }
                        } else if ("FEXAM_MODALITY".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_MODALITY(parser.getText());
                            }
                        } else if ("FEXAM_METHOD".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_METHOD(parser.getText());
                            }
                        } else if ("FEXAM_KIND".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_KIND(parser.getText());
                            }
                        } else if ("FEXAM_EMERGENT".equals(parser.getName())) {
                            parser.next();
                            if (uStudy != null) {
                                uStudy.setFEXAM_EMERGENT(parser.getText());
                            }
                        } else if ("itemdesc".equals(parser.getName())) {
                            // itemdesc, parentitemtype, parentsubitemid and businesstype are
                            // attachment-level values, stored only while an attachment is open.
                            parser.next();
                            if (uAttachment != null) {
                                uAttachment.setItemdesc(parser.getText());
                            }
                        } else if ("parentitemtype".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null) {
                                uAttachment.setParentitemtype(parser.getText());
                            }
                        } else if ("parentitemname".equals(parser.getName())) {
                            // parentitemname goes to the open subitem when there is one, otherwise
                            // to the attachment. The two checks test usubattachment for null and
                            // for non-null, so at most one of them stores.
                            parser.next();
                            if (uAttachment != null && usubattachment == null) {
                                uAttachment.setParentitemname(parser.getText());
                            }
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setParentitemname(parser.getText());
                            }
                        } else if ("parentsubitemid".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null) {
                                uAttachment.setParentsubitemid(parser.getText());
                            }
                        } else if ("businesstype".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null) {
                                uAttachment.setBusinesstype(parser.getText());
                            }
                        } else if ("subitem".equals(parser.getName())) {
                            // A subitem start opens a new Usubattachment only inside an
                            // attachment. parser.next() steps one event past the start tag before
                            // the loop advances again.
                            parser.next();
                            if (uAttachment != null) {
                                usubattachment = new Usubattachment();
                            }
                        } else if ("relativepath".equals(parser.getName())) {
                            // The location fields from relativepath through remark belong to the
                            // open subitem. They are stored only while both an attachment and a
                            // subitem are open.
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setRelativepath(parser.getText());
                            }
                        } else if ("path".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setPath(parser.getText());
                            }
                        } else if ("netaddress".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setNetaddress(parser.getText());
                            }
                        } else if ("osskey".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setOsskey(parser.getText());
                            }
                        } else if ("osssecret".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setOsssecret(parser.getText());
                            }
                        } else if ("endpoint".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setEndpoint(parser.getText());
                            }
                        } else if ("bucket".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setBucket(parser.getText());
                            }
                        } else if ("foldername".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setFoldername(parser.getText());
                            }
                        } else if ("suffix".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setSuffix(parser.getText());
                            }
                        } else if ("filetype".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setFiletype(parser.getText());
                            }
                        } else if ("remark".equals(parser.getName())) {
                            parser.next();
                            if (uAttachment != null && usubattachment != null) {
                                usubattachment.setRemark(parser.getText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // On the record end tag the finished record is added to the result and the
                        // reference cleared.
                        if ("record".equals(parser.getName())) {
                            parser.next();
                            records.add(uRecord);
                            uRecord = null;
                        } else if ("item".equals(parser.getName())) {
                            parser.next();
                            // On the item end tag an open study is attached to the record.
                            // Otherwise an open attachment receives the collected subitem list, if
                            // one exists, and is attached to the record. The list is then set to
                            // null, so the next attachment starts a new one.
                            if (uStudy != null) {
                                uRecord.setuStudy(uStudy);
                                uStudy = null;
                            } else if (uAttachment != null) {
                                if (usubattachments != null)
                                    uAttachment.setUsubattachments(usubattachments);
                                uRecord.setUattachment(uAttachment);
                                usubattachments = null;
                                uAttachment = null;
                            }
                        } else if ("subitem".equals(parser.getName())) {
                            parser.next();
                            // A closed subitem is appended to the list for the open attachment,
                            // creating the list if the previous attachment took it.
                            if (uAttachment != null) {
                                if (usubattachments == null)
                                    usubattachments = new ArrayList<>();
                                usubattachments.add(usubattachment);
                                usubattachment = null;
                            }
                        }

                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }


    public static AnnetPushBean parseAnnetPush(String xml) throws XmlPullParserException, IOException {
        // Parses a push whose root AnnetPush carries Type, Count and Index attributes and contains
        // a Hospital, its Patient elements, and per patient CriticalValues and MedicalInsurance
        // groups of Node entries. Elements must nest in that order, since each level writes to
        // objects created by its parent without null checks. CRLF pairs are stripped first, and
        // parse and I/O errors propagate.
        xml = xml.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
        int eventType = parser.getEventType();

        long start = System.currentTimeMillis();
        AnnetPushBean annetPushBean = null;
        HospitalBean hospitalBean = null;
        List<PushPatientBean> pushPatientBeans = null;
        PushPatientBean pushPatientBean = null;
        List<CriticalValueBean> criticalValueBeans = null;
        CriticalValueBean criticalValueBean = null;
        List<MedicalInsuranceBean> medicalInsuranceBeans = null;
        MedicalInsuranceBean medicalInsuranceBean = null;
        // nodes collects the Node entries of whichever group is open, CriticalValues or
        // MedicalInsurance, in insertion order.
        LinkedHashMap<String, String> nodes = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("AnnetPush".equals(name)) {
                        annetPushBean = new AnnetPushBean();
                        annetPushBean.setType(parser.getAttributeValue(null, "Type"));
                        annetPushBean.setCount(parser.getAttributeValue(null, "Count"));
                        annetPushBean.setIndex(parser.getAttributeValue(null, "Index"));
                        // The HospitalBean is created together with the push, filled by the
                        // Hospital element, and linked to the push only at that element.
                        hospitalBean = new HospitalBean();
                    } else if ("Hospital".equals(name)) {
                        hospitalBean.setHospitalCode(parser.getAttributeValue(null, "CODE"));
                        annetPushBean.setHospitalBean(hospitalBean);
                        // A new patient list is made per Hospital element and linked to the
                        // hospital on each Patient end tag.
                        pushPatientBeans = new ArrayList<>();
                    } else if ("Patient".equals(name)) {
                        pushPatientBean = new PushPatientBean();
                        pushPatientBean.setPatientSno(parser.getAttributeValue(null, "Sno"));
                        // The patient is added to the list at its start tag. It gets fresh
                        // critical-value and insurance lists, so groups never carry over between
                        // patients.
                        pushPatientBeans.add(pushPatientBean);
                        criticalValueBeans = new ArrayList<>();
                        medicalInsuranceBeans = new ArrayList<>();
                    } else if ("Name".equals(name)) {
                        // Name and BedNo write to the most recently opened patient. buildPushList
                        // later skips patients where either is empty.
                        pushPatientBean.setName(parser.nextText());
                    } else if ("BedNo".equals(name)) {
                        pushPatientBean.setBedNum(parser.nextText());
                    } else if ("CriticalValues".equals(name)) {
                        criticalValueBean = new CriticalValueBean();
                        // Title and Time come from attributes of the group element, not from child
                        // tags.
                        criticalValueBean.setTitle(parser.getAttributeValue(null, "Title"));
                        criticalValueBean.setTime(parser.getAttributeValue(null, "Time"));
                        criticalValueBeans.add(criticalValueBean);
                        nodes = new LinkedHashMap<>();
                    } else if ("MedicalInsurance".equals(name)) {
                        medicalInsuranceBean = new MedicalInsuranceBean();
                        medicalInsuranceBean.setTitle(parser.getAttributeValue(null, "Title"));
                        medicalInsuranceBean.setTime(parser.getAttributeValue(null, "Time"));
                        medicalInsuranceBeans.add(medicalInsuranceBean);
                        nodes = new LinkedHashMap<>();
                    } else if ("Node".equals(name)) {
                        // The key is the Node element's first attribute by position, whatever its
                        // name, and the value is the text right after the start tag. For example,
                        // <Node Item="K">5.1</Node> maps K to 5.1. A repeated key keeps its first
                        // position but takes the later value.
                        String nodeName = parser.getAttributeValue(0);
                        parser.next();
                        nodes.put(nodeName, parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("Patient".equals(parser.getName())) {
                        // Each Patient end tag sets the hospital's list to the same list object,
                        // so after the last patient the hospital holds every patient.
                        hospitalBean.setBeanList(pushPatientBeans);
                        pushPatientBean = null;
                    } else if ("CriticalValues".equals(parser.getName())) {
                        // The group list is reassigned to the patient on each group end, and the
                        // closed group receives its nodes. nodes is then cleared so the next group
                        // starts a new map.
                        pushPatientBean.setCriticalValues(criticalValueBeans);
                        criticalValueBean.setHashMap(nodes);
                        nodes = null;
                        criticalValueBean = null;
                    } else if ("MedicalInsurance".equals(parser.getName())) {
                        pushPatientBean.setMedicalInsurances(medicalInsuranceBeans);
                        medicalInsuranceBean.setHashMap(nodes);
                        nodes = null;
                        medicalInsuranceBean = null;
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
        long time = System.currentTimeMillis() - start;
        return annetPushBean;
    }

    /**
     * Flattens a parsed push into one PushBaseBean per critical value and per insurance entry.
     * Each bean carries the push's Type, Count and Index, the hospital code, and the patient's
     * Sno, name and bed number. Returns null for a null push, and an empty list when there is no
     * hospital or no patients. For example, one patient with two critical values and one insurance
     * entry gives three beans, critical values first.
     */
    public static List<PushBaseBean> buildPushList(AnnetPushBean annetPushBean, String pushTime) {
        List<PushBaseBean> pushBaseBeans = null;
        if (annetPushBean == null) {
            return null;
        }
        pushBaseBeans = new ArrayList<>();
        String type = annetPushBean.getType();
        String count = annetPushBean.getCount();
        String annetIndex = annetPushBean.getIndex();
        HospitalBean hospitalBean = annetPushBean.getHospitalBean();
        if (hospitalBean == null)
            return pushBaseBeans;
        String hospitalCode = hospitalBean.getHospitalCode();
        List<PushPatientBean> pushPatientBeans = hospitalBean.getBeanList();
        if (pushPatientBeans == null || pushPatientBeans.size() <= 0)
            return pushBaseBeans;
        // Patients are processed in list order, and each patient's critical values come before its
        // insurance entries.
        for (int j = 0; j < pushPatientBeans.size(); j++) {
            PushPatientBean pushPatientBean = pushPatientBeans.get(j);
            String name = pushPatientBean.getName();
            String bedNo = pushPatientBean.getBedNum();
            String patientSno = pushPatientBean.getPatientSno();
            // A patient with an empty name or bed number is skipped entirely, and none of its
            // entries are emitted.
            if (CommonUtil.isEmpty(name) || CommonUtil.isEmpty(bedNo)) {
                continue;
            }

            List<CriticalValueBean> criticalValueBeans = pushPatientBean.getCriticalValues();
            // A missing or empty group list emits nothing for that group and does not stop the
            // patient's other group.
            if (criticalValueBeans != null && criticalValueBeans.size() > 0) {
                for (int i = 0; i < criticalValueBeans.size(); i++) {
                    CriticalValueBean criticalValueBean = criticalValueBeans.get(i);
                    String title = criticalValueBean.getTitle();
                    String time = criticalValueBean.getTime();
                    LinkedHashMap<String, String> nodes = criticalValueBean.getHashMap();
                    PushBaseBean pushBaseBean = new PushBaseBean();
                    pushBaseBean.setType(type);
                    pushBaseBean.setCount(count);
                    pushBaseBean.setIndex(annetIndex);
                    pushBaseBean.setHospitalCode(hospitalCode);
                    pushBaseBean.setPatientSno(patientSno);
                    pushBaseBean.setName(name);
                    pushBaseBean.setBedNum(bedNo);
                    pushBaseBean.setPushType("0");//0 危急值，1医保
                    // Every generated bean starts with isRead "0" and uses the caller's pushTime
                    // as its message time.
                    pushBaseBean.setIsRead("0");
                    pushBaseBean.setTitle(title);
                    pushBaseBean.setExamineTime(time);
                    pushBaseBean.setPushMsgTime(pushTime);
                    // The group's Node map becomes a JSON object string; for example, a map of K
                    // to 5.1 gives {"K":"5.1"}.
                    JSONObject jsonObject = new JSONObject(nodes); // 实例化一个JSONObject
                    pushBaseBean.setDescJson(jsonObject.toString());
                    pushBaseBeans.add(pushBaseBean);
                }
            }

            List<MedicalInsuranceBean> medicalInsuranceBeans = pushPatientBean.getMedicalInsurances();
            if (medicalInsuranceBeans != null && medicalInsuranceBeans.size() > 0) {
                for (int i = 0; i < medicalInsuranceBeans.size(); i++) {
                    MedicalInsuranceBean medicalInsuranceBean = medicalInsuranceBeans.get(i);
                    String title = medicalInsuranceBean.getTitle();
                    String time = medicalInsuranceBean.getTime();
                    LinkedHashMap<String, String> nodes = medicalInsuranceBean.getHashMap();
                    PushBaseBean pushBaseBean = new PushBaseBean();
                    pushBaseBean.setType(type);
                    pushBaseBean.setCount(count);
                    pushBaseBean.setIndex(annetIndex);
                    pushBaseBean.setHospitalCode(hospitalCode);
                    pushBaseBean.setPatientSno(patientSno);
                    pushBaseBean.setName(name);
                    pushBaseBean.setBedNum(bedNo);
                    pushBaseBean.setPushType("1");//0 危急值，1医保
                    pushBaseBean.setIsRead("0");
                    pushBaseBean.setTitle(title);
                    pushBaseBean.setExamineTime(time);
                    pushBaseBean.setPushMsgTime(pushTime);
                    JSONObject jsonObject = new JSONObject(nodes); // 实例化一个JSONObject
                    pushBaseBean.setDescJson(jsonObject.toString());
                    pushBaseBeans.add(pushBaseBean);
                }
            }
        }
        return pushBaseBeans;
    }

    /**
     * 构建PC端授权XML
     */
    public static String buildAuthorizeXml(PCAuthorizeBean pcAuthorizeBean) throws UnsupportedEncodingException {
        // Builds a one-line authorization document of the shape parsePCAuthorize reads. Count and
        // Index are always 1 and 0, and SalesPerInfo is always written with empty Name and TelNo.
        // Each getter value is appended as given, except that Name, TelNo, Reason and Hospital are
        // escaped as XML text; a null value is written as the text null.
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<AnnetPush Type=\"");
        sb.append(pcAuthorizeBean.getType());
        sb.append("\" Count=\"1\" Index=\"0\"><RequestID>");
        sb.append(pcAuthorizeBean.getRequestID());
        sb.append("</RequestID><RespondID>");
        sb.append(pcAuthorizeBean.getRespondID());
        sb.append("</RespondID><PushGUID>");
        sb.append(pcAuthorizeBean.getPushGUID());
        sb.append("</PushGUID><AnnetKey>");
        sb.append(pcAuthorizeBean.getAnnetKey());
        sb.append("</AnnetKey><ApplicantInfo><Name>");
        sb.append(escapeXmlText(pcAuthorizeBean.getName()));
        sb.append("</Name><TelNo>");
        sb.append(escapeXmlText(pcAuthorizeBean.getTelNo()));
        sb.append("</TelNo><Reason>");
        sb.append(escapeXmlText(pcAuthorizeBean.getReason()));
        sb.append("</Reason><Hospital>");
        sb.append(escapeXmlText(pcAuthorizeBean.getHospital()));
        sb.append("</Hospital><EffectiveDays>");
        sb.append(pcAuthorizeBean.getEffectiveDays());
        sb.append("</EffectiveDays></ApplicantInfo>");
        sb.append("<SalesPerInfo><Name></Name><TelNo></TelNo></SalesPerInfo>");
        sb.append("</AnnetPush>");
        // Removing CRLF pairs also removes any that occur inside the appended values. trim affects
        // only the two ends of the whole string.
        String xml = sb.toString().replace("\r\n", "");
        return xml.trim();
    }

    /**
     * String.valueOf turns null into the text null. Ampersand is replaced first so that the
     * entities made by the later replacements are not escaped again. For example, a<b&c becomes
     * a&lt;b&amp;c, while replacing < first would give a&amp;lt;b&amp;c.
     */
    private static String escapeXmlText(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static PCAuthorizeBean parsePCAuthorize(String xml) throws XmlPullParserException, IOException {
        // Reads an authorization document of the shape buildAuthorizeXml writes, after removing
        // CRLF pairs; setInput and walk errors propagate. Field tags need the AnnetPush start,
        // which creates the bean. The bean is returned as filled, or null when no AnnetPush
        // appears.
        xml = xml.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

        int eventType;
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            // If getEventType fails, the error is printed and the loop starts as if at the
            // document start.
            e.printStackTrace();
            eventType = XmlPullParser.START_DOCUMENT;
        }
        // Name and TelNo appear in both ApplicantInfo and SalesPerInfo, so isPatientInfo records
        // which block opened last. It is true after ApplicantInfo, and false after SalesPerInfo or
        // before either.
        Boolean isPatientInfo = false;
        PCAuthorizeBean pcAuthorizeBean = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("AnnetPush".equals(name)) {
                        pcAuthorizeBean = new PCAuthorizeBean();
                        pcAuthorizeBean.setType(parser.getAttributeValue(null, "Type"));
                    } else if ("RequestID".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setRequestID(parser.getText());
                    } else if ("RespondID".equals(name)) {
                        parser.next();
                        // Text that CommonUtil.isEmpty reports as empty is stored as an empty
                        // string instead.
                        if (!CommonUtil.isEmpty(parser.getText())) {
                            pcAuthorizeBean.setRespondID(parser.getText());
                        } else {
                            pcAuthorizeBean.setRespondID("");
                        }
                    } else if ("PushGUID".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setPushGUID(parser.getText());
                    } else if ("AnnetKey".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setAnnetKey(parser.getText());
                    } else if ("ApplicantInfo".equals(name)) {
                        isPatientInfo = true;
                    } else if ("Name".equals(name)) {
                        parser.next();
                        // Inside ApplicantInfo, Name fills the applicant's name; otherwise it
                        // fills the salesperson's. For example, the builder's empty SalesPerInfo
                        // Name sets salesmanName to null, because next() lands on the end tag,
                        // where getText returns null.
                        if (isPatientInfo)
                            pcAuthorizeBean.setName(parser.getText());
                        else
                            pcAuthorizeBean.setSalesmanName(parser.getText());
                    } else if ("TelNo".equals(name)) {
                        parser.next();
                        if (isPatientInfo)
                            pcAuthorizeBean.setTelNo(parser.getText());
                        else
                            pcAuthorizeBean.setSalesmanTelNo(parser.getText());
                    } else if ("Reason".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setReason(parser.getText());
                    } else if ("Hospital".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setHospital(parser.getText());
                    } else if ("Reason".equals(name)) {
                        parser.next();
                        pcAuthorizeBean.setReason(parser.getText());
                    } else if ("EffectiveDays".equals(name)) {
                        parser.next();
                        // EffectiveDays is kept as text.
                        pcAuthorizeBean.setEffectiveDays(parser.getText());
                    } else if ("SalesPerInfo".equals(name)) {
                        isPatientInfo = false;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("AnnetPush".equals(parser.getName())) {
                        // The finished bean is logged when the root closes.
                        Logger.logInfo(pcAuthorizeBean.toString());
                    }
                    break;
            }
            eventType = parser.next();
        }
        return pcAuthorizeBean;
    }

    public static DoctorBean parseDoctor(String xml) {
        // Copies nine element texts by name, wherever they appear, into one DoctorBean, and a
        // repeated name overwrites the earlier value. Empty input or a setInput failure returns
        // null. So does any exception during the walk, which discards what was read. A null xml
        // throws at replace before the emptiness check.
        xml = xml.replace("\r\n", "");
        XmlPullParser parser = Xml.newPullParser();
        DoctorBean bean = new DoctorBean();
        try {
            if (CommonUtil.isEmpty(xml))
                return null;
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
        } catch (XmlPullParserException e) {
            return null;
        }

        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Matching ignores nesting, so a Name element anywhere in the document
                        // fills the doctor's name.
                        if ("Gender".equals(parser.getName())) {
                            parser.next();
                            bean.setGender(parser.getText());
                        } else if ("GoodAt".equals(parser.getName())) {
                            parser.next();
                            bean.setGoodAt(parser.getText());
                        } else if ("IdNumber".equals(parser.getName())) {
                            parser.next();
                            bean.setIdNumber(parser.getText());
                        } else if ("LicenceNo".equals(parser.getName())) {
                            parser.next();
                            bean.setLicenceNo(parser.getText());
                        } else if ("Name".equals(parser.getName())) {
                            parser.next();
                            bean.setName(parser.getText());
                        } else if ("Office".equals(parser.getName())) {
                            parser.next();
                            bean.setOffice(parser.getText());
                        } else if ("OfficeName".equals(parser.getName())) {
                            parser.next();
                            bean.setOfficeName(parser.getText());
                        } else if ("OrgName".equals(parser.getName())) {
                            parser.next();
                            bean.setOrgName(parser.getText());
                        } else if ("Role".equals(parser.getName())) {
                            parser.next();
                            bean.setRole(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
            // With no matching elements the bean is still returned, with its fields at their
            // defaults.
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取护理手术一览
     */
    public static List<AnesthesiaPatientBean> parseAnesthesiaList(String xml) {
        // beans stays null for empty input, so that case and every failure return null, while a
        // parsed document without anescarelist returns an empty list. Each anescarelist element
        // gives one bean, appended on its end tag.
        AnesthesiaPatientBean bean = null;
        List<AnesthesiaPatientBean> beans = null;
        long start = System.currentTimeMillis();
        if (CommonUtil.isEmpty(xml))
            return beans;
        // CRLF pairs are removed before parsing; other whitespace stays.
        xml = xml.replace("\r\n", "");
        beans = new ArrayList<>();

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

        } catch (XmlPullParserException e) {
            return null;
        }
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("anescarelist".equals(parser.getName())) {
                            // Field tags write without a null check. One before any anescarelist
                            // throws, and the method returns null.
                            bean = new AnesthesiaPatientBean();
                        } else if ("OPERATIONID".equals(parser.getName())) {
                            parser.next();
                            bean.setOperationId(parser.getText());
                        } else if ("PATIENTNO".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientNo(parser.getText());
                        } else if ("PATIENTNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientName(parser.getText());
                        } else if ("ANESTHESIAMETHOD".equals(parser.getName())) {
                            parser.next();
                            bean.setAsMethod(parser.getText());
                        } else if ("PATIENTGENDER".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientGender(parser.getText());
                        } else if ("PATIENTAGE".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientAge(parser.getText());
                        } else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            parser.next();
                            bean.setDeptCode(parser.getText());
                        } else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setDeptName(parser.getText());
                        } else if ("PATIENTBEDNO".equals(parser.getName())) {
                            parser.next();
                            bean.setBedNo(parser.getText());
                        } else if ("OPERATIONNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpName(parser.getText());
                        } else if ("OPERATIONSTARTTIME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpStartTime(parser.getText());
                        } else if ("SURGEONNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpDoctorName(parser.getText());
                        } else if ("ANESTHESIADOCTOR".equals(parser.getName())) {
                            parser.next();
                            bean.setAsDoctorName(parser.getText());
                        } else if ("OPERATIONROOMID".equals(parser.getName())) {
                            parser.next();
                            bean.setOpRoomNo(parser.getText());
                        } else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            parser.next();
                            bean.setOpTableNo(parser.getText());
                        } else if ("OPERATIONSTATE".equals(parser.getName())) {
                            parser.next();
                            bean.setOpState(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("anescarelist")) {
                            // The bean is appended but not cleared, and the next anescarelist
                            // start replaces it.
                            beans.add(bean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析parseXML2ASBeansXML数据" + time);

        return beans;
    }

    /**
     * 获取护理手术信息
     */
    public static AnesthesiaPatientBean parseAnesthesiaInfo(String xml) {
        // Reads a single record. The anescareinfo start tag creates the bean, and there is no
        // end-tag handling, so with several anescareinfo elements the last one is returned. Empty
        // input, a setInput failure, or an exception during the walk all return null.
        AnesthesiaPatientBean bean = null;
        long start = System.currentTimeMillis();
        if (CommonUtil.isEmpty(xml))
            return bean;
        xml = xml.replace("\r\n", "");

        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        try {
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
        } catch (XmlPullParserException e) {
            return bean;
        }
        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("anescareinfo".equals(parser.getName())) {
                            // Compared with parseAnesthesiaList, this also reads the time fields
                            // from INROOMTIME to RETURNWARDTIME, plus MONITORRECORDPATH and
                            // INDATE. Field tags before anescareinfo throw, and the method returns
                            // null.
                            bean = new AnesthesiaPatientBean();
                        } else if ("OPERATIONID".equals(parser.getName())) {
                            parser.next();
                            bean.setOperationId(parser.getText());
                        } else if ("PATIENTNO".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientNo(parser.getText());
                        } else if ("PATIENTNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientName(parser.getText());
                        } else if ("ANESTHESIAMETHOD".equals(parser.getName())) {
                            parser.next();
                            bean.setAsMethod(parser.getText());
                        } else if ("PATIENTGENDER".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientGender(parser.getText());
                        } else if ("PATIENTAGE".equals(parser.getName())) {
                            parser.next();
                            bean.setPatientAge(parser.getText());
                        } else if ("PATIENTDEPTCODE".equals(parser.getName())) {
                            parser.next();
                            bean.setDeptCode(parser.getText());
                        } else if ("PATIENTDEPTNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setDeptName(parser.getText());
                        } else if ("PATIENTBEDNO".equals(parser.getName())) {
                            parser.next();
                            bean.setBedNo(parser.getText());
                        } else if ("OPERATIONNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpName(parser.getText());
                        } else if ("SURGEONNAME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpDoctorName(parser.getText());
                        } else if ("ANESTHESIADOCTOR".equals(parser.getName())) {
                            parser.next();
                            bean.setAsDoctorName(parser.getText());
                        } else if ("OPERATIONROOMID".equals(parser.getName())) {
                            parser.next();
                            bean.setOpRoomNo(parser.getText());
                        } else if ("OPERATIONTABLEID".equals(parser.getName())) {
                            parser.next();
                            bean.setOpTableNo(parser.getText());
                        } else if ("OPERATIONSTATE".equals(parser.getName())) {
                            parser.next();
                            bean.setOpState(parser.getText());
                        } else if ("INROOMTIME".equals(parser.getName())) { //手术间入室
                            parser.next();
                            bean.setInRoomTime(parser.getText());
                        } else if ("OUTROOMTIME".equals(parser.getName())) { //手术间出室
                            parser.next();
                            bean.setOutRoomTime(parser.getText());
                        } else if ("ANESTHESIASTARTTIME".equals(parser.getName())) {
                            parser.next();
                            bean.setAsStartTime(parser.getText());
                        } else if ("ANESTHESIAENDTIME".equals(parser.getName())) {
                            parser.next();
                            bean.setAsEndTime(parser.getText());
                        } else if ("OPERATIONSTARTTIME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpStartTime(parser.getText());
                        } else if ("OPERATIONENDTIME".equals(parser.getName())) {
                            parser.next();
                            bean.setOpEndTime(parser.getText());
                        } else if ("INPACUTIME".equals(parser.getName())) {// 入苏醒
                            parser.next();
                            bean.setInPacuTime(parser.getText());
                        } else if ("OUTPACUTIME".equals(parser.getName())) {// 出苏醒
                            parser.next();
                            bean.setOutPacuTime(parser.getText());
                        } else if ("MONITORRECORDPATH".equals(parser.getName())) {// 麻醉监护单
                            parser.next();
                            bean.setMonitorRecordPath(parser.getText());
                        } else if ("INDATE".equals(parser.getName())) {
                            parser.next();
                            bean.setInDate(parser.getText());
                        } else if ("RETURNWARDTIME".equals(parser.getName())) {// 出手术科室时间
                            // RETURNWARDTIME is stored as outOpDeptTime.
                            parser.next();
                            bean.setOutOpDeptTime(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Elapsed time is logged under the same label that parseAnesthesiaList uses.
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析parseXML2ASBeansXML数据" + time);

        return bean;
    }


    /**
     * 解析科室列表
     */
    public static List<DeptListBean> parseDeptList(String deptList) {
        // Each Section element becomes a DeptListBean named by its sectionName attribute, holding
        // the deptName attributes of the department elements inside it. Errors are printed, and
        // the sections completed so far are returned; the result is never null. For example,
        // <Section sectionName="A"><department deptName="X"/><department deptName=""/></Section>
        // gives one bean A with [X].
        List<DeptListBean> listBeans = new ArrayList<>();

        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(deptList.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            DeptListBean deptBean = null;
            List<String> deptNames = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The first event replaces the list with a fresh one. The initial list is
                        // what comes back when setInput fails, or when deptList is null and
                        // getBytes throws.
                        listBeans = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Section".equals(parser.getName())) {
                            deptBean = new DeptListBean();
                            deptBean.setSectionName(parser.getAttributeValue(null, "sectionName"));
                            deptNames = new ArrayList<>();
                        } else if ("department".equals(parser.getName())) {
                            String deptName = parser.getAttributeValue(null, "deptName");
                            // Department names that are empty, or that appear before any Section,
                            // are dropped.
                            if (deptNames != null && !CommonUtil.isEmpty(deptName))
                                deptNames.add(deptName);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // On the Section end tag the collected names are set on the bean, and the
                        // bean is appended.
                        if ("Section".equals(parser.getName()) && deptBean != null) {
                            deptBean.setDeptList(deptNames);
                            listBeans.add(deptBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBeans;
    }

    public static LinkedHashMap<String, List<LisTimeBean>> parseLisTimeMap(String result) {
        long start = System.currentTimeMillis();

        // Builds an insertion-ordered map from lab name to its report times, or returns null if
        // the walk never starts. Each LABNAME sets the current name and a new list, and each TIME
        // starts a LisTimeBean tagged with that name. HIGH and LOW store values through
        // CommonUtil.toRoundedInt, and LOW also appends the bean, so an entry without LOW is not
        // listed. Errors are printed, and what was built is returned.
        LinkedHashMap<String, List<LisTimeBean>> lisTimeMap = null;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            List<LisTimeBean> lisTimeBeans = null;
            LisTimeBean lisTimeBean = null;
            String labName = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The map is created at the document's first event, so a setInput failure
                        // leaves it null.
                        lisTimeMap = new LinkedHashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("LABNAME".equals(parser.getName())) {
                            // nextText leaves the parser on LABNAME's end tag, so the loop's next
                            // call continues with the following element.
                            labName = parser.nextText();
                            lisTimeBeans = new ArrayList<>();
                        } else if ("TIME".equals(parser.getName())) {
                            lisTimeBean = new LisTimeBean();
                            lisTimeBean.setExamineType(labName);
                            lisTimeBean.setReportTime(parser.nextText());
                        } else if ("HIGH".equals(parser.getName())) {
                            // HIGH and LOW apply to the latest TIME entry and are ignored before
                            // any TIME.
                            if (lisTimeBean != null)
                                lisTimeBean.setExceptionUp(CommonUtil.toRoundedInt(parser.nextText()));
                        } else if ("LOW".equals(parser.getName())) {
                            if (lisTimeBean != null) {
                                lisTimeBean.setExceptionDown(CommonUtil.toRoundedInt(parser.nextText()));
                                if (lisTimeBeans != null)
                                    lisTimeBeans.add(lisTimeBean);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Each record end tag stores the current list under the current lab name.
                        // A repeated lab name replaces the earlier list, and a record without its
                        // own LABNAME stores under the previous name. For example, LABNAME A, then
                        // TIME t1 with HIGH and LOW, then a record end gives {A: [t1]}.
                        if ("record".equals(parser.getName())) {
                            if (lisTimeMap != null)
                                lisTimeMap.put(labName, lisTimeBeans);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getLisDataBean耗时：" + time + "");
        return lisTimeMap;
    }

    /**
     * 接收数据，填充集合到LisTimeBean中
     */
    public static List<LisTimeBean> fillLisTimeBeans(String result, List<LisTimeBean> lisTimeBeans) {

        // Attaches item rows to the caller's time entries and returns that same list. Each CNNAME
        // starts an item carrying the current entry's reportTime and its examineType as dataType.
        // EXCE sets the exception flag and appends the item, so an item without EXCE is not kept.
        // Errors are printed, and the list is returned as filled so far.
        long start = System.currentTimeMillis();
        LisTimeBean lisTimeBean = null;

        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            List<LisDataBean> lisDataBeans = null;
            LisDataBean lisDataBean = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("TIME".equals(parser.getName())) {
                            lisDataBeans = new ArrayList<>();
                            String time = parser.nextText();
                            // 报告时间相同的条目共用本次的结果集合，最后一个匹配项作为当前条目
                            for (LisTimeBean bean : lisTimeBeans) {
                                if (bean.getReportTime().equals(time)) {
                                    bean.setBeans(lisDataBeans);
                                    lisTimeBean = bean;
                                }
                            }
                        } else if ("CNNAME".equals(parser.getName())) {
                            lisDataBean = new LisDataBean();

                            // Before any TIME has matched an entry, the item's time and type stay
                            // unset.
                            if (lisTimeBean != null) {
                                lisDataBean.setReportTime(lisTimeBean.getReportTime());
                                lisDataBean.setDataType(lisTimeBean.getExamineType());
                            }
                            lisDataBean.setItemChName(parser.nextText());
                        } else if ("ENNAME".equals(parser.getName())) {
                            // ENNAME, VALUE, UNIT and REF are ignored until a CNNAME has started
                            // an item.
                            if (lisDataBean != null)
                                lisDataBean.setItemEnName(parser.nextText());
                        } else if ("VALUE".equals(parser.getName())) {
                            if (lisDataBean != null)
                                lisDataBean.setResultValue(parser.nextText());
                        } else if ("UNIT".equals(parser.getName())) {
                            if (lisDataBean != null)
                                lisDataBean.setResultUnit(parser.nextText());
                        } else if ("REF".equals(parser.getName())) {
                            if (lisDataBean != null)
                                lisDataBean.setResultReference(parser.nextText());
                        } else if ("EXCE".equals(parser.getName())) {
                            // EXCE is treated as the last tag of an item: after storing the flag,
                            // the item goes into the list made at the latest TIME.
                            if (lisDataBean != null)
                                lisDataBean.setIsException(parser.nextText());
                            if (lisDataBeans != null)
                                lisDataBeans.add(lisDataBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getLisDataBean耗时：" + time + "");
        return lisTimeBeans;
    }

    public static List<LisDataBean> parseLisValues(String result, String itemEnName) {
        long start = System.currentTimeMillis();

        // Reads the value history of the item named by itemEnName. MAXVALUE creates the result
        // list and sets the upper bound, and MINVALUE sets the lower bound. Each TIME starts an
        // entry carrying itemEnName and both bounds, and VALUE sets resultValue. TVALUE sets
        // trueValue and appends the entry, so an entry without TVALUE is dropped. Returns null
        // when no MAXVALUE appears; errors are printed, and what was built is returned.
        List<LisDataBean> lisDataBeans = null;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            LisDataBean lisDataBean = null;
            String maxValue = "";
            String minValue = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("MAXVALUE".equals(parser.getName())) {
                            // A second MAXVALUE replaces the list, dropping the entries collected
                            // before it.
                            lisDataBeans = new ArrayList<>();
                            maxValue = parser.nextText();
                        } else if ("MINVALUE".equals(parser.getName())) {
                            // Bounds are copied into each entry when its TIME starts, so MAXVALUE
                            // and MINVALUE must come before the TIME entries they apply to. Both
                            // start as empty strings.
                            minValue = parser.nextText();
                        } else if ("TIME".equals(parser.getName())) {
                            lisDataBean = new LisDataBean();
                            lisDataBean.setItemEnName(itemEnName);
                            lisDataBean.setMaxValue(maxValue);
                            lisDataBean.setMinValue(minValue);
                            lisDataBean.setReportTime(parser.nextText());
                        } else if ("VALUE".equals(parser.getName())) {
                            if (lisDataBean != null)
                                lisDataBean.setResultValue(parser.nextText());
                        } else if ("TVALUE".equals(parser.getName())) {
                            if (lisDataBean != null)
                                lisDataBean.setTrueValue(parser.nextText());
                            if (lisDataBeans != null)
                                lisDataBeans.add(lisDataBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getLisDataBean耗时：" + time + "");
        return lisDataBeans;
    }

    /**
     * 医疗文件获取
     */
    public static List<MedicalFileBean> parseMedicalFiles(String result) {
        long start = System.currentTimeMillis();

        // The list exists only after a root start tag, so without root null is returned. FILETITLE
        // both sets the title and appends the bean. A record without FILETITLE is therefore not
        // listed, one with two is listed twice, and fields after FILETITLE still reach the listed
        // object. Errors are printed, and what was built is returned.
        List<MedicalFileBean> medicalFileBeans = null;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            MedicalFileBean medicalFileBean = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            medicalFileBeans = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            // A record start replaces the current bean, even if its FILETITLE
                            // never came.
                            medicalFileBean = new MedicalFileBean();
                        } else if ("FILEDATE".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFileDate(parser.nextText());
                        } else if ("FILEHEADLINE".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFileHeadline(parser.nextText());
                        } else if ("FILEPATH".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFilePath(parser.nextText());
                        } else if ("FILESUFFIX".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFileSuffix(parser.nextText());
                        } else if ("FILEPATHTYPE".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFilePathType(parser.nextText());
                        } else if ("FILETITLE".equals(parser.getName())) {
                            if (medicalFileBean != null)
                                medicalFileBean.setFileTitle(parser.nextText());
                            if (medicalFileBeans != null)
                                medicalFileBeans.add(medicalFileBean);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long time = System.currentTimeMillis() - start;
        Logger.logInfo("解析XML----getLisDataBean耗时：" + time + "");
        return medicalFileBeans;
    }

    /**
     * 获取URL，未找到时返回原字符串
     */
    public static String parseUrl(String result) {
        // Returns the text of the last URL element. When none is found, or parsing fails before
        // one is read, the input comes back unchanged, so a plain non-XML string passes through as
        // is.
        String url = result;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("URL".equals(parser.getName())) {
                            // Each URL element overwrites url, so the last one wins.
                            url = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * 获取病历PDF记录列表
     */
    public static List<RecordPDFBean> parseRecordPdfs(String xml) {

        // Returns null unless a root start tag appears. A record start begins a bean, and
        // MODIFYTIME both sets the modify time and appends it, so a record without MODIFYTIME is
        // not listed. Errors are printed, and the list is returned as built.
        List<RecordPDFBean> pdfBeans = null;

        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            RecordPDFBean recordPDFBean = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            pdfBeans = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            recordPDFBean = new RecordPDFBean();
                        } else if ("GROUPID".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setGroupId(parser.nextText());
                        } else if ("GROUPNAME".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setGroupName(parser.nextText());
                        } else if ("RECORDID".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setRecordId(parser.nextText());
                        } else if ("RECORDTOPIC".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setRecordTitle((parser.nextText()));
                        } else if ("CREATOR".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setCreator(parser.nextText());
                        } else if ("CREATETIME".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setCreatTime((parser.nextText()));
                        } else if ("MODIFYTIME".equals(parser.getName())) {
                            if (recordPDFBean != null)
                                recordPDFBean.setModifyTime((parser.nextText()));
                            if (pdfBeans != null)
                                pdfBeans.add(recordPDFBean);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdfBeans;
    }

    /**
     * 获取病人唯一标识
     */
    public static String parsePatientId(String result) {
        // Returns the text of the last BINGRENID element, or the input unchanged when none is
        // read, including when the text is not XML.
        String bingrenId = result;
        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("BINGRENID".equals(parser.getName())) {
                            bingrenId = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bingrenId;
    }

    /**
     * 获取护理记录
     */
    public static List<NurseBean> parseNurses(String result) {
        // Returns null unless root appears. A record start begins a NurseBean, and RECORDID
        // appends it, so a record without RECORDID is not listed and one with two is listed twice.
        // Field tags write without a null check, so one before any record throws. The error is
        // printed, and the list built so far is returned.
        List<NurseBean> nurseBeans = null;

        try {
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(new ByteArrayInputStream(result.getBytes()), "UTF-8"); // 为Pull解释器设置要解析的XML数据

            int eventType = parser.getEventType();

            NurseBean nurseBean = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("root".equals(parser.getName())) {
                            nurseBeans = new ArrayList<>();
                        } else if ("record".equals(parser.getName())) {
                            nurseBean = new NurseBean();
                        } else if ("EMRNAME".equals(parser.getName())) {
                            nurseBean.setTitle(parser.nextText());
                        } else if ("GROUPID".equals(parser.getName())) {
                            nurseBean.setGroupId(parser.nextText());
                        } else if ("GROUPNAME".equals(parser.getName())) {
                            nurseBean.setGroupName(parser.nextText());
                        } else if ("INPATIENTID".equals(parser.getName())) {
                            nurseBean.setInpatientID(parser.nextText());
                        } else if ("OUT".equals(parser.getName())) {
                            nurseBean.setOut(parser.nextText());
                        } else if ("RECORDID".equals(parser.getName())) {
                            nurseBean.setRecordID(parser.nextText());
                            if (nurseBeans != null)
                                nurseBeans.add(nurseBean);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nurseBeans;
    }
}
