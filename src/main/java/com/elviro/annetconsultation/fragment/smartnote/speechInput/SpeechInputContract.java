/*
 * Defines the callbacks the speech-input presenter uses to report results to its view: each
 * operation (history load, send, load more, delete) has one success method and one failure method.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.mvp.MvpView;

import java.util.List;

class SpeechInputContract {

    interface SpeechInputView extends MvpView {

        void onHistoryLoaded(List<NoteBean> list);

        void onHistoryFailed(String errInfo);

        void onMessageSent(NoteBean note);

        void onSendFailed(String errInfo);

        void onMoreNotesLoaded(List<NoteBean> newNote);

        void onLoadMoreFailed(String err);

        void onNoteRemoved(int position);

        void onDeleteFailed(String errInfo);
    }
}
