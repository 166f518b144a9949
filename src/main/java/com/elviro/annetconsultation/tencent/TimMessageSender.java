/*
 * Builds Tencent IM messages of several kinds (text, image, voice, shared patient records, medical
 * records, screenshots, consultation requests and appointment times) and pairs each with a local
 * MessageItem. That item is stored through messageDao and handed, with the TIMMessage, to
 * TencentMessageManager for sending. Each send path looks up a TIMConversation from the session id
 * and stops before saving or sending when none exists. Record, consultation and appointment
 * payloads travel as custom elements: a marker element whose description and data come from string
 * resources, then a JSON element. dispatchMessageItem resends a stored item by routing on its
 * numeric type back into the matching path.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.bean.AppointmentTimeBean;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.CustomRecordBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.database.CacheDaoManager;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.UserBaseInfoDao;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class TimMessageSender {
    /**
     * Created eagerly. After release() nulls it, the next getInstance() builds a new sender, which
     * also fetches the DAOs again.
     */
    private static TimMessageSender instance = new TimMessageSender();

    /**
     * Fetched once when the instance is built and shared by every send path to store MessageItems.
     */
    private MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
    private UserBaseInfoDao userDao = CacheDaoManager.getInstance().getServiceDao();

    private TimMessageSender() {

    }

    public static TimMessageSender getInstance() {
        if (instance == null) {
            instance = new TimMessageSender();
        }
        return instance;
    }

    /**
     * Only clears the static reference. Callers that still hold the old sender keep using it.
     */
    public void release() {
        instance = null;
    }

    /**
     * 发送Tim图片/语音文件消息
     *
     * @param pathStr   文件绝对路径
     * @param elem      文件元素类型
     * @param sessionId 会话ID
     * @param duration  语音时间（图片传0）
     * @param item      消息对象
     * @return 消息对象
     */
    public MessageItem sendTimFile(String pathStr, TIMElemType elem, String sessionId, int duration, MessageItem item) {
        // m stays null when elem is neither Image nor Sound, and that null is then passed to
        // sendChatMessage and returned.
        MessageItem m = null;

        //根据SessionID创建Conversation,确认会话是否存在
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        // A missing conversation returns the caller's item unchanged, which may be null, with
        // nothing saved or sent.
        if (timConversation == null) {
            Logger.logInfo("sendTimFile----conversation == null");
            return item;
        }
        String humanUrl = TencentImHelper.getSelfFaceUrl();

        // An empty path returns null rather than item, unlike the missing-conversation case above.
        if (pathStr.length() == 0) {
            Logger.logInfo("录音文件路径为空！");
            return null;
        }

        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();
        // timestamp() is multiplied by 1000 to give the stored date, so 5 becomes 5000.
        long time = txyMessage.timestamp();

        if (elem == TIMElemType.Image) {
            try {
                //存放图片元素的对象
                TIMImageElem timImageElem = new TIMImageElem();

                //生成图片类型为原图
                timImageElem.setLevel(0);

                timImageElem.setPath(pathStr);

                //将图片元素添加到消息中
                if (txyMessage.addElement(timImageElem) != 0) {
                    Logger.logInfo("timEntity.addElement异常");
                    return null;
                }

                // A null item means a fresh send: a type-2 item is built from pathStr, the own
                // face URL, the session id and the new TIMMessage's msgId. Otherwise the given
                // item is reused as it stands.
                if (item == null) {
                    m = new MessageItem(2, time * 1000, pathStr, pathStr, humanUrl, false,
                            0, sessionId, txyMessage.getMsgId(), 0);
                    m.setImageSend(true);
                    m.setIdentify(SessionCache.getUserId());
                    // The send state is set to 1 before sendChatMessage is called.
                    m.setIsSuccessSend(1);
                } else {
                    m = item;
                }
                // The item is stored before sendChatMessage runs, so a local record exists
                // whatever the send does.
                messageDao.saveMsg(m);
            } catch (Exception e) {
                Logger.logException(e);
            }
        } else if (elem == TIMElemType.Sound) {
            try {
                //存放语音元素的对象
                TIMSoundElem timSoundElem = new TIMSoundElem();
                File f = new File(pathStr);
                //文件不存在或为空时不发送
                if (f.length() == 0) {
                    Logger.logInfo("f.length()异常");
                    return null;
                }
                //读取语音文件到字节数组并且设置给TIMSoundElem
                byte[] data = new byte[(int) f.length()];
                try {
                    DataInputStream dis = new DataInputStream(new FileInputStream(f));
                    // readFully throws if fewer bytes than data.length arrive, and the catch below
                    // then returns null.
                    dis.readFully(data);
                    dis.close();
                } catch (Exception e) {
                    Logger.logException(e);
                    return null;
                }
                timSoundElem.setData(data);

                timSoundElem.setDuration(duration);

                if (item == null) {
                    // A new voice item is type 3 with a fixed label as its text. Its local path,
                    // duration and msgId are set separately below.
                    m = new MessageItem(3, time * 1000, "[语音消息]", humanUrl, false,
                            0, sessionId, 0);
                    m.setVread(true);
                    m.setIdentify(SessionCache.getUserId());
                    m.setMessageLocal(pathStr);
                    m.setVoiceTime(duration);
                    m.setMsgId(txyMessage.getMsgId());
                    m.setIsSuccessSend(1);
                } else {
                    m = item;
                    // On resend dispatchMessageItem passes duration 0, so the stored item's voice
                    // time replaces it here.
                    timSoundElem.setDuration(m.getVoiceTime());
                }
                try {
                    // The sound element is added only after the duration is settled, and a
                    // rejected element returns null without saving.
                    if (txyMessage.addElement(timSoundElem) != 0) {
                        Logger.logInfo("添加消息对象失败！");
                        return null;
                    }
                    messageDao.saveMsg(m);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, txyMessage);

        return m;
    }

    /**
     * 发送Tim文本消息
     *
     * @param context   上下文
     * @param sessionId 会话ID
     * @param content   内容
     * @param item      已有的消息对象，为空时新建
     */
    public MessageItem sendTimMessage(Context context, String sessionId, String content, MessageItem item) {
        MessageItem m = null;

        //根据SessionID创建Conversation,确定正常会话
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendTimMessage----conversation == null");
            // As in sendTimFile, a missing conversation hands back the caller's item unsaved.
            return item;
        }
        String humanUrl = TencentImHelper.getSelfFaceUrl();
        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();
        long time = txyMessage.timestamp();

        //存放文本元素的对象
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(content);
        // A rejected text element returns null before anything is stored.
        if (txyMessage.addElement(textElem) != 0) {
            return null;
        }

        //如果此消息由本地发起那么创建
        if (item == null) {
            // New text messages are type 1, addressed to the conversation's peer with its
            // conversation type. A passed item keeps its own msgId even though txyMessage is new.
            m = new MessageItem(1, time * 1000, content, humanUrl, false,
                    0, timConversation.getPeer(), CommonUtil.getConversationType(timConversation));
            m.setIsSuccessSend(1);
            m.setMsgId(txyMessage.getMsgId());
            m.setIdentify(SessionCache.getUserId());
        } else {
            m = item;
        }

        //将创建的消息对象进行缓存
        messageDao.saveMsg(m);

        // With no context or content, the item is only stored and returned, not sent.
        if (context == null || content == null) {
            return m;
        }

        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, txyMessage);

        return m;
    }

    /**
     * 发送Tim自定义消息
     *
     * @param chatActivity 聊天界面
     * @param msg          Tim消息体
     * @param sessionId    会话ID
     */
    public MessageItem sendCustomMessage(ChatActivity chatActivity, TIMMessage msg, String sessionId, MessageItem messageItem) {
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendCustomMessage----conversation == null");
            // Unlike the text and file paths, a missing conversation here returns null rather than
            // the given item.
            return null;
        }

        //获取自身头像Url
        String humanUrl = TencentImHelper.getSelfFaceUrl();

        // msg is built by the caller; its timestamp (times 1000) and msgId are copied onto
        // messageItem so the local record matches the outgoing message.
        long time = msg.timestamp();
        MessageItem m = null;
        // When messageItem is null, m stays null for the save and send below.
        if (messageItem != null) {
            messageItem.setDate(time * 1000);
            messageItem.setIsSuccessSend(1);
            messageItem.setHeadIconUrl(humanUrl);
            messageItem.setIdentify(SessionCache.getUserId());
            messageItem.setMsgId(msg.getMsgId());
            messageItem.setSessionId(sessionId);
            m = messageItem;
        }

        //将创建的消息对象进行缓存
        messageDao.saveMsg(m);

        //界面已关闭时不发送
        if (chatActivity == null || chatActivity.isFinishing()) {
            // The item has already been stored, so a closed screen still leaves a local record
            // that has not been sent.
            return m;
        }

        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, msg);

        return m;
    }

    /**
     * 发送Tim自定义消息
     *
     * @param context   上下文
     * @param sessionId 会话ID
     * @param item      消息体
     */
    private void dispatchMessage(Context context, String sessionId, MessageItem item, TIMMessage msg) {
        // Shared last step for the share-record, medical-record and type-6 resend paths, all of
        // which pass the application instance as context.
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendCustomMessage----conversation == null");
            return;
        }

        if (4 == item.getMsgType()) {
        }

        //将创建的消息对象进行缓存
        messageDao.saveMsg(item);

        if (context == null) {
            return;
        }

        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, item, msg);
    }

    /**
     * 发送Tim分享病历
     *
     * @param sessionId  会话ID
     * @param recordItem 待重新发送的分享病历消息
     */
    private void sendShareRecordMessage(String sessionId, MessageItem recordItem) {
        // Resends a stored share-record item by building a new message from its JSON. The old row
        // is then deleted by its msgId, so the item is replaced rather than updated.
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendShareRecordMessage----conversation == null");
            return;
        }

        String jsonStr = recordItem.getRecordMessage();

        // Empty record JSON means there is nothing to rebuild, so nothing is sent or deleted.
        if (CommonUtil.isEmpty(jsonStr)) {
            return;
        }

        // The rebuilt message has a new msgId, so the new item and the old row sit side by side
        // until the delete below.
        TIMMessage txyMessage = packageShareRecordMsg(jsonStr);

        String humanUrl = TencentImHelper.getSelfFaceUrl();

        //将文本信息本地进行组装
        long time;
        time = 1000 * txyMessage.timestamp();

        // Passes 0 as the last constructor argument; the chat type is set from the conversation
        // afterwards.
        MessageItem mi = new MessageItem(4, time, CommonUtil.getStringRes(R.string.share_record_msg_type), humanUrl, false,
                0, timConversation.getPeer(), 0);
        mi.setRecordMessage(jsonStr);
        mi.setIsSuccessSend(1);
        mi.setMsgId(txyMessage.getMsgId());
        mi.setIdentify(SessionCache.getUserId());
        mi.setChatType(CommonUtil.getConversationType(timConversation));

        //将创建的消息对象继续进行发送
        dispatchMessage(CCPApplication.getInstance(), sessionId, mi, txyMessage);

        //删除数据库中原有的消息
        MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
        // The existence checks before and after the delete only feed the log.
        boolean isExist = messageDao.isExistMessage(recordItem.getMsgId());
        Logger.logInfo("存在：" + isExist);
        messageDao.delMsgById(recordItem.getMsgId());
        isExist = messageDao.isExistMessage(recordItem.getMsgId());
        Logger.logInfo("存在：" + isExist);

    }

    /**
     * 发送消息
     *
     * @param item messageItem
     */
    public void dispatchMessageItem(MessageItem item) {
        // Routes on type: 1 text, 2 image, 3 voice, 4 share record, 6 medical record. Any other
        // type is ignored.
        int msgType = item.getMsgType();
        String sessionId = item.getSessionId();
        if (msgType == 1) {
            //文本信息
            String content = item.getMessage();
            sendTimMessage(CCPApplication.getInstance(), sessionId, content, item);
        } else if (msgType == 4) {
            //发送病历消息
            sendShareRecordMessage(sessionId, item);
        } else if (msgType == 2) {
            // Image and voice resends both pass duration 0; for voice, sendTimFile then takes the
            // stored item's voice time.
            sendTimFile(item.getMessageLocal(), TIMElemType.Image, sessionId, 0, item);
        } else if (msgType == 3) {
            sendTimFile(item.getMessageLocal(), TIMElemType.Sound, sessionId, 0, item);
        } else if (msgType == 6) {
            //自定义消息
            TIMMessage txyMessage = new TIMMessage();
            TIMCustomElem timCustomElem1 = new TIMCustomElem();
            TIMCustomElem timCustomElem = new TIMCustomElem();
            TIMCustomElem timCustomElem2 = new TIMCustomElem();

            // Fields are joined with "-", so id 12, redirect 3, title X and fee 50 give
            // "12-3-X-50".
            String string = item.getRecordId() +
                    "-" +
                    item.getRecordRedirectId() +
                    "-" +
                    item.getRecordTitle() +
                    "-" +
                    item.getRecordFee();
            String recordMessage = item.getRecordMessage();

            timCustomElem1.setData("MedicalRecord".getBytes());
            timCustomElem.setData(string.getBytes());
            // The stored record message must be non-null, since getBytes is called on it directly.
            timCustomElem2.setData(recordMessage.getBytes());

            timCustomElem1.setDesc("MedicalRecord");
            timCustomElem.setDesc(string);
            timCustomElem2.setDesc(recordMessage);

            txyMessage.addElement(timCustomElem1);
            txyMessage.addElement(timCustomElem);
            txyMessage.addElement(timCustomElem2);

            //分享病历
            dispatchMessage(CCPApplication.getInstance(), sessionId, item, txyMessage);
        }
    }

    /**
     * 分享病历给患者
     *
     * @param patientBean       服务端下拉的患者信息
     * @param hospitalBean      服务端下拉的医院信息
     * @param patientToken      患者token
     * @param expirationTime    您被授权访问该患者数据的有效期
     * @param sessionId         会话ID
     */
    public MessageItem sendShareRecord(PatientBean patientBean, NewHospitalBean hospitalBean, String patientToken, long expirationTime, String sessionId) {
        // Builds the share JSON from the patient and hospital data, packs it, and dispatches a
        // type-4 item addressed to the conversation's peer.
        MessageItem m = null;
        String jsonStr = buildShareRecordJson(patientBean, hospitalBean, patientToken, expirationTime);
        // Serialization yielding an empty string stops the send before any conversation lookup.
        if (CommonUtil.isEmpty(jsonStr)) {
            Logger.logInfo("sendShareRecord ---- StringUtil.StringisEmpty(recordJsonMsg)");
            return null;
        }
        TIMMessage txyMessage = packageShareRecordMsg(jsonStr);
        if (txyMessage == null) {
            Logger.logInfo("sendShareRecord ---- txyMessage == null");
            return null;
        }

        //根据SessionID创建Conversation
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendShareRecord----conversation == null");
            return null;
        }

        //将文本信息本地进行组装
        long time;
        String humanUrl;
        //生成消息对象
        time = 1000 * txyMessage.timestamp();

        humanUrl = TencentImHelper.getSelfFaceUrl();

        // The item's text is the share-record label resource; the JSON goes into recordMessage for
        // display and for later resends.
        m = new MessageItem(4, time, CommonUtil.getStringRes(R.string.share_record_msg_type), humanUrl, false,
                0, timConversation.getPeer(), 0);

        m.setRecordMessage(jsonStr);
        m.setIsSuccessSend(1);
        m.setMsgId(txyMessage.getMsgId());
        m.setIdentify(SessionCache.getUserId());
        m.setChatType(CommonUtil.getConversationType(timConversation));

        //将创建的消息对象继续进行发送
        dispatchMessage(CCPApplication.getInstance(), sessionId, m, txyMessage);

        return m;
    }

    /**
     * 封装分享病历json
     *
     * @param patientBean       服务端下拉的病人信息
     * @param hospitalBean      服务端下拉的医院信息
     * @param patientToken      患者token
     * @param expirationTime    您被授权访问该病人数据的有效期
     * @return 病人数据
     */
    private String buildShareRecordJson(PatientBean patientBean, NewHospitalBean hospitalBean, String patientToken, long expirationTime) {
        String jsonStr;

        ShareRecordBean recordBean = new ShareRecordBean();

        recordBean.setName(patientBean.getPatientName());
        recordBean.setBedNum(patientBean.getBedNo());
        recordBean.setGender(patientBean.getGender());
        recordBean.setAge(patientBean.getAge());

        recordBean.setDeptName(patientBean.getDeptName());
        recordBean.setDeptCode(patientBean.getDeptNo());

        recordBean.setPatientSno(patientBean.getPatientSno());
        recordBean.setPatientNo(patientBean.getPatientNo());

        // Both times become strings by concatenation, so 3600000 becomes "3600000". The creation
        // time is taken from the device clock in milliseconds.
        recordBean.setPowerTime(expirationTime + "");
        recordBean.setTreattype(patientBean.getTreatType());
        recordBean.setCreateTime(System.currentTimeMillis() + "");

        recordBean.setOrgCode(hospitalBean.getOrgCode());
        recordBean.setOrgName(hospitalBean.getOrgName());
        // getOrganizationConfig() is called for each field, so a null config throws at this line.
        recordBean.setOrgIP(hospitalBean.getOrganizationConfig().getCdsIp());
        recordBean.setOrgPort(hospitalBean.getOrganizationConfig().getCdsPort() + "");
        recordBean.setPatientToken(patientToken);
        // The boolean VPN flag is stored as the string "1" or "0".
        recordBean.setIsVpn(hospitalBean.getOrganizationConfig().getIsVpn() ? "1" : "0");
        recordBean.setVpnIp(hospitalBean.getOrganizationConfig().getVpnIp());
        recordBean.setVpnPort(hospitalBean.getOrganizationConfig().getVpnPort());
        recordBean.setVpnUser(hospitalBean.getOrganizationConfig().getVpnUsername());
        // The VPN user name and password become part of the JSON carried in the message body.
        recordBean.setVpnPassword(hospitalBean.getOrganizationConfig().getVpnPassword());
        recordBean.setCdsVersion(hospitalBean.getOrganizationConfig().getCdsVersion() + "");

        //实体转json字符串
        jsonStr = JsonBeanParser.toJson(recordBean);

        return jsonStr;
    }

    /**
     * 封装分享病历消息
     *
     * @param recordJsonStr 分享病历json
     * @return 消息对象
     */
    private TIMMessage packageShareRecordMsg(String recordJsonStr) {
        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();

        //自义定消息描述描述
        TIMCustomElem timCustomElem = new TIMCustomElem();
        // The first element carries the share-record marker from resources; the JSON follows in
        // the second element.
        timCustomElem.setDesc(CommonUtil.getStringRes(R.string.share_record));
        // String.getBytes() encodes with the platform default charset.
        timCustomElem.setData(CommonUtil.getStringRes(R.string.share_record_code).getBytes());

        //自定义消息实体
        TIMCustomElem timCustomElem1 = new TIMCustomElem();
        timCustomElem1.setData(recordJsonStr.getBytes());

        //将元素添加到消息
        txyMessage.addElement(timCustomElem);
        txyMessage.addElement(timCustomElem1);
        return txyMessage;
    }

    /**
     * 分享病历给医生或患者
     *
     * @param recordBean 病历
     * @param sessionId  会话sessionId
     * @return 消息对象
     */
    public MessageItem sendCustomRecord(MedicalRecordBean recordBean, String sessionId) {
        MessageItem m = null;
        if (recordBean == null) {
            Logger.logInfo("sendCustomRecord ---- bean == null");
            return null;
        }

        // Only the patient name and medical id reach the JSON.
        String jsonStr = buildCustomRecordJson(recordBean);
        // Returns null only when the JSON is empty, which the check below handles.
        TIMMessage txyMessage = packageCustomRecordMsg(jsonStr);
        if (txyMessage == null) {
            Logger.logInfo("sendCustomRecord ---- txyMessage == null");
            return null;
        }

        //根据SessionID创建Conversation
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendCustomRecord----conversation == null");
            return null;
        }

        //将文本信息本地进行组装
        long time;
        String humanUrl;
        //生成消息对象
        time = 1000 * txyMessage.timestamp();

        humanUrl = TencentImHelper.getSelfFaceUrl();

        // Medical records are type 6, the same type dispatchMessageItem rebuilds with its
        // three-element layout on resend.
        m = new MessageItem(6, time, CommonUtil.getStringRes(R.string.emr_msg_type), humanUrl, false,
                0, timConversation.getPeer(), 0);

        m.setRecordMessage(jsonStr);
        m.setIsSuccessSend(1);
        m.setMsgId(txyMessage.getMsgId());
        m.setIdentify(SessionCache.getUserId());
        m.setChatType(CommonUtil.getConversationType(timConversation));

        //将创建的消息对象继续进行发送
        dispatchMessage(CCPApplication.getInstance(), sessionId, m, txyMessage);

        return m;
    }

    /**
     * 封装病历json
     *
     * @param recordBean 病历
     * @return json
     */
    private String buildCustomRecordJson(MedicalRecordBean recordBean) {
        String jsonStr;

        CustomRecordBean customRecordBean = new CustomRecordBean(recordBean.getPatientName(), recordBean.getMedicalId());

        //实体转json字符串
        jsonStr = JsonBeanParser.toJson(customRecordBean);

        return jsonStr;
    }

    /**
     * 封装病历消息
     *
     * @param jsonStr 病历
     * @return 消息对象
     */
    private TIMMessage packageCustomRecordMsg(String jsonStr) {
        TIMMessage txyMessage;
        // Empty JSON yields null instead of a message without a payload.
        if (CommonUtil.isEmpty(jsonStr)) {
            Logger.logInfo("packageCustomRecordMsg ---- StringUtil.StringisEmpty(jsonStr)");
            return null;
        } else {
            //txyMessage消息体最外层容器
            txyMessage = new TIMMessage();

            //自义定消息描述描述
            TIMCustomElem timCustomElem = new TIMCustomElem();
            timCustomElem.setDesc(CommonUtil.getStringRes(R.string.custom_record));
            timCustomElem.setData(CommonUtil.getStringRes(R.string.custom_record_code).getBytes());

            //自定义消息实体
            TIMCustomElem timCustomElem1 = new TIMCustomElem();
            timCustomElem1.setData(jsonStr.getBytes());

            //将元素添加到消息
            txyMessage.addElement(timCustomElem);
            txyMessage.addElement(timCustomElem1);
        }
        return txyMessage;
    }

    /**
     * 发送截图
     *
     * @param filePath  指定分享图片filePath
     * @param sessionId 会话Id
     * @return 消息对象
     */
    public MessageItem sendCaptureScreen(String filePath, String sessionId) {
        MessageItem m = null;

        File file = new File(filePath);
        // Only checks that the path exists, not that it is a readable image.
        if (!file.exists()) {
            Logger.logInfo("sendCaptureScreen ---- 发送文件失败");
            return null;
        }

        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();

        //自义定消息描述描述
        TIMCustomElem timCustomElem = new TIMCustomElem();
        //存放图片元素的对象
        TIMImageElem timImageElem = new TIMImageElem();

        timCustomElem.setDesc(CommonUtil.getStringRes(R.string.screen_shot));
        timCustomElem.setData(CommonUtil.getStringRes(R.string.screen_shot_code).getBytes());

        //生成图片类型为原图
        timImageElem.setLevel(0);

        timImageElem.setPath(filePath);

        // The custom marker is added before the image, so the outgoing message carries two
        // elements.
        txyMessage.addElement(timCustomElem);

        //将图片元素添加到消息中
        txyMessage.addElement(timImageElem);

        long time = txyMessage.timestamp();

        String humanUrl = TencentImHelper.getSelfFaceUrl();
        //生成消息对象
        m = new MessageItem(2, time * 1000, filePath, filePath, humanUrl, false,
                0, sessionId, txyMessage.getMsgId(), 0);
        m.setImageSend(true);
        m.setIdentify(SessionCache.getUserId());
        m.setIsSuccessSend(1);

        //根据SessionID创建Conversation,确认会话是否存在
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        // The conversation is checked only after the message is built; a missing one returns null
        // with nothing stored.
        if (timConversation == null) {
            Logger.logInfo("sendCustomRecord----conversation == null");
            return null;
        }
        //将创建的消息对象进行缓存
        messageDao.saveMsg(m);
        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, txyMessage);

        return m;
    }

    /**
     * 发起会诊
     *
     * @param consultBean 会诊对象
     * @param sessionId   会话Id
     * @return 消息对象
     */
    public MessageItem sendConsultation(ConsultBean consultBean, String sessionId) {
        MessageItem m;
        if (consultBean == null) {
            return null;
        }

        TIMMessage txyMessage = packageConsultMsg(consultBean);
        if (txyMessage == null) {
            Logger.logInfo("sendShareRecord ---- txyMessage == null");
            return null;
        }

        //根据SessionID创建Conversation
        TIMConversation timConversation = TencentImHelper.getConversationById(sessionId);
        if (timConversation == null) {
            Logger.logInfo("sendShareRecord----conversation == null");
            return null;
        }

        //将文本信息本地进行组装
        long time;

        //生成消息对象
        time = 1000 * txyMessage.timestamp();

        String humanUrl = TencentImHelper.getSelfFaceUrl();

        // Type 11. consultBean is serialized twice: once into the message data and once into
        // recordMessage.
        m = new MessageItem(11, time, CommonUtil.getStringRes(R.string.medical_consult_msg_type), humanUrl, false,
                0, timConversation.getPeer(), 0);

        m.setRecordMessage(JsonBeanParser.toJson(consultBean));
        m.setIsSuccessSend(1);
        m.setMsgId(txyMessage.getMsgId());
        m.setIdentify(SessionCache.getUserId());
        m.setChatType(CommonUtil.getConversationType(timConversation));

        //再次确认会话是否存在
        TIMConversation timConversation2 = TencentImHelper.getConversationById(sessionId);
        if (timConversation2 == null) {
            Logger.logInfo("timConversation == null");
            return null;
        }
        //将创建的消息对象进行缓存
        messageDao.saveMsg(m);
        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, txyMessage);

        return m;
    }

    /**
     * 封装会诊消息
     *
     * @param consultBean 会诊对象
     * @return 消息对象
     */
    private TIMMessage packageConsultMsg(ConsultBean consultBean) {
        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();

        //自义定消息描述描述
        TIMCustomElem timCustomElem = new TIMCustomElem();
        timCustomElem.setDesc(CommonUtil.getStringRes(R.string.medical_consult_str));
        timCustomElem.setData(CommonUtil.getStringRes(R.string.medical_consult_code).getBytes());

        //自定义消息实体
        TIMCustomElem timCustomElem1 = new TIMCustomElem();
        timCustomElem1.setData(JsonBeanParser.toJson(consultBean).getBytes());

        //将元素添加到消息
        txyMessage.addElement(timCustomElem);
        txyMessage.addElement(timCustomElem1);
        return txyMessage;
    }

    /**
     * 发起预约确认时间
     *
     * @param nowAppointTime 当前选中时间
     * @param consultation   此次会诊
     * @return 消息对象
     */
    public MessageItem sendAppointmentTime(String nowAppointTime, Consultation consultation) {
        MessageItem m = null;
        if (CommonUtil.isEmpty(nowAppointTime)) {
            Logger.logInfo("选择的时间为空！");
            return null;
        }
        if (consultation == null) {
            Logger.logInfo("当前会诊为空！");
            return null;
        }

        // Pairs the consultation's id with the chosen time string.
        AppointmentTimeBean appointmentTimeBean = new AppointmentTimeBean(consultation.getConsultationId(), nowAppointTime);

        TIMMessage txyMessage = packageAppointmentTimeMsg(appointmentTimeBean);
        if (txyMessage == null) {
            Logger.logInfo("sendShareRecord ---- txyMessage == null");
            return null;
        }

        //根据SessionID创建Conversation
        TIMConversation timConversation = TencentImHelper.getConversationById(consultation.getSessionId());
        if (timConversation == null) {
            Logger.logInfo("sendShareRecord----conversation == null");
            return null;
        }

        //将文本信息本地进行组装
        long time;

        //生成消息对象
        time = 1000 * txyMessage.timestamp();

        String humanUrl = TencentImHelper.getSelfFaceUrl();

        // Type 12, and passes 2 as the last constructor argument where the other custom types pass
        // 0.
        m = new MessageItem(12, time, CommonUtil.getStringRes(R.string.appointment_time_msg_type), humanUrl, false,
                0, timConversation.getPeer(), 2);

        m.setRecordMessage(JsonBeanParser.toJson(appointmentTimeBean));
        m.setIsSuccessSend(1);
        m.setMsgId(txyMessage.getMsgId());
        m.setIdentify(SessionCache.getUserId());
        m.setChatType(CommonUtil.getConversationType(timConversation));

        //再次确认会话是否存在
        TIMConversation timConversation2 = TencentImHelper.getConversationById(consultation.getSessionId());
        if (timConversation2 == null) {
            Logger.logInfo("timConversation == null");
            return null;
        }
        //将创建的消息对象进行缓存
        messageDao.saveMsg(m);
        //将创建的消息对象继续进行发送
        TencentMessageManager.getInstance().sendChatMessage(timConversation, m, txyMessage);

        return m;
    }

    /**
     * 封装预约时间消息
     *
     * @param appointmentTimeBean 预约时间对象
     * @return 消息对象
     */
    private TIMMessage packageAppointmentTimeMsg(AppointmentTimeBean appointmentTimeBean) {
        //txyMessage消息体最外层容器
        TIMMessage txyMessage = new TIMMessage();

        //自义定消息描述描述
        TIMCustomElem timCustomElem = new TIMCustomElem();
        timCustomElem.setDesc(CommonUtil.getStringRes(R.string.appointment_time_str));
        timCustomElem.setData(CommonUtil.getStringRes(R.string.appointment_time_code).getBytes());

        //自定义消息实体
        TIMCustomElem timCustomElem1 = new TIMCustomElem();
        // As with the other custom kinds, the marker element comes first and the JSON second.
        timCustomElem1.setData(JsonBeanParser.toJson(appointmentTimeBean).getBytes());

        //将元素添加到消息
        txyMessage.addElement(timCustomElem);
        txyMessage.addElement(timCustomElem1);
        return txyMessage;
    }
}
