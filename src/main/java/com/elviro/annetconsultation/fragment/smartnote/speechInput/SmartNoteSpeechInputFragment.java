/*
 * Shows a list of notes and lets the user add notes either by typing or by holding a button and
 * dictating, acting as the view for a presenter that loads, sends and deletes notes. Startup runs
 * initViews, then loadInitialNotes (first history page, service bind and start, loading dialog),
 * then EventBus registration. Presenter results come back through the SpeechInputView callbacks,
 * which merge into the shared notes list and switch between the empty layout and the input layout.
 * Dictation starts on finger down in the speech container and stops on finger up, and EventBus
 * ParamWrapper events deliver partial text, volume, errors and the final text, which is sent
 * through the presenter.
 */
package com.elviro.annetconsultation.fragment.smartnote.speechInput;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.smartinputvoice.SmartInputVoiceActivity;
import com.elviro.annetconsultation.activity.smartnote.SmartNoteIntentService;
import com.elviro.annetconsultation.adapter.NoteAdapter;
import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.bean.SpeechResultBean;
import com.elviro.annetconsultation.engine.VoiceInput;
import com.elviro.annetconsultation.engine.event.ParamWrapper;
import com.elviro.annetconsultation.engine.event.SimpleBox;
import com.elviro.annetconsultation.fragment.smartnote.view.WaveformView;
import com.elviro.annetconsultation.mvp.MVPBaseFragment;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.LoadingView;
import com.elviro.annetconsultationszxyyl.R;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <p/>
 * 文件描述：语音输入法
 */
