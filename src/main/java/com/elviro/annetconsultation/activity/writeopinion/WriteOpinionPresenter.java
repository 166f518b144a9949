/*
 * Runs the opinion editor: it switches between typed input and press-and-hold speech input, shows
 * a waveform while recording, and inserts recognised text at the cursor. bindView stores the
 * activity and views, and it must run before any other method. Speech results, volume levels and
 * errors arrive through onMessageEvent, which the subscribed activity forwards, and only the final
 * result is inserted. The text is saved and loaded as a draft keyed by consultationId, so
 * loadConsultationId must run before loadOpinion.
 */
package com.elviro.annetconsultation.activity.writeopinion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;
import com.iflytek.cloud.SpeechError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteOpinionPresenter extends BasePresenter<WriteOpinionView> {

    private WriteOpinionActivity activity;
    private EditText opinionEdit;
    private ImageView closeButton;
    private RelativeLayout speechInputLayout;
    private ImageView keyboardButton;
    private ImageView speechButton;
    private View writeTag;
    private LinearLayout keyboardLayout;
    private View speechTag;
    private LinearLayout speechLayout;
    private WaveformView waveformView;
    private ImageView startSpeechButton;
    private TextView speechPrompt;
    /**
     * Replaced by loadConsultationId with the Intent extra, which is null when the extra is
     * absent.
     */
    private String consultationId = "";
    /**
     * Holds the engine from the latest press, so stopRecognition reaches only that engine; it
     * stays null until the first press.
     */
    private VoiceInput speechEngine;

    @SuppressLint("ClickableViewAccessibility")
    public void bindView(WriteOpinionActivity activity) {
        this.activity = activity;
        speechInputLayout = (RelativeLayout) activity.findViewById(R.id.rl_write_opinion_speech_input);
        opinionEdit = (EditText) activity.findViewById(R.id.edit_opinion);
        closeButton = (ImageView) activity.findViewById(R.id.iv_close_write_opinion);
        keyboardButton = (ImageView) activity.findViewById(R.id.iv_keyboard);
        writeTag = activity.findViewById(R.id.v_write_tag);
        keyboardLayout = (LinearLayout) activity.findViewById(R.id.ll_write_opinion_keyboard);
        speechButton = (ImageView) activity.findViewById(R.id.iv_speech);
        speechTag = activity.findViewById(R.id.v_speech_tag);
        speechLayout = (LinearLayout) activity.findViewById(R.id.ll_write_opinion_speech);
        waveformView = (WaveformView) activity.findViewById(R.id.waveform_view);
        startSpeechButton = (ImageView) activity.findViewById(R.id.iv_start_speech);
        speechPrompt = (TextView) activity.findViewById(R.id.tv_speech_prompt);

        closeButton.setOnClickListener(view -> this.activity.finish());

        keyboardLayout.setOnClickListener(view -> switchToKeyboard());

        speechLayout.setOnClickListener(view -> resetSpeechPanel());

        // Press and hold: DOWN starts recognition and UP or CANCEL stops it. Other actions such as
        // MOVE are ignored. Returning true consumes DOWN so that UP is delivered here.
        startSpeechButton.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent != null)
            {
                if (MotionEvent.ACTION_UP == motionEvent.getAction() || MotionEvent.ACTION_CANCEL == motionEvent.getAction())
                {
                    resetSpeechPanel();
                    stopRecognition();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                {
                    showRecordingState();
                    startRecognition();
                }
            }
            return true;
        });
        // The panel starts in speech mode. This also hides the keyboard and calls stopRecognition,
        // which only logs because no engine exists yet.
        resetSpeechPanel();
    }

    /**
     * Idle speech state: the speech tab is highlighted, the hold button and the "hold to talk"
     * prompt are shown, and the waveform is hidden.
     */
    private void resetSpeechPanel() {
        showSpeechMode();
        speechInputLayout.setVisibility(View.VISIBLE);
        startSpeechButton.setVisibility(View.VISIBLE);
        speechPrompt.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(speechPrompt, "按住说话");
        waveformView.setVisibility(View.GONE);
    }

    /**
     * Recording state while the button is held: the hold button is hidden, the prompt changes, and
     * the waveform appears.
     */
    private void showRecordingState() {
        speechInputLayout.setVisibility(View.VISIBLE);
        startSpeechButton.setVisibility(View.GONE);
        speechPrompt.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(speechPrompt, "松开识别");
        waveformView.setVisibility(View.VISIBLE);
    }

    private void switchToKeyboard() {
        showKeyboardMode();
        speechInputLayout.setVisibility(View.GONE);
    }

    private void showSpeechMode() {
        speechButton.setImageResource(R.drawable.annet_chat_mic_full_blue);
        keyboardButton.setImageResource(R.drawable.annet_chat_input_keyboard);
        speechTag.setVisibility(View.VISIBLE);
        writeTag.setVisibility(View.INVISIBLE);
        hideKeyboard(activity, opinionEdit);
    }

    private void showKeyboardMode() {
        speechButton.setImageResource(R.drawable.chat_input_mic_small);
        keyboardButton.setImageResource(R.drawable.annet_chat_keyboard_blue);
        speechTag.setVisibility(View.INVISIBLE);
        writeTag.setVisibility(View.VISIBLE);
        showKeyboard(activity, opinionEdit);
    }

    /**
     * Builds a new engine on every press instead of reusing the last one, then starts listening.
     */
    private void startRecognition() {
        speechEngine = new VoiceInput(activity);

        speechEngine.initDefault();
        speechEngine.startListening();
    }

    /**
     * With no engine yet it logs and returns; otherwise it stops the most recently created engine.
     */
    private void stopRecognition() {
        if (null == speechEngine)
        {
            Logger.logInfo(WriteOpinionPresenter.class, "xunFeiEngine == null");
            return;
        }
        speechEngine.stopListening();
    }

    /**
     * Registers the activity, not this presenter, so events reach onMessageEvent here only because
     * the activity forwards them.
     */
    void registerEventBus() {
        EventBus.getDefault().register(activity);
    }

    void unregisterEventBus() {
        EventBus.getDefault().unregister(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamWrapper param) {
        Object value = param.getValue();
        if (value instanceof SpeechResultBean)
        {
            SpeechResultBean resultBean = (SpeechResultBean) value;
            handleSpeechResult(resultBean);
        } else if (value instanceof Integer)
        {
            final int volume = (int) value;
            waveformView.post(() -> {
                // Volume is scaled by 0.05, so a volume of 10 gives an amplitude of 0.5 and a
                // volume of 20 gives 1.0.
                float f = 0.1f * volume / 2.f;
                waveformView.setAmplitude(f);
            });
        } else if (value instanceof SpeechError)
        {
            // 语音识别有异常
            SpeechError error = (SpeechError) value;
            // A recognition error is logged, and the panel returns to its idle speech state.
            Logger.logInfo("error:" + error.getPlainDescription(true));
            resetSpeechPanel();
        }

    }

    /**
     * Partial results are only logged. The result marked last is inserted, then the panel resets
     * and the engine is stopped.
     */
    private void handleSpeechResult(SpeechResultBean resultBean) {
        if (resultBean == null)
        {
            Logger.logInfo("resultBean == null");
        } else
        {
            Logger.logInfo(resultBean.toString());
            if (resultBean.isLast())
            {
                insertText(resultBean.getResult(), opinionEdit);
                resetSpeechPanel();
                stopRecognition();
            }
        }
    }

    private String getTextContent(EditText editText) {
        if (null == editText)
            return "";
        return editText.getText().toString();
    }

    /**
     * Needs bindView to have run, because opinionEdit is used directly.
     */
    void saveOpinion() {
        String content = opinionEdit.getText().toString();
        CommonUtil.saveConsultationDraft(consultationId, content);
    }

    void loadOpinion() {
        CommonUtil.loadConsultationDraft(consultationId, opinionEdit);
    }

    public void loadConsultationId() {
        consultationId = activity.getIntent().getStringExtra("consultationId");
    }

    /**
     * 隐藏系统键盘
     */
    private void hideKeyboard(Context context, EditText focusEdit)
    {
        // Hiding the keyboard also clears focus and stops any running recognition, so switching to
        // speech mode ends an active session.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(focusEdit.getWindowToken(), 0);
        focusEdit.clearFocus();
        stopRecognition();
    }

    private void showKeyboard(Context context, EditText editText)
    {
        // The keyboard is requested only if the editor takes focus, and SHOW_IMPLICIT lets the
        // system decline the request.
        if (editText.requestFocus())
        {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Inserts at the cursor when it lies inside the text, otherwise appends. With text "abc" and
     * cursor 1, inserting "X" gives "aXbc". With cursor 3 (the end) or -1 (no selection), it
     * appends to give "abcX".
     */
    private void insertText(String text, EditText target) {
        int cursorPos = getCursorPosition(target);
        if (cursorPos >= 0 && cursorPos < getTextContent(target).length())
        {
            target.getEditableText().insert(cursorPos, text);
        } else
        {
            target.append(text);
        }
    }

    /**
     * Returns -1 when the editor has no selection, and insertText treats that as an append.
     */
    private int getCursorPosition(EditText editText)
    {
        return editText.getSelectionStart();
    }
}
