/*
 * Runs the dictation screen that sends text to the PC paired by the scanned info bean. Text comes
 * from the edit box and send button, or from the press-and-hold speech area: press starts a
 * VoiceInput engine, release stops it, and recognition results, volume levels and errors arrive as
 * ParamWrapper events delivered on the main thread by EventBus. Both paths end in the presenter's
 * sendTextMessage, whose callbacks add the sent text to the list or return to idle. Four
 * show…State methods each set the same seven views at once, putting the screen in idle, recording,
 * recognizing or keyboard mode.
 */
package com.elviro.annetconsultation.activity.smartinputvoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.smartinput.SmartInputActivity;
import com.elviro.annetconsultation.adapter.SmartInputAdapter;
import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.bean.SmartInputMessage;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.DateUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.LoadingView;
import com.elviro.annetconsultationszxyyl.R;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SmartInputVoiceActivity extends MVPBaseActivity<SmartInputVoiceContract.SmartInputVoiceView, SmartInputVoicePresenter> implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener, SmartInputVoiceContract.SmartInputVoiceView
{
    private ListView messageList;
    private SmartInputAdapter messageAdapter;
    /**
     * Backing list of the adapter; onSendSuccess appends to it and notifies the adapter to redraw.
     */
    private List<SmartInputMessage> messages = new ArrayList();
    /**
     * Read from the intent in initAdapter; if null, every send is only logged by the presenter.
     */
    private SmartInputInfoBean inputInfo;

    private ImageView voiceButton;
    private ImageView keyboardButton;
    private EditText messageInput;
    private Button sendButton;
    private RelativeLayout speechLayout;
    private ImageView speechInputIcon;
    private TextView stopSpeechText;
    private LoadingView loadingView;
    private WaveformView waveformView;

    /**
     * Latest recognition text. It is replaced, not appended, on each result; the final result's
     * text is sent.
     */
    private String cacheSpeech;

    /**
     * A new engine is built on each press in startSpeech; it is null until the first press.
     */
    private VoiceInput speechEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input_voice);
        initView();
        initAdapter();
        // Registered after the views exist because event handlers update them; onDestroy
        // unregisters.
        registerEventBus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter() {
        inputInfo = (SmartInputInfoBean)getIntent().getSerializableExtra("smartInputInfoBean");

        if (null == messageAdapter) {
            // The adapter wraps the messages list itself, so later additions show after
            // notifyDataSetChanged.
            messageAdapter = new SmartInputAdapter(this, messages, R.layout.item_smart_input_message);
        }

        messageList.setAdapter(messageAdapter);
    }

    private void initView() {
        super.initViews();
        headBar.setBackgroundResource(R.color.common_base_head);
        backIcon.setImageResource(R.drawable.annet_nav_back_black);
        rightIcon.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(titleText, "智能语音输入法");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        rightIcon.setImageResource(R.drawable.annet_nav_scan_grey);
        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

        messageList = (ListView) findViewById(R.id.lv_smart_input_msg);
        messageList.setOnItemClickListener(this);

        speechLayout = (RelativeLayout) findViewById(R.id.rl_smart_speech_input);
        loadingView = (LoadingView) findViewById(R.id.ll_speech_loading);
        voiceButton = (ImageView)findViewById(R.id.iv_chat_voice);
        voiceButton.setOnClickListener(this);
        keyboardButton = (ImageView)findViewById(R.id.iv_chat_keyboard);
        keyboardButton.setOnClickListener(this);
        messageInput = (EditText)findViewById(R.id.et_chat_message);
        messageInput.addTextChangedListener(this);
        messageInput.setOnFocusChangeListener(this);

        sendButton = (Button)findViewById(R.id.btn_send_msg);
        sendButton.setOnClickListener(this);
        // Stays disabled until onTextChanged sees at least one character.
        sendButton.setEnabled(false);

        speechInputIcon = (ImageView)findViewById(R.id.iv_speech_input);
        stopSpeechText = (TextView)findViewById(R.id.tv_stop_speech);
        waveformView = (WaveformView)findViewById(R.id.waveform_view);

        // This touch listener alone drives recording: press starts it, release stops it.
        speechLayout.setOnTouchListener(this);
        // The screen opens in idle mode with the hold-to-talk area shown.
        showIdleState();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.btn_send_msg:
                sendMessage();
                break;
            case R.id.iv_chat_keyboard:
                // Switching state before requesting focus hides the speech area at once; the focus
                // change then calls showKeyboardState again, which leaves the same state.
                showKeyboardState();
                showKeyboard();
                break;
            case R.id.iv_chat_voice:
                // hideKeyboard clears focus, and onFocusChange then calls showIdleState again,
                // leaving the same idle state.
                showIdleState();
                hideKeyboard();
                break;
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_basehead_right:
                // Restarts the flow from the scan screen and closes this one.
                startActivity(new Intent(this, SmartInputActivity.class));
                finish();
                break;
            default:
        }
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (null != imm) {
            imm.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }

        // Clearing focus triggers onFocusChange, which switches the screen back to idle.
        messageInput.clearFocus();
    }

    private void showKeyboard() {
        // requestFocus returns false when the box cannot take focus; then no keyboard is shown.
        boolean isHasFocus = messageInput.requestFocus();

        if (isHasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            if (null != imm) {
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Each press builds, configures and starts a fresh engine; its output comes back later as
     * events, not as return values.
     */
    private void startSpeech() {
        showRecordingState();
        speechEngine = new VoiceInput(this);
        speechEngine.initDefault();
        speechEngine.startListening();
    }

    /**
     * Idle: mic icon and hold-to-talk label shown, waveform and loading view hidden.
     */
    private void showIdleState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        speechInputIcon.setVisibility(View.VISIBLE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "按住说话");
    }

    /**
     * Recording: the waveform replaces the mic icon and the label changes to the release-to-send
     * text.
     */
    private void showRecordingState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        speechInputIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.VISIBLE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "松开发送");
    }

    /**
     * Recognizing: after release, the loading view is shown until the last result or an error
     * event returns the screen to idle.
     */
    private void showRecognizingState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        speechInputIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "识别中");
    }

    /**
     * Keyboard: the whole speech area is hidden and the voice button is shown so the user can
     * switch back.
     */
    private void showKeyboardState() {
        keyboardButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        speechLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        speechInputIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.GONE);
    }

    private void sendMessage() {
        // Trimmed before the empty check, so input of only spaces enables the send button (raw
        // length 2 for two spaces) yet sends nothing.
        String message = messageInput.getText().toString().trim();

        if (!CommonUtil.isEmpty(message))
        {
            // The box is cleared only in onSendSuccess; after a failure the typed text stays.
            presenter.sendTextMessage(inputInfo, message);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the raw, untrimmed length, so any character, including a space, enables sending.
        sendButton.setEnabled(null != s && s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onSendSuccess(String message) {
        SmartInputMessage smartInputMessage = new SmartInputMessage();
        smartInputMessage.setMessage(message);
        // The current time is converted to whole seconds before formatting, e.g. 1700000000123 ms
        // becomes 1700000000.
        smartInputMessage.setTime(DateUtil.formatRelativeTime(System.currentTimeMillis() / 1000));
        messages.add(smartInputMessage);
        messageAdapter.notifyDataSetChanged();

        UiHelper.setEditTextValue(messageInput, "");
        showIdleState();
        hideKeyboard();
        messageList.requestFocusFromTouch();
        // After the add the list holds at least one item, so size minus one is a valid index that
        // scrolls to the newest message.
        messageList.setSelection(messages.size() - 1);
    }

    @Override
    public void onSendFailed(String errInfo) {
        Logger.logInfo("sendFailed ---- errInfo：" + errInfo);

        // On failure nothing is added to the list and the input box is left as it was.
        showIdleState();
        hideKeyboard();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only messageInput has this listener; gaining focus switches to keyboard mode, losing it
        // switches to idle.
        if (v.equals(messageInput))
        {
            if (hasFocus)
            {
                showKeyboardState();
            }
            else
            {
                showIdleState();
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != event)
        {
            // Release does not send directly; stopping the engine leads to a final result event,
            // which onMessageEvent sends.
            if (MotionEvent.ACTION_UP == event.getAction())
            {
                Logger.logInfo("松开手指，拿缓存发送：" + cacheSpeech);
                speechEngine.stopListening();
                showRecognizingState();
            }
            else if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                startSpeech();
            }
        }

        // Returning true for every event consumes the gesture, so the release event reaches this
        // listener after the press.
        return true;
    }

    /**
     * Sends only a non-empty cache, then empties both the cache and the input box, which was
     * showing the partial text.
     */
    private void sendCachedSpeech() {
        if (!CommonUtil.isEmpty(cacheSpeech)) {
            Logger.logInfo("sendCacheSpeech：" + cacheSpeech);
            presenter.sendTextMessage(inputInfo, cacheSpeech);
            cacheSpeech = "";
            UiHelper.setEditTextValue(messageInput, "");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamWrapper event) {
        Object parma = event.getValue();

        // Three payload kinds are handled: a recognition result, an Integer volume level and a
        // SpeechError; any other payload is ignored.
        if(parma instanceof SpeechResultBean) {
            SpeechResultBean resultBean = (SpeechResultBean)parma;

            if (resultBean.isLast()) {
                // The final bean carries the whole text heard; it replaces the cached partial text
                // and is sent.
                cacheSpeech = resultBean.getResult();
                sendCachedSpeech();
                // The sent text is added to the list only later, when the presenter's success
                // callback runs.
                showIdleState();
            } else {
                // Each partial result overwrites the cache and is mirrored into the input box so
                // the user sees the text as it is recognised.
                cacheSpeech = resultBean.getResult();
                Logger.logInfo("添加识别缓存：" + cacheSpeech);
                UiHelper.setEditTextValue(messageInput, resultBean.getResult());
            }
        } else if (parma instanceof Integer) {
            int level = (Integer)parma;
            // The amplitude is 0.1f * level, then divided by 2: level 10 gives 0.5f and level 30
            // gives 1.5f.
            waveformView.setAmplitude(0.1f * level/2);
        } else if (parma instanceof SpeechError) {
            SpeechError speechError = (SpeechError)parma;
            Logger.logInfo(SmartInputVoiceActivity.class, "error:" + speechError.getPlainDescription(true));
            // On an error the cached text is not sent; the screen only returns to idle.
            showIdleState();
        }
    }
}
