/*
 * Turns incoming IM messages into items, fetches up to 20 earlier messages of the same
 * conversation, and publishes on the EventBus the messages that are not yet stored locally.
 * loadMessages queues the given message and requests its history. The history callback queues each
 * converted message, calls flushItems, and posts the last returned message in a ResultHolder.
 * postUnreadMessages hands the queue to a pool thread, which filters it against MessageDao, clears
 * it and posts the rest as one SimpleHolder. The static items list is shared between the SDK
 * callback thread and the pool threads.
 */
package com.elviro.annetconsultation.tencent.message;

import com.elviro.annetconsultation.database.MessageDao;
import com.elviro.annetconsultation.database.DaoManager;
import com.elviro.annetconsultation.engine.event.ResultHolder;
import com.elviro.annetconsultation.engine.event.SimpleHolder;
import com.elviro.annetconsultation.tencent.message.item.MessageItem2;
import com.elviro.annetconsultation.util.Logger;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class ImMessageManager {
    /**
     * A Vector, plus the synchronized block in postUnreadMessages, lets the callback thread add
     * items while a worker iterates. Each flush removes the items it has scanned, so the next
     * flush scans only items added since then.
     */
    private static final List<MessageItem2> items = new Vector<>();
    /**
     * With four threads, several flushes can be pending at once; each one takes the items lock, so
     * their scans run one after another.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    static void flushItems() {
        postUnreadMessages();
    }

    /**
     * A null message, or one whose first element type toItem does not map, is logged and dropped
     * before any history is requested.
     */
    public static void loadMessages(TIMMessage message) {

        final TIMValueCallBack<List<TIMMessage>> callback = new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String msg) {
                Logger.logInfo(ImMessageManager.class,"错误码：" + code + "描述：" + msg);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                handleMessages(timMessages);
            }


            // An empty list does nothing: no flush and no ResultHolder.
            public void handleMessages(List<TIMMessage> timMessages) {
                if (timMessages == null) {
                    Logger.logInfo(ImMessageManager.class,"timMessages == null");
                    return;
                }
                int size = timMessages.size();
                if (size >= 1) {
                    for (TIMMessage timMessage : timMessages) {
                        MessageItem2 item = MessageItemFactory.toItem(timMessage);
                        if (item != null) {
                            items.add(item);
                        }
                    }

                    // This only schedules the worker, so the ResultHolder below can reach
                    // subscribers before the SimpleHolder does.
                    ImMessageManager.flushItems();

                    // This is the final element in the order the SDK returned the list.
                    TIMMessage lastMessage = timMessages.get(size - 1);
                    EventBus.getDefault().post(new ResultHolder(lastMessage));
                }

            }


        };


        if (message == null) {
            Logger.logInfo(ImMessageManager.class,"timMessage == null");
            return;
        }

        MessageItem2 item = MessageItemFactory.toItem(message);
        if (item == null) {
            Logger.logInfo(ImMessageManager.class,"message == null ---- timMessage" + message.getMsgId());
            return;
        }
        // The item is flushed only by a later flush; if the history request ends in onError, it
        // waits in the queue for the next one.
        items.add(item);
        // loads up to 20 earlier messages of the same conversation
        message.getConversation().getMessage(20, message, callback);
    }


    private static void postUnreadMessages() {

        // An empty queue schedules no task. The size check runs outside the lock, so items added
        // after it are picked up by the worker's scan.
        if (items.size() < 1) {
            Logger.logInfo(ImMessageManager.class,"imItems == null || imItems.size() < 1");
            return;
        }

        executor.execute(new Runnable() {

            @Override
            public void run() {

                MessageDao consultationDao = DaoManager.getInstance()
                        .getConsultationDao();

                List<TIMMessage> messageList = new Vector<>();

                // only messages not yet stored locally are posted
                synchronized (items) {
                    for (MessageItem2 mi : items) {
                        if (mi == null) {
                            continue;
                        }
                        TIMMessage timMessage = mi.getMessage();
                        // The DAO lookup by message id runs while the lock is held, so adds from
                        // the callback thread wait until the scan ends.
                        if (timMessage == null || consultationDao.isExistMessage(timMessage.getMsgId())) {
                            continue;
                        }
                        messageList.add(timMessage);
                    }
                    // Clears every scanned item, including the ones skipped as null or already
                    // stored.
                    items.clear();
                }
                if (messageList.size() >= 1) {
                    EventBus.getDefault().post(new SimpleHolder(messageList));
                }

            }
        });

    }

    /**
     * Returns null for an empty list or when no message is supported, and the latest supported
     * message wins. For example, [text, group tips] gives the text message.
     */
    public static TIMMessage findLastSupported(List<TIMMessage> timMessageList) {
        TIMMessage last = null;
        for (TIMMessage msg : timMessageList) {
            if (!MessageItemFactory.isSupported(msg)) {
                continue;
            }
            last = msg;
        }
        return last;
    }


}
