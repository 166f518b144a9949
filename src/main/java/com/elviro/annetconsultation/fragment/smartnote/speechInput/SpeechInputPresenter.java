/*
 * Reads, sends and deletes smart notes on a note server whose host, port and uuid come from
 * CommonUtil.getSmartNoteLoginInfo. Each call goes through request, which builds an HTTPS URL,
 * fetches it on a new background thread and posts the raw reply back to the main thread. There a
 * per-call handler parses the reply with dataOf and reports to the view. Every handler first
 * checks that the view is still attached, since a fetch may finish after detach.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.HttpsFetcher;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * 智能笔记语音/文字输入：笔记经扫码登录时保存的智能笔记服务地址读写
 */
public class SpeechInputPresenter extends BasePresenter<SpeechInputContract.SpeechInputView> {

    /**
     * Built once from anonymous TypeToken subclasses, so the parser gets the full generic response
     * type.
     */
    private static final Type NOTE_LIST = new TypeToken<ResponseMessage<List<NoteBean>>>() {
    }.getType();
    private static final Type NOTE = new TypeToken<ResponseMessage<NoteBean>>() {
    }.getType();

    /**
     * Bound to the main looper so every response handler runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private interface ResponseHandler {
        void handle(String response);
    }

    /**
     * 在后台线程请求智能笔记服务，结果回到主线程
     */
    private void request(String path, String query, ResponseHandler handler) {
        // Indexes 0, 1 and 2 are used as host, port and uuid, so the array needs at least three
        // entries.
        String[] info = CommonUtil.getSmartNoteLoginInfo();
        // query must begin with "&" because it is appended after the uuid parameter; getNotes with
        // page 1 and size 20 ends in "&uuid=...&page=1&size=20".
        String url = "https://" + info[0] + ":" + info[1] + "/note/" + path + "?userId=" + SessionCache.getUserId()
                + "&uuid=" + info[2] + query;
        // Each request gets its own thread with no cancellation, so replies may arrive in any
        // order.
        new Thread(() -> {
            String response = HttpsFetcher.getInstance().fetch(url);
            mainHandler.post(() -> handler.handle(response));
        }).start();
    }

    private static <T> T dataOf(String response, Type type) {
        // An empty fetch yields null, which every caller treats as failure.
        if (CommonUtil.isEmpty(response)) {
            return null;
        }
        ResponseMessage<T> message = JsonBeanParser.parseResponseMessage(response, type);
        // Data is returned only for code OK; a reply that fails to parse, or any other code, also
        // gives null.
        return message != null && "OK".equals(message.getCode()) ? message.getData() : null;
    }

    public void loadHistory(int pageIndex, int pageSize) {
        request("getNotes", "&page=" + pageIndex + "&size=" + pageSize, response -> {
            List<NoteBean> notes = dataOf(response, NOTE_LIST);
            if (view == null) {
                return;
            }
            if (notes != null) {
                view.onHistoryLoaded(notes);
            } else {
                view.onHistoryFailed("加载笔记失败");
            }
        });
    }

    public void sendMessage(String message) {
        String content;
        try {
            // The note text goes into the query string, so it is encoded, which turns a space into
            // "+" and each non-ASCII character into %XX bytes.
            content = URLEncoder.encode(message, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
            // Returns without calling the view, so no send-failed callback fires in this case.
            return;
        }
        request("sendNote", "&msgContent=" + content, response -> {
            NoteBean note = dataOf(response, NOTE);
            if (view == null) {
                return;
            }
            if (note != null) {
                view.onMessageSent(note);
            } else {
                view.onSendFailed("发送失败");
            }
        });
    }

    /**
     * 取最后一条笔记的时间，作为拉取新笔记的起点
     */
    public String getWebLastTimeStamp(List<NoteBean> notes) {
        // The last element is taken as the newest; an empty or null list gives "", which is sent
        // as an empty lastTime, and with three notes index 2 is read.
        return notes == null || notes.isEmpty() ? "" : notes.get(notes.size() - 1).getMsgTime();
    }

    public void refreshMessages(String lastTimeStamp) {
        request("getNewNotes", "&lastTime=" + lastTimeStamp, response -> {
            List<NoteBean> notes = dataOf(response, NOTE_LIST);
            if (view == null) {
                return;
            }
            if (notes != null) {
                view.onMoreNotesLoaded(notes);
            } else {
                view.onLoadMoreFailed("加载新笔记失败");
            }
        });
    }

    public void deleteNoteAt(List<NoteBean> notes, int position) {
        if (notes == null || position < 0 || position >= notes.size()) {
            return;
        }
        // The position is captured now and passed to onNoteRemoved later, so the view's list
        // should keep its order until the reply arrives.
        request("deleteNote", "&msgId=" + notes.get(position).getMsgId(), response -> {
            if (view == null) {
                return;
            }
            // Success for a delete is judged by JsonBeanParser.isLoginSuccess on the raw reply.
            if (JsonBeanParser.isLoginSuccess(response)) {
                view.onNoteRemoved(position);
            } else {
                view.onDeleteFailed("删除失败");
            }
        });
    }

    public void copyToClipboard(Context context, NoteBean note) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "note" only names the clip, while the copied text is the note's content.
        clipboard.setPrimaryClip(ClipData.newPlainText("note", note.getMsgContent()));
        ToastUtil.show("已复制");
    }
}