public class SmartNoteSpeechInputFragment extends MVPBaseFragment<SpeechInputContract.SpeechInputView, SpeechInputPresenter>
        implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, SpeechInputContract.SpeechInputView {
    /**
     * Set from getActivity() in initViews; the adapter, service binding, loading dialogs and
     * keyboard calls all depend on it, so initViews must run before any of them.
     */
    private Context context;

    private View rootView;//根视图
    private Button createNoteButton; // 创建笔记按钮
    private LinearLayout emptyNoteLayout; // 空笔记显示
    private LinearLayout speechInputLayout; // 语音输入笔记列表

    private ImageView voiceButton; // 录音按钮
    private ImageView keyboardButton; // 键盘按钮
    private EditText messageInput; // 消息输入框
    private Button sendButton; // 发送消息按钮

    private RelativeLayout speechInputContainer; // 长按说话容器
    private ImageView speechIcon; // 麦克风按钮
    private TextView stopSpeechText; // 松开发送文本

    private SwipeRefreshLayout refreshLayout;
    private View footerView;
    private RecyclerView notesRecycler;
    private NoteAdapter noteAdapter;
    private LinearLayoutManager layoutManager;

    private WaveformView waveformView; // 语音波频
    private VoiceInput speechRecognizer; // 听写对象
    private LoadingView loadingView; // 识别加载动画
    /**
     * Holds the latest dictation text: each partial result replaces it, and the final result is
     * sent and then resets it to "".
     */
    private String cachedSpeech; // 听写结果缓存

    /**
     * Shown by noteAdapter: history pages are prepended, sent notes are appended, and deletes
     * remove by position, so positions here must match the adapter's positions.
     */
    private List<NoteBean> notes = new ArrayList<>(); // 数据源
    /**
     * Starts at 0 and rises by one on each pull-to-refresh; a login-success event reloads whatever
     * page it currently holds.
     */
    private int pageIndex = 0; // 数据页码

    /**
     * Both click handlers do nothing; long-press behaviour comes from the context menu handled in
     * onContextItemSelected.
     */
    private NoteAdapter.OnNoteClickListener itemClickListener = new NoteAdapter.OnNoteClickListener() {
        @Override
        public void onItemClick(View view, int position) { }

        @Override
        public void onItemLongClick(View view, int position) { }
    };

    /**
     * Forwards every scroll event to scrollCallback and, once scrolling stops, also reports
     * whether the list sits at its top or bottom edge.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollCallback.onScrollStateChanged(recyclerView, newState);

            // Now, see if we reached top or bottom of the RecyclerView
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list cannot move further down, meaning
                // the bottom is reached; -1 tests the top the same way.
                if (!recyclerView.canScrollVertically(1)) {
                    scrollCallback.onReachedBottom(recyclerView);
                }

                if (!recyclerView.canScrollVertically(-1)) {
                    scrollCallback.onReachedTop(recyclerView);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A dy of 0 counts as scrolling up, because only a strictly positive dy goes to
            // onScrolledDown.
            if(dy > 0) {
                scrollCallback.onScrolledDown(recyclerView, dy);
            } else {
                scrollCallback.onScrolledUp(recyclerView, dy);
            }
        }
    };


    /**
     * Split of scroll events into edge and direction notifications, filled in by scrollCallback
     * below.
     */
    interface ScrollCallback {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);
        void onReachedTop(RecyclerView recyclerView);
        void onReachedBottom(RecyclerView recyclerView);
        void onScrolledUp(RecyclerView recyclerView, int dy);
        void onScrolledDown(RecyclerView recyclerView, int dy);
    }

    /**
     * Only onReachedBottom acts; the other four methods are empty.
     */
    private ScrollCallback scrollCallback = new ScrollCallback() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolledUp(RecyclerView recyclerView, int dy) {

        }

        @Override
        public void onScrolledDown(RecyclerView recyclerView, int dy) {

        }

        @Override
        public void onReachedBottom(RecyclerView recyclerView) {
            // Fetches newer notes only when the last adapter item is on screen: with 10 items and
            // position 9 visible, 9 == 10 - 1, so the footer is shown and a refresh starts.
            RecyclerView.LayoutManager layoutManager1 = recyclerView.getLayoutManager();
            int totalItemCount = layoutManager1.getItemCount();
            LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) layoutManager1);
            int visibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // When no item is fully visible, for example one taller than the list, the last partly
            // visible item is used instead.
            if (visibleItemPosition == RecyclerView.NO_POSITION) {
                visibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }

            if (visibleItemPosition == totalItemCount - 1) {
                showFooterAndSummarize();
            }
        }

        @Override
        public void onReachedTop(RecyclerView recyclerView) {

        }
    };

    // 服务连接
    private SmartNoteIntentService.LocalBinder serviceBinder = null;
    private Intent serviceIntent;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.logInfo(SmartNoteSpeechInputFragment.class, "ServiceConnection onServiceConnected");
            serviceBinder = (SmartNoteIntentService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.logInfo(SmartNoteSpeechInputFragment.class, "onServiceDisconnected" + name);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.tab_smart_note_speech, container, false);
        Logger.logInfo(SmartNoteSpeechInputFragment.class, "onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.logInfo(SmartNoteSpeechInputFragment.class, "onActivityCreated");

        // Order matters: initViews finds the views and sets context, loadInitialNotes uses both,
        // and only then are EventBus events received.
        initViews();
        loadInitialNotes();
        registerEventBus();
    }

    /**
     * 加载初始笔记
     */
    private void loadInitialNotes(){
        // Chooses the empty layout when there are no notes and the input layout otherwise; the
        // same pair of lines repeats after each list update.
        emptyNoteLayout.setVisibility(notes == null || notes.size() < 1 ? View.VISIBLE : View.GONE);
        speechInputLayout.setVisibility(notes == null || notes.size() < 1 ? View.GONE : View.VISIBLE);
        // Keeps an existing adapter instead of building a new one, so a second call keeps the same
        // adapter.
        if(noteAdapter == null) {
            noteAdapter = new NoteAdapter(notes, this.context);
        }
        notesRecycler.setAdapter(noteAdapter);
        noteAdapter.setOnNoteClickListener(itemClickListener);

        // 加载并绑定服务
        presenter.loadHistory(pageIndex, 15);
        serviceIntent = new Intent(context, SmartNoteIntentService.class);
        // Binding with BIND_AUTO_CREATE creates the service if needed and hands back its binder;
        // the extra is set after bindService, so it only goes with the startService call.
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        serviceIntent.putExtra("commend", "StartLoadMoreNote");
        context.startService(serviceIntent);
        // Requires the host activity to be a BaseActivity_; the dialog is dismissed by the history
        // and load-more callbacks.
        DialogUtil.showLoading((BaseActivity_) context, "正在加载笔记，请稍后");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row comes from the adapter's selected position, and the note is read before the
        // switch so the copy case has it.
        int position = noteAdapter.getSelectedPosition();
        NoteBean note = notes.get(position);

        switch (item.getItemId()) {
            // Menu item ids 2 and 1 are matched by their numeric value; any other id falls through
            // with no action.
            case 2: // 删除记录
                 presenter.deleteNoteAt(notes, position);
                break;

            case 1: // 复制到剪切板
                presenter.copyToClipboard(context, note);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * 初始化监听器
     */
    private void initViews() {
        // Must come first, because the listeners and later helpers read context.
        context = getActivity();
        createNoteButton = (Button) rootView.findViewById(R.id.btn_create_new_speech_note);
        createNoteButton.setOnClickListener(this);
        this.emptyNoteLayout = (LinearLayout) rootView.findViewById(R.id.ll_note_empty_context);
        speechInputLayout = (LinearLayout) rootView.findViewById(R.id.ll_smart_speech_input);
        speechInputContainer = (RelativeLayout) rootView.findViewById(R.id.rl_smart_note_speech_input);
        loadingView = (LoadingView) rootView.findViewById(R.id.ll_speech_loading);

        this.voiceButton = (ImageView) rootView.findViewById(R.id.iv_chat_voice);
        voiceButton.setOnClickListener(this);
        this.keyboardButton = (ImageView) rootView.findViewById(R.id.iv_chat_keyboard);
        keyboardButton.setOnClickListener(this);
        this.messageInput = (EditText) rootView.findViewById(R.id.et_chat_message);
        messageInput.addTextChangedListener(this);
        messageInput.setOnFocusChangeListener(this);
        this.sendButton = (Button) rootView.findViewById(R.id.btn_send_msg);
        sendButton.setOnClickListener(this);
        // Disabled until onTextChanged sees at least one character.
        sendButton.setEnabled(false);

        this.speechIcon = (ImageView) rootView.findViewById(R.id.iv_speech_input);
        this.stopSpeechText = (TextView) rootView.findViewById(R.id.tv_stop_speech);

        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        notesRecycler = (RecyclerView) rootView.findViewById(R.id.rcv_smart_speech_notes);
        this.footerView = rootView.findViewById(R.id.include_footer_view);

        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // Converts 24 dp to pixels for the refresh spinner's end offset; at a density of 2.0 this
        // is 48 px.
        refreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        footerView.setVisibility(View.GONE);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        notesRecycler.addOnScrollListener(scrollListener);
        layoutManager = new LinearLayoutManager(getActivity());
        // Tells the RecyclerView that content changes never resize it, so it can skip re-measuring
        // itself.
        notesRecycler.setHasFixedSize(true);
        notesRecycler.setLayoutManager(layoutManager);
        notesRecycler.setItemAnimator(new DefaultItemAnimator());

        // Touches on the list only hide the keyboard; onTouch returns false for it, so scrolling
        // still works.
        notesRecycler.setOnTouchListener(this);
        speechInputContainer.setOnTouchListener(this);
        this.waveformView = (WaveformView) rootView.findViewById(R.id.waveform_view);
    }

    /**
     * 隐藏数据加载提示
     */
    private void hideFooter(){
        // Slides the footer down by its own height rather than hiding it, so it can slide back up
        // in showFooterAndSummarize.
        footerView.animate()
                .translationY(footerView.getHeight())
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * 显示数据加载提示并开始加载更多
     */
    private void showFooterAndSummarize(){
        // Slides the footer back into place, makes it visible when the animation starts, and asks
        // for messages newer than the last known timestamp.
        footerView.animate()
                .translationY(0)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        // The timestamp is derived by the presenter from the current notes.
        String lastTimeStamp = presenter.getWebLastTimeStamp(notes);
        presenter.refreshMessages(lastTimeStamp);
    }

    @Override
    public void onRefresh() {
        // Each pull asks for the next page; pageIndex is never lowered, so repeated pulls walk
        // further back through history.
        pageIndex++;
        presenter.loadHistory(pageIndex, 15);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks on views not listed here are ignored.
        switch (v.getId()) {
            case R.id.btn_create_new_speech_note:
                onCreateNewNote();
                break;
            case R.id.btn_send_msg: // 发送文本消息
                sendMessage();
                break;
            case R.id.iv_chat_keyboard: // 显示键盘
                showKeyboardInputState();
                // The state switch comes first, then focus is requested; that focus change calls
                // onFocusChange, which sets the keyboard state again.
                showKeyboard();
                break;
            case R.id.iv_chat_voice: // 显示语音输入
                showHoldToSpeakState();
                // hideKeyboard clears the input's focus, which also leads onFocusChange to set the
                // hold-to-speak state.
                hideKeyboard();
                break;
            default:
                break;
        }
    }

    /**
     * 创建新笔记
     */
    private void onCreateNewNote() {
        // Reads three login fields by index (user name, password, area); if any is empty the user
        // gets a prompt to log in by scanning, otherwise the input layout replaces the empty
        // layout.
        String[] info = CommonUtil.getSmartNoteLoginInfo();
        String userName = info[0];
        String userPass = info[1];
        String area = info[2];
        if (CommonUtil.isEmpty(userName) || CommonUtil.isEmpty(userPass) || CommonUtil.isEmpty(area)) {
            ToastUtil.show(CommonUtil.getStringRes(R.string.smart_note_please_scan_login));
        } else {
            emptyNoteLayout.setVisibility(View.GONE);
            speechInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始录音
     */
    private void startRecording(){
        // Switches to the waveform display first, then creates a new recognizer for every press,
        // so each hold starts a separate dictation.
        showReleaseToSendState();
        speechRecognizer = new VoiceInput(context);
        speechRecognizer.initDefault();
        speechRecognizer.startListening();
    }

    /**
     * 显示长按说话状态
     */
    private void showHoldToSpeakState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechInputContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        speechIcon.setVisibility(View.VISIBLE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "按住说话");
    }

    /**
     * 显示识别中状态
     */
    private void showRecognizingState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechInputContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        speechIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "识别中");
    }

    /**
     * 显示松开发送状态
     */
    private void showReleaseToSendState() {
        keyboardButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        speechInputContainer.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        speechIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.VISIBLE);
        stopSpeechText.setVisibility(View.VISIBLE);
        UiHelper.setTextViewValue(stopSpeechText, "松开发送");
    }

    /**
     * 显示键盘输入状态
     */
    private void showKeyboardInputState() {
        keyboardButton.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        speechInputContainer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        speechIcon.setVisibility(View.GONE);
        waveformView.setVisibility(View.GONE);
        stopSpeechText.setVisibility(View.GONE);
    }

    /**
     * 发送文本消息
     */
    private void sendMessage(){
        // Trims the text first, so input made only of spaces sends nothing.
        String message = messageInput.getText().toString().trim();
        if (!CommonUtil.isEmpty(message)) {
            // The note is listed when the server answers with it (onMessageSent).
            presenter.sendMessage(message);
            // The field is cleared as soon as the request is made, before the server answers.
            UiHelper.setEditTextValue(messageInput, "");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches on the speech container are consumed; returning true there keeps the rest
        // of the gesture, including ACTION_UP, coming to this listener.
        boolean isHandled = false;
        if (event != null) {
            if (notesRecycler.equals(v)) {
                hideKeyboard();
            } else if (speechInputContainer.equals(v)) {
                // A cancelled gesture is handled like a release: dictation stops and the view
                // waits for the final result in onMessageEvent.
                if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) { //松开手指，停止听写
                    Logger.logInfo("松开手指，拿缓存发送：" + cachedSpeech);
                    speechRecognizer.stopListening();
                    showRecognizingState();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按住说话
                    startRecording();
                }
                isHandled = true;
            }
        }

        return isHandled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables sending for any non-empty text, including spaces; sendMessage still trims before
        // sending.
        sendButton.setEnabled(s != null && s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Hides the soft keyboard shown for the input field and then clears the field's focus,
        // which makes onFocusChange switch to the hold-to-speak state.
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
        messageInput.clearFocus();
    }

    /**
     * 显示软键盘
     */
    private void showKeyboard() {
        // The keyboard is only requested if the field actually took focus.
        boolean isFocused = messageInput.requestFocus();
        if (isFocused) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on the text field decides the input mode: gaining it shows the keyboard state,
        // losing it shows the hold-to-speak state.
        if (v.equals(messageInput)) {
            if (hasFocus) {
                showKeyboardInputState();
            } else {
                showHoldToSpeakState();
            }
        }
    }

    /**
     * 服务器历史数据加载成功
     * @param list 最新笔记数据
     */
    @Override
    public void onHistoryLoaded(List<NoteBean> list) {
        // Dismisses the loading dialog and ends the refresh spinner first, so both stop even when
        // the page is null or empty.
        DialogUtil.dismissLoading();
        refreshLayout.setRefreshing(false);
        if (list == null) {
            Logger.logInfo(SmartNoteSpeechInputFragment.class, "notes == null");
        } else {
            Logger.logInfo(SmartNoteSpeechInputFragment.class, "getHistoryNote ---- 加载完成 ---- " + list.size());
            if (list.size() < 1) {
                Logger.logInfo(SmartNoteSpeechInputFragment.class, "notes.size() < 1");
            } else {
                // 去除重复
                Iterator<NoteBean> iterator = notes.iterator();
                while (iterator.hasNext()) {
                    NoteBean next = iterator.next();
                    String id = next.getMsgId();
                    for (NoteBean l : list) {
                        if (id.equals(l.getMsgId())) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                // Prepends the page, because history pages hold older notes that belong above the
                // ones already shown.
                notes.addAll(0, list);
                noteAdapter.notifyDataSetChanged();
                // Scrolls up by 100 pixels so the newly added older notes start to come into view.
                notesRecycler.smoothScrollBy(0, -100);
                hideFooter();
                emptyNoteLayout.setVisibility(notes == null || notes.size() < 1 ? View.VISIBLE : View.GONE);
                speechInputLayout.setVisibility(notes == null || notes.size() < 1 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 获取历史笔记失败
     * @param errInfo 错误信息
     */
    @Override
    public void onHistoryFailed(String errInfo) {
        // Ends every loading indicator without touching the list.
        Logger.logInfo(SmartNoteSpeechInputFragment.class, "getHistoryFailed ---- " + errInfo);
        hideFooter();
        refreshLayout.setRefreshing(false);
        DialogUtil.dismissLoading();
    }

    /**
     * 发送文本消息成功
     * @param note 笔记信息
     */
    @Override
    public void onMessageSent(NoteBean note) {
        // Appends the note the server returned and scrolls to it, so the newest note shows at the
        // bottom.
        notes.add(note);
        noteAdapter.notifyItemInserted(notes.size()-1);
        notesRecycler.scrollToPosition(notes.size()-1);

        UiHelper.setEditTextValue(messageInput, "");
        // Returns to the hold-to-speak state and closes the keyboard after a send, whether the
        // message was typed or dictated.
        showHoldToSpeakState();
        hideKeyboard();
    }

    /**
     * 发送文本消息失败
     */
    @Override
    public void onSendFailed(String errInfo) {
        // On failure the input was already cleared by sendMessage or sendCacheSpeech; this only
        // logs and resets the input mode.
        Logger.logInfo("sendFailed ---- errInfo：" + errInfo);
        showHoldToSpeakState();
        hideKeyboard();
    }

    /**
     * 加载更多成功
     * @param newNotes 更多笔记数据
     */
    @Override
    public void onMoreNotesLoaded(List<NoteBean> newNotes) {
        // Dismisses the loading dialog first, so it closes even when nothing new arrives.
        DialogUtil.dismissLoading();

        if (newNotes == null) {
            Logger.logInfo("notes == null");
        } else if (newNotes.size() < 1) {
            Logger.logInfo("notes.size() < 1");
        } else {
            boolean isNewMaterial;
            // If the last returned note has the same msgId as the last local note, nothing new
            // came back and the list is not scrolled to the end.
            if(newNotes.get(newNotes.size()-1).getMsgId().equals(notes.size() < 1 ? "" : notes.get(notes.size()-1).getMsgId())) {
                isNewMaterial = false; // 没有返回新数据
            } else {
                isNewMaterial = true; // 返回有新数据
            }

            // 去除重复
            Iterator<NoteBean> iterator = notes.iterator();
            while(iterator.hasNext()) {
                NoteBean next = iterator.next();
                String id = next.getMsgId();
                for(NoteBean l : newNotes) {
                    if(id.equals(l.getMsgId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            noteAdapter.addNotes(newNotes);
            noteAdapter.notifyDataSetChanged();
            hideFooter();

            // Scrolls to the last note only when the batch brought something new.
            if (isNewMaterial) {
                notesRecycler.scrollToPosition(notes.size()-1);
            }
            emptyNoteLayout.setVisibility(notes == null || notes.size() < 1 ? View.VISIBLE : View.GONE);
            speechInputLayout.setVisibility(notes == null || notes.size() < 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 加载更多失败
     * @param errInfo 失败原因
     */
    @Override
    public void onLoadMoreFailed(String errInfo) {
        Logger.logInfo(SmartNoteSpeechInputFragment.class, "loadMoreFailed ---- " + errInfo);
        hideFooter();
        DialogUtil.dismissLoading();
    }

    /**
     * 删除笔记成功
     * @param position 被删除笔记位置
     */
    @Override
    public void onNoteRemoved(int position) {
        // The list and the adapter are updated with the same position, so the row removed on
        // screen matches the note removed here.
        notes.remove(position);
        noteAdapter.notifyItemRemoved(position);
    }

    /**
     * 删除笔记失败
     * @param errInfo 失败原因
     */
    @Override
    public void onDeleteFailed(String errInfo) {
        Logger.logInfo(SmartNoteSpeechInputFragment.class, "deleteMsgFailed ---- " + errInfo);
    }

    /**---------------------------------------------------------------------------
     * |  以下为讯飞语音识别
     * ---------------------------------------------------------------------------
     * */

    /**
     * 注册事件总线
     */
    private void registerEventBus(){
        // Checks first so that calling this twice does not register the fragment twice with
        // EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 讯飞听写结果回调
     * @param wrapper {@link #cachedSpeech} 为识别结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamWrapper wrapper){
        // One event type carries three payloads, told apart by the value's runtime type:
        // recognition text, an Integer volume, or a SpeechError.
        Object tag = wrapper.getValue();
        if (tag instanceof SpeechResultBean) {
            SpeechResultBean bean = (SpeechResultBean) tag;
            // The final event carries the whole text heard; it replaces what the partial results
            // cached and is sent.
            if (bean.isLast()) {
                cachedSpeech = bean.getResult();
                sendCacheSpeech();
                showHoldToSpeakState();
            } else {
                // Each partial result replaces the cache and is shown; nothing is sent until the
                // last result arrives.
                cachedSpeech = bean.getResult();
                Logger.logInfo("添加识别缓存：" + cachedSpeech);
                UiHelper.setEditTextValue(messageInput, bean.getResult());
            }
        } else if (tag instanceof Integer) {
            int volume = (int) tag;
            // Scales the volume down before drawing it: a volume of 10 gives 0.1 * 10 / 2 = 0.5.
            waveformView.setAmplitude(0.1f * volume / 2.0f);
        } else if (tag instanceof SpeechError) {
            SpeechError error = (SpeechError)tag;
            Logger.logInfo(SmartInputVoiceActivity.class, "error:" + error.getPlainDescription(true));
            // An error returns the UI to the hold-to-speak state, so the user can try again.
            showHoldToSpeakState();
        }
    }

    /**
     * 发送缓存音频识别结果
     */
    private void sendCacheSpeech(){
        // Sends only non-empty text, then clears the cache and the input field so the next
        // dictation starts from an empty field.
        if (!CommonUtil.isEmpty(cachedSpeech)) {
            Logger.logInfo("sendCacheSpeech：" + cachedSpeech);
            presenter.sendMessage(cachedSpeech);
            cachedSpeech = "";
            UiHelper.setEditTextValue(messageInput, "");
        }
    }

    /**
     * 处理界面事件
     * @param box Message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SimpleBox box){
        // The value is cast to String; the two strings below choose the action and any other value
        // is ignored.
        String message = (String) box.getValue();
        if ("RESULT_LOGIN_SUCCESS".equals(message)) {
            // After login, reloads the current history page and shows a loading dialog.
            presenter.loadHistory(pageIndex, 15);
            DialogUtil.showLoading((BaseActivity_) context, CommonUtil.getStringRes(R.string.smart_note_on_loading_note));
        } else if("RESULT_LOAD_MORE_SUCCESS".equals(message)) {
            // When the service reports more data, fetches messages newer than the last known
            // timestamp, as the bottom-scroll path does.
            String lastTimeStamp = presenter.getWebLastTimeStamp(notes);
            presenter.refreshMessages(lastTimeStamp);
        }
    }

    @Override
    public void onDestroy() {
        // Stops receiving events, asks the service to stop loading if it is still bound, then
        // unbinds the connection made in loadInitialNotes.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != serviceBinder) {
            serviceBinder.stopLoadMore("StopLoadMoreNotes");
        }
        context.unbindService(serviceConnection);
    }
}
