/*
 * Loads system messages from the local message database, turns them into view beans and hands them
 * to the attached view. Each stored record's JSON payload is parsed into a SystemMessage and
 * stamped with the record's formatted date. The new-message count is reset as soon as the records
 * are read. Records that fail to parse are dropped, and the result is sorted before display.
 */
package com.elviro.annetconsultation.activity.systemmessage;

import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SystemMessagePresenter extends BasePresenter<SystemMessageContract.View> {
    public void loadSystemMessages() {
        List<SystemMessage> systemMessages = new ArrayList<>();

        MessageDao messageDao = DaoManager.getInstance().getConsultationDao();
        messageDao.getAllMsgs(CommonUtil.getStringRes(R.string.system_notice_msg_code));
        // The records read from the "ANNETMONITOR" key are the ones shown, and the same key's
        // unread count is cleared next.
        List<MessageItem> messageItems = messageDao.getAllMsgs("ANNETMONITOR");
        // 加载完成后就清掉系统消息新消息数量
        messageDao.clearNewCount("ANNETMONITOR");
        for (MessageItem item : messageItems) {
            SystemMessage systemMessage = JsonBeanParser.parseBean(item.getRecordMessage(), SystemMessage.class);
            // A null from parseBean means the payload could not be parsed, so that record is
            // skipped.
            if (systemMessage != null) {
                systemMessage.setHistoricalTime(DateUtil.formatDateTime(item.getDate()));
                systemMessages.add(systemMessage);
            }
        }

        // The view is called only when it is attached and there is at least one message. An empty
        // result leaves the screen's list as it was.
        if (view != null) {
            if (systemMessages.size() > 0) {
                systemMessages = CommonUtil.sortSystemMessages(systemMessages);
                view.showMessages( systemMessages);
            }
        }
    }
}
