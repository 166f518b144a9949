/*
 * Shows one medical record: it reads a record id from the hosting activity's intent, loads the
 * record, fills the text fields, puts voice attachments in a list and groups image attachments
 * into top tabs (tab 0 is the text summary), with bottom tabs for the images of the selected
 * group. The selected image is shown in a drawable view that can take doodles. While a same-screen
 * session is active, tab changes and doodle points go out as ScreenTask messages, and ScreenTasks
 * arriving over EventBus repeat the selection and redraw remote doodles. The record bean, both tab
 * lists and the scale and image-size fields are shared across these paths. EventBus registration
 * in onCreate comes first, then initViews in onCreateView, then the record fetch in
 * onActivityCreated.
 */
package com.elviro.annetconsultation.fragment.customrecorddetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.activity.ConsultationMedicalMainActivity;
import com.elviro.annetconsultation.adapter.CustomRecordBottomAdapter;
import com.elviro.annetconsultation.adapter.CustomRecordTopAdapter;
import com.elviro.annetconsultation.adapter.VoicePlayerAdapter;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.CustomRecordBottomBean;
import com.elviro.annetconsultation.bean.CustomRecordTopBean;
import com.elviro.annetconsultation.bean.DrawPoint;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.ScreenServiceInfoBean;
import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.engine.MedicalRecordImageManager;
import com.elviro.annetconsultation.engine.MedicalRecordRepository;
import com.elviro.annetconsultation.engine.ScreenServiceManager;
import com.elviro.annetconsultation.engine.event.DataHolder;
import com.elviro.annetconsultation.engine.event.EventBox;
import com.elviro.annetconsultation.samescreen.SameScreenServer;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.AttachmentManager;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.HorizontalListView;
import com.elviro.annetconsultation.view.NestListView;
import com.elviro.annetconsultation.view.PhotoDrawView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on its own buttons and item clicks from both horizontal tab lists; onItemClick
 * tells the lists apart by comparing the parent view.
 */
public class CustomRecordDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Assigned in onActivityCreated and cast to BaseActivity_ to show loading dialogs, so the
	 * hosting activity must be of that type.
	 */
	private Context context;
	private View rootView;
	private HorizontalListView topTabList;
	private PhotoDrawView doodleView;
	private HorizontalListView bottomTabList;
	private ImageView backImage;
	private LinearLayout doodleAndSameScreenLayout;
	private LinearLayout doodleLayout;
	private LinearLayout sameScreenLayout;
	private ImageView sameScreenImage;
	private TextView sameScreenText;
	private ImageView doodleImage;
	private TextView doodleText;
	private ScrollView medicalHistoryScroll;

	private TextView detailsSwitchText;
	private LinearLayout detailsSwitchLayout;
	private LinearLayout detailsLayout;
	private TextView nameText;
	private TextView sexText;
	private LinearLayout sexLayout;
	private TextView ageText;
	private LinearLayout ageLayout;
	private TextView hospitalText;
	private LinearLayout hospitalLayout;
	private TextView departmentText;
	private TextView typeText;
	private LinearLayout typeLayout;
	private TextView timeText;
	private TextView timeTitleText;
	private LinearLayout timeLayout;
	private TextView admissionTimeText;
	private TextView admissionTimeTitleText;
	private LinearLayout admissionTimeLayout;
	private TextView dischargeTimeText;
	private LinearLayout dischargeTimeLayout;
	private LinearLayout dischargeTimeRootLayout;
	private TextView diagnosisText;
	private TextView selfNoteText;
	private NestListView voiceList;
	private VoicePlayerAdapter attachmentAdapter;
	/**
	 * Backing list shared with attachmentAdapter; setAttachments clears and refills this same
	 * instance so the adapter keeps seeing it.
	 */
	private ArrayList<Attachment> attachmentList = new ArrayList<>();
	private LinearLayout medicalHistoryLayout;

	/**
	 * Ratio from UiHelper.computeScale between the current image and the view size; outgoing
	 * doodle points are divided by it and incoming ones multiplied. Its start value of 1 leaves
	 * points unchanged until an image has loaded.
	 */
	private float scale = 1;
	/**
	 * Bounds of the current drawable, sent with doodle points so the receiver can rescale them;
	 * applyDoodle overwrites both fields.
	 */
	private float imageWidth = 1;
	private float imageHeight = 1;

	private MedicalRecordBean medicalRecordBean;
	/**
	 * The first key put into listLinkedHashMap is the record title with a null list, so index 0 is
	 * always the text-summary tab and later indexes are image groups.
	 */
	private List<CustomRecordTopBean> topTabBeanList = new ArrayList<>();
	private List<CustomRecordBottomBean> bottomTabBeanList = new ArrayList<>();
	/**
	 * Last bean passed to loadDoodleImage; applyDoodle checks incoming doodle identifiers against
	 * it.
	 */
	private CustomRecordBottomBean currentBottomBean;

	private CustomRecordTopAdapter customRecordTopAdapter;
	private CustomRecordBottomAdapter customRecordBottomAdapter;
	private TextView overViewText;
	/**
	 * Insertion order keeps the title entry ahead of the image groups, which fixes top-tab
	 * indexes.
	 */
	LinkedHashMap<String, List<Attachment>> listLinkedHashMap = new LinkedHashMap<>();

	/**
	 * Set only from startSameScreen's result; toggleSameScreen and sendScreenTask consult the
	 * SameScreenServer singleton's own flag instead.
	 */
	private boolean isSameScreenServerIng = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy; both subscriber methods run on the main
		// thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.custom_record_detail_fragment, container, false);
		initViews();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set after onCreateView has run, so initViews uses getContext() and getActivity() rather
		// than this field.
		context = getActivity();
		initRecordFromIntent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the server's meeting and response states and releases voice playback before the
		// EventBus subscription ends.
		stopSameScreen();
		attachmentAdapter.releasePlayer();
		EventBus.getDefault().unregister(this);
	}

	private void initRecordFromIntent() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			// If the intent carries neither extra, fetchRecord still runs with this initial value.
			String medicalId = "";
			Intent intent = activity.getIntent();
			Consultation consultation = (Consultation) intent.getSerializableExtra("consultation");
			MedicalRecordBean recordBean = (MedicalRecordBean) intent.getSerializableExtra("medicalRecordBean");
			// A consultation extra takes precedence: its patient serial number is the id, the back
			// button is hidden and the doodle and same-screen controls are shown; the record-bean
			// path hides those controls.
			if (consultation != null) {
				medicalId = consultation.getPatientSno();
				backImage.setVisibility(View.GONE);
				doodleAndSameScreenLayout.setVisibility(View.VISIBLE);
			} else if (recordBean != null) {
				medicalId = recordBean.getMedicalId();
				doodleAndSameScreenLayout.setVisibility(View.GONE);
			}
			fetchRecord(medicalId);
		}
	}

	private void fetchRecord(String medicalId) {
		// Shown before the request and dismissed at the start of both callback branches.
		DialogUtil.showLoading((BaseActivity_) context);
		MedicalRecordRepository.getInstance().loadMedicalInfo(medicalId, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				DialogUtil.dismissLoading();
				// The instanceof test alone already rejects null; any other result type is ignored
				// with the dialog already dismissed.
				if (result != null && result instanceof MedicalRecordBean) {
					medicalRecordBean = (MedicalRecordBean) result;
					fillAttachmentIds();
					fillRecordInfo(medicalRecordBean);

					// type 1 feeds the image tabs, type 0 the voice list
					ArrayList<Attachment> attachmentList = medicalRecordBean.getAttachments();
					List<Attachment> picList = AttachmentManager.splitByType(attachmentList, 1);
					setAttachments(AttachmentManager.splitByType(attachmentList, 0));

					String patientName = medicalRecordBean.getPatientName();
					// Title key is the patient's name plus a suffix, or a fixed title when the
					// name is empty; its null list marks the summary tab.
					listLinkedHashMap.put(CommonUtil.isEmpty(patientName) ? "病历详情" : patientName + "的病历", null);

					// A null or empty group map leaves the title as the only top tab.
					LinkedHashMap<String, List<Attachment>> imageMap = MedicalRecordImageManager.groupAttachmentsByType(picList);
					if (imageMap != null && imageMap.size() > 0) {
						listLinkedHashMap.putAll(imageMap);
					}
					// Rebuilt from the map in insertion order: with groups A and B, tabs are 0
					// title, 1 A, 2 B, and tab index equals map position.
					topTabBeanList.clear();
					Iterator<Map.Entry<String, List<Attachment>>> iterator = listLinkedHashMap.entrySet().iterator();
					Map.Entry<String, List<Attachment>> entry;
					while (iterator.hasNext()) {
						entry = iterator.next();
						String typeCode = entry.getKey();
						// Each key, the title key included, goes through recordTypeToSource to get
						// the displayed tab name.
						String typeName = CommonUtil.recordTypeToSource(typeCode);
						List<Attachment> value = entry.getValue();
						CustomRecordTopBean customRecordTopBean = new CustomRecordTopBean(typeCode, typeName, value);
						topTabBeanList.add(customRecordTopBean);
					}
					customRecordTopAdapter.notifyDataSetChanged();

				}
			}

			@Override
			public void onMessage(String message) {
				DialogUtil.dismissLoading();
				Logger.logInfo(message);
				ToastUtil.showToast(message);
			}
		});
	}

	/**
	 * Every field is set only when non-empty, so missing values keep the layout's default text.
	 * Gender "1" and "2" map to string resources; any other code is shown as is.
	 */
	private void fillRecordInfo(MedicalRecordBean bean) {
		if (!CommonUtil.isEmpty(bean.getPatientName()))
			nameText.setText(bean.getPatientName());
		if (!CommonUtil.isEmpty(bean.getPatientGender())) {
			String gender;
			gender = bean.getPatientGender();
			if ("1".equals(gender))
				gender = CommonUtil.getStringRes(R.string.gender_men);
			else if ("2".equals(gender))
				gender = CommonUtil.getStringRes(R.string.gender_women);
			sexText.setText(gender);
		}
		if (!CommonUtil.isEmpty(bean.getPatientAge()))
			ageText.setText(bean.getPatientAge());
		MedicalRecordBean.Detail detail = bean.getDetail();
		if (detail != null) {
			if (!CommonUtil.isEmpty(detail.getTreatHospital()))
				hospitalText.setText(detail.getTreatHospital());
			if (!CommonUtil.isEmpty(detail.getTreatDepart()))
				departmentText.setText(detail.getTreatDepart());
			if (!CommonUtil.isEmpty(detail.getTreatTime()))
				timeText.setText(detail.getTreatTime());
			if (!CommonUtil.isEmpty(detail.getDiagnosis()))
				diagnosisText.setText(detail.getDiagnosis());
			if (!CommonUtil.isEmpty(detail.getSelfNote()))
				selfNoteText.setText(detail.getSelfNote());
		}
		// Treat types "1", "2" and "3" each set both the type label and the time field's title;
		// any other value leaves both as they were.
		if (!CommonUtil.isEmpty(bean.getTreatType())) {
			if ("1".equals(bean.getTreatType())) {
				typeText.setText(CommonUtil.getStringRes(R.string.examine));
				timeTitleText.setText(CommonUtil.getStringRes(R.string.examine_time));
			} else if ("2".equals(bean.getTreatType())) {
				typeText.setText(CommonUtil.getStringRes(R.string.hospitalized));
				timeTitleText.setText(CommonUtil.getStringRes(R.string.in_hospital_days));
			} else if ("3".equals(bean.getTreatType())) {
				typeText.setText(CommonUtil.getStringRes(R.string.clinic));
				timeTitleText.setText(CommonUtil.getStringRes(R.string.clinic_time));
			}
		}

		if (!CommonUtil.isEmpty(bean.getOverView()))
			overViewText.setText(bean.getOverView());
	}

	private void initViews() {
		topTabList = (HorizontalListView) rootView.findViewById(R.id.hlv_top_tab);
		doodleView = (PhotoDrawView) rootView.findViewById(R.id.iv_current_image);
		doodleView.setOnClickListener(this);
		bottomTabList = (HorizontalListView) rootView.findViewById(R.id.hlv_bottom_tab);
		backImage = (ImageView) rootView.findViewById(R.id.iv_custom_record_back);
		backImage.setOnClickListener(this);
		doodleAndSameScreenLayout = (LinearLayout) rootView.findViewById(R.id.ll_custom_record_doodle_and_same_screen);
		doodleLayout = (LinearLayout) rootView.findViewById(R.id.ll_custom_record_doodle);
		doodleLayout.setOnClickListener(this);
		sameScreenLayout = (LinearLayout) rootView.findViewById(R.id.ll_custom_record_same_screen);
		sameScreenLayout.setOnClickListener(this);
		sameScreenImage = (ImageView) rootView.findViewById(R.id.iv_custom_record_same_screen);
		sameScreenText = (TextView) rootView.findViewById(R.id.tv_custom_record_same_screen);
		doodleImage = (ImageView) rootView.findViewById(R.id.iv_custom_record_doodle);
		doodleText = (TextView) rootView.findViewById(R.id.tv_custom_record_doodle);

		topTabList.setOnItemClickListener(this);
		bottomTabList.setOnItemClickListener(this);
		// Adapters are created once and reattached when the view is recreated, so the tab lists
		// survive view rebuilds.
		if (customRecordTopAdapter == null)
			customRecordTopAdapter = new CustomRecordTopAdapter(getContext(), topTabBeanList, R.layout.item_custom_record_top_tab);
		topTabList.setAdapter(customRecordTopAdapter);
		if (customRecordBottomAdapter == null)
			customRecordBottomAdapter = new CustomRecordBottomAdapter(getContext(), bottomTabBeanList, R.layout.item_custom_record_bottom_tab);
		bottomTabList.setAdapter(customRecordBottomAdapter);

		detailsSwitchText = (TextView) rootView.findViewById(R.id.tv_case_details_switch_tip);
		detailsSwitchLayout = (LinearLayout) rootView.findViewById(R.id.ll_case_details_switch);
		detailsSwitchLayout.setOnClickListener(this);
		detailsLayout = (LinearLayout) rootView.findViewById(R.id.ll_case_details);
		// The details section starts collapsed; toggleDetails flips it.
		detailsLayout.setVisibility(View.GONE);
		nameText = (TextView) rootView.findViewById(R.id.tv_record_name);
		sexText = (TextView) rootView.findViewById(R.id.tv_record_sex);
		sexLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_sex);
		ageText = (TextView) rootView.findViewById(R.id.tv_record_age);
		ageLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_age);
		hospitalText = (TextView) rootView.findViewById(R.id.tv_record_hospital);
		hospitalLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_hospital);
		departmentText = (TextView) rootView.findViewById(R.id.tv_record_departments);
		typeText = (TextView) rootView.findViewById(R.id.tv_record_type);
		typeLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_type);
		timeTitleText = (TextView) rootView.findViewById(R.id.tv_record_time_text);
		timeText = (TextView) rootView.findViewById(R.id.tv_record_time);
		timeLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_time);
		admissionTimeTitleText = (TextView) rootView.findViewById(R.id.tv_record_hospitalization_text);
		admissionTimeText = (TextView) rootView.findViewById(R.id.tv_record_admission_time);
		admissionTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_admission_time);
		dischargeTimeText = (TextView) rootView.findViewById(R.id.tv_record_discharge_time);
		dischargeTimeLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_discharge_time);
		dischargeTimeRootLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_hospitalization_time);
		diagnosisText = (TextView) rootView.findViewById(R.id.tv_record_diagnosis);
		selfNoteText = (TextView) rootView.findViewById(R.id.tv_record_description);
		voiceList = (NestListView) rootView.findViewById(R.id.nlv_record_voice);
		medicalHistoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_current_medical_history);
		overViewText = (TextView) rootView.findViewById(R.id.tv_record_detailed_description);
		medicalHistoryScroll = (ScrollView) rootView.findViewById(R.id.sv_current_medical_history);

		if (attachmentAdapter == null)
			attachmentAdapter = new VoicePlayerAdapter(getActivity(), attachmentList, R.layout.item_attachment_voece_new);

		voiceList.setAdapter(attachmentAdapter);
		// The adapter is its own item-click listener, so voice items are handled there rather than
		// in onItemClick.
		voiceList.setOnItemClickListener(attachmentAdapter);
	}

	private void toggleDetails() {
		// The label is picked after the flip: the deploy string while the details are visible, the
		// retract string while hidden.
		detailsLayout.setVisibility(detailsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		UiHelper.setTextViewValue(detailsSwitchText, detailsLayout.getVisibility() == View.VISIBLE ?
				CommonUtil.getStringRes(R.string.deploy) : CommonUtil.getStringRes(R.string.retract));
	}

	private void setAttachments(ArrayList<Attachment> attachmentArray) {
		attachmentList.clear();
		if (attachmentArray != null && attachmentArray.size() > 0)
			attachmentList.addAll(attachmentArray);
		attachmentAdapter.notifyDataSetChanged();
		// Posting defers the scroll until after the relayout caused by notifyDataSetChanged, so
		// the history view returns to the top.
		new Handler().post(() -> medicalHistoryScroll.smoothScrollTo(0, 0));
	}

	/**
	 * Starts downloading every attachment in mode 1. For each attachment the callback reports, it
	 * copies medicalAttachmentId from every array element with the same URL, so when URLs repeat
	 * the last match wins.
	 */
	private void fillAttachmentIds() {
		ArrayList<Attachment> array = medicalRecordBean.getAttachments();
		AttachmentManager manager = new AttachmentManager();
		if (array.size() != 0) {
			manager.startDownload(array, 1, attachment -> {
				for (int i = 0; i < array.size(); i++) {
					if (attachment.getAttachmentUrl().equals(array.get(i).getAttachmentUrl())) {
						attachment.setMedicalAttachmentId(array.get(i).getMedicalAttachmentId());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_custom_record_back:
				getActivity().finish();
				break;
			case R.id.ll_case_details_switch:
				toggleDetails();
				break;
			case R.id.ll_custom_record_doodle:
				toggleDoodle();
				break;
			case R.id.ll_custom_record_same_screen:
				toggleSameScreen();
				break;
		}
	}

	private void toggleDoodle() {
		// Flips doodle mode, shows the filled red icon when enabled and the line icon when
		// disabled, and clears existing strokes either way.
		doodleView.setCanDoodle(!doodleView.isCanDoodle());
		doodleImage.setImageResource(doodleView.isCanDoodle() ? R.drawable.annet_image_mark_fill_red : R.drawable.annet_image_mark_line);
		doodleView.clearAll();
	}

	private void toggleSameScreen() {
		// Decides by the server singleton's flag, and records a different operation code for
		// stopping and for starting.
		Boolean sameScreenServer = SameScreenServer.getInstance().getIsSameScreenServerIng();
		if (sameScreenServer) {
			UserBehaviorRecorder.recordOperation(38, "自定义病历");
			stopSameScreen();
		} else {
			UserBehaviorRecorder.recordOperation(37, "自定义病历");
			startSameScreen();
		}
	}

	private void stopSameScreen() {
		// Both results are only logged; the icon and label switch to off whatever they return.
		boolean meetingStateSet = SameScreenServer.getInstance().setMeetingState(false);
		Logger.logInfo("meetingState：" + meetingStateSet);
		boolean responseStateSet = SameScreenServer.getInstance().setResponseState(false);
		Logger.logInfo("responseState：" + responseStateSet);
		sameScreenImage.setImageResource(R.drawable.annet_display_off_switch_android);
		UiHelper.setTextViewValue(sameScreenText, "同屏关");
	}

	@SuppressLint("StaticFieldLeak")
	private void startSameScreen() {
		ScreenServiceManager.getInstance().getScreenInfo(CommonUtil.getVersionName(CCPApplication.getInstance()), new ResultCallback() {
			@Override
			public void onResult(Object result) {
				ScreenServiceInfoBean screenInfo = (ScreenServiceInfoBean) result;
				new AsyncTask<Void, Void, Integer>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						DialogUtil.showLoading((BaseActivity_) context);
					}

					@Override
					protected Integer doInBackground(Void... params) {
						int ret = -1;
						// -1 means no record is loaded yet; it also stays -1 when the connection
						// fails.
						if (medicalRecordBean == null)
							ret = -1;
						else {
							String patientId = medicalRecordBean.getMedicalId();
							SameScreenServer server = SameScreenServer.getInstance();
							if (server.startConnectServer(screenInfo.getIp(), CommonUtil.toRoundedInt(screenInfo.getPort()), 30, 1000)) {
								// The medical id fills three of the four room arguments, with the
								// session's user id as the second.
								ret = server.EnterRemoteRoom(patientId, SessionCache.getUserId(), patientId, patientId);
								Logger.logInfo(ConsultationMedicalMainActivity.class, "EnterRemoteRoom = " + ret);
							}
						}
						return ret;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						DialogUtil.dismissLoading();

						// Only codes 0, 2 and 3 turn the session on. For example, a failed
						// connection returns -1, shows the toast and leaves the icon off.
						if (result == 0 || 2 == result || 3 == result) {
							isSameScreenServerIng = true;
							boolean meetingStateSet = SameScreenServer.getInstance().setMeetingState(true);
							Logger.logInfo("meetingState：" + meetingStateSet);
							boolean responseStateSet = SameScreenServer.getInstance().setResponseState(true);
							Logger.logInfo("responseState：" + responseStateSet);
						} else {
							isSameScreenServerIng = false;
							ToastUtil.showToast(CommonUtil.getStringRes(R.string.option_too_fast));
							Logger.logInfo("EnterRemoteRoom 错误码：" + result);
						}

						sameScreenImage.setImageResource(isSameScreenServerIng ?
								R.drawable.annet_display_on_switch_android : R.drawable.annet_display_off_switch_android);
						UiHelper.setTextViewValue(sameScreenText, isSameScreenServerIng ? "同屏开" : "同屏关");
					}
				}.execute();
			}

			@Override
			public void onMessage(String message) {
				Logger.logInfo(message);
				ToastUtil.showToast("同屏服务启动失败，请稍后重试！！！");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bottomTabList == parent)
			onBottomTabSelected(position);
		else if (topTabList == parent)
			onTopTabSelected(position);
	}

	private void onBottomTabSelected(int position) {
		// The image is shown locally first; the task is then sent only if a session is active.
		showDoodleImage(position);
		requestBottomTabScreen(position);
	}

	private void showDoodleImage(int position) {
		// Rejects any index outside the current bottom list and leaves the shown image unchanged.
		if (position < 0 || position >= bottomTabBeanList.size()) {
			Logger.logInfo("position <= 0 || position >= bottomTabList.size()");
			return;
		}

		CustomRecordBottomBean bottomBean = bottomTabBeanList.get(position);
		loadDoodleImage(doodleView, bottomBean);
		customRecordBottomAdapter.setSelectedIndex(position);
	}

	private void requestBottomTabScreen(int position) {
		CustomRecordBottomBean bottomBean = bottomTabBeanList.get(position);
		if (bottomBean == null) {
			Logger.logInfo("bottomBean == null");
			return;
		}

		String groupCode = bottomBean.getGroupCode();
		Attachment attachment = bottomBean.getAttachment();
		String attachmentId = attachment.getMedicalAttachmentId();
		String[] params = new String[]{medicalRecordBean.getMedicalId(), groupCode, attachmentId};
		// Three parameters (record id, group code, attachment id): the receiver's handleScreenTask
		// picks selectBottomAttachment for exactly this count.
		sendScreenTask(new ScreenTask(0, 3, params, 102, 10));
	}

	private void onTopTabSelected(int position) {
		// Highlights the tab, broadcasts it, then swaps views: tab 0 shows the text summary, and
		// only tabs above 0 rebuild the bottom tabs.
		customRecordTopAdapter.setSelectedIndex(position);
		sendTopTabScreen(position);
		switchContentView(position == 0);
		if (position > 0)
			loadBottomTabs(position);
	}

	private void loadBottomTabs(int position) {
		if (position <= 0 || position >= topTabBeanList.size()) {
			Logger.logInfo("position <= 0 || position >= topTabList.size()");
			return;
		}

		// Converts the group's attachments into bottom beans, then selects the first bottom tab
		// and loads its image.
		List<CustomRecordBottomBean> list = MedicalRecordImageManager.toCustomBottomBeans(topTabBeanList.get(position));
		bottomTabBeanList.clear();
		if (list != null && list.size() > 0) {
			bottomTabBeanList.addAll(list);
		}
		customRecordBottomAdapter.setItems(bottomTabBeanList);
		customRecordBottomAdapter.setSelectedIndex(0);
		loadDoodleImage(doodleView, bottomTabBeanList.get(0));
	}

	private void switchContentView(boolean isRecord) {
		// true shows the text scroll view and hides the image view and bottom tabs; false does the
		// reverse.
		doodleView.setVisibility(isRecord ? View.GONE : View.VISIBLE);
		bottomTabList.setVisibility(isRecord ? View.GONE : View.VISIBLE);
		medicalHistoryScroll.setVisibility(isRecord ? View.VISIBLE : View.GONE);
	}

	private void sendTopTabScreen(int position) {
		if (medicalRecordBean == null) {
			Logger.logInfo("medicalRecordBean == null");
			return;
		}

		// Tab 0 sends one parameter with activity ID 101. Group tabs send the record id and group
		// code with 102, and that two-parameter count makes the receiver call selectTopGroup.
		if (position == 0) {
			String[] params = new String[]{medicalRecordBean.getMedicalId()};
			sendScreenTask(new ScreenTask(0, 2, params, 101, 0));
		} else {
			CustomRecordTopBean bean = topTabBeanList.get(position);
			if (bean == null) {
				Logger.logInfo("customRecordTopBean == null");
				return;
			}
			String groupCode = bean.getGroupCode();
			String[] params = new String[]{medicalRecordBean.getMedicalId(), groupCode};
			sendScreenTask(new ScreenTask(0, 2, params, 102, 0));
		}
	}

	private void sendScreenTask(ScreenTask screenTask) {
		// Nothing is sent without an active session, so local navigation works on its own.
		if (SameScreenServer.getInstance().getIsSameScreenServerIng()) {
			boolean sent = SameScreenServer.getInstance().SendSameScreenInfo(
					screenTask.getTaskLevel(), screenTask.getTaskActivityID(), screenTask.getMnAction(), screenTask.getParams());
			Logger.logInfo("screenTask" + screenTask.toString() + (sent ? "发送成功" : "发送失败"));
		}
	}

	private void loadDoodleImage(ImageView currentImage, CustomRecordBottomBean bottomBean) {
		if (currentImage == null || bottomBean == null)
			return;

		// Recorded before the image loads, so it points at this bean even if loading fails.
		currentBottomBean = bottomBean;
		UiHelper.loadImageWithCallback(bottomBean.getImageUrl(), currentImage, R.drawable.annet_global_empty_pic, new ResultCallback() {
			@Override
			public void onResult(Object result) {
				if (result == null || !(result instanceof Drawable)) {
					Logger.logInfo("图片加载显示错误！");
					return;
				}

				doodleView.setImageDrawable((Drawable) result);
				Drawable drawable = doodleView.getDrawable();
				Logger.logInfo("切换图像，清空涂鸦");
				// Strokes belong to the previous image and are cleared on every successful swap.
				doodleView.clearAll();

				imageWidth = drawable.getBounds().width();
				imageHeight = drawable.getBounds().height();
				Logger.logInfo("currentImageWidth：" + imageWidth + "\tcurrentImageHeight：" + imageHeight);

				// View size is read at callback time; before layout both values are 0.
				int containerWidth = doodleView.getWidth(), containerHeight = doodleView.getHeight();
				scale = UiHelper.computeScale(imageWidth, imageHeight, containerWidth, containerHeight);
				Logger.logInfo("当前图像缩放参数：" + scale);
				Logger.logInfo(drawable.getBounds().toString());
			}

			@Override
			public void onMessage(String message) {
				Logger.logInfo(message);
			}
		});
	}

	/**
	 * EventBus
	 *
	 * @param eventBox 通讯实体类
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventBox eventBox) {
		Object value = eventBox.getValue();
		// Any other EventBox value is ignored.
		if (value != null && value instanceof ScreenTask) {
			ScreenTask task = (ScreenTask) value;
			handleScreenTask(task);
			Logger.logInfo("EventBus 同屏任务：" + task.toString());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(DataHolder dataHolder) {
		Object value = dataHolder.getValue();
		// The list is cast to DrawPoint without checking its elements. Points are simplified,
		// local points cleared, and each coordinate divided by scale to get image coordinates:
		// with scale 2, (300, 100) becomes (150, 50).
		if (value != null && value instanceof List) {
			List<DrawPoint> points = (List<DrawPoint>) value;
			points = UiHelper.simplifyPoints(points);
			doodleView.clearPoints();
			DrawPoint point;
			for (int i = 0; i < points.size(); i++) {
				point = points.get(i);
				point.setX(point.getX() / scale);
				point.setY(point.getY() / scale);
			}
			sendDoodlePoints(points);
		}
	}

	private void sendDoodlePoints(List<DrawPoint> points) {
		if (points == null || bottomTabBeanList == null || customRecordBottomAdapter == null)
			return;

		// The selected bottom tab supplies the group code and attachment id that identify the
		// doodled image.
		int selectedIndex = customRecordBottomAdapter.getSelectedIndex();
		CustomRecordBottomBean bean = bottomTabBeanList.get(selectedIndex);
		if (bean == null)
			return;

		// Layout is record id, group code, attachment id, image width, image height, then x/y
		// pairs; two points give 9 entries. applyDoodle reads pairs from index 5.
		List<String> params = new ArrayList<>();
		params.add(medicalRecordBean.getMedicalId());
		params.add(bean.getGroupCode());
		params.add(bean.getAttachment().getMedicalAttachmentId());
		params.add(imageWidth + "");
		params.add(imageHeight + "");
		for (DrawPoint point : points) {
			params.add(point.getX() + "");
			params.add(point.getY() + "");
		}

		String[] paramArray = params.toArray(new String[0]);
		sendScreenTask(new ScreenTask(11, 4, paramArray, 102, 11));
	}

	private void handleScreenTask(ScreenTask screenTask) {
		// ID 101 switches to the text view and selects tab 0. For 102 the parameter count picks
		// the action: 2 selects a group, 3 an attachment. Doodle tasks carry more than 5 values,
		// skip both, and reach applyDoodle when level is 4 and action is 11.
		switchContentView(101 == screenTask.getTaskActivityID());
		if (101 == screenTask.getTaskActivityID())
			customRecordTopAdapter.setSelectedIndex(0);
		else if (102 == screenTask.getTaskActivityID()) {
			String[] params = screenTask.getParams();
			int paramCount = params.length;
			if (2 == paramCount)
				selectTopGroup(params[1]);
			else if (3 == paramCount)
				selectBottomAttachment(params[1], params[2]);

			if (screenTask.getTaskLevel() == 4 && screenTask.getMnAction() == 11 && params.length > 5)
				applyDoodle(params);
		}
	}

	private void applyDoodle(String[] params) {
		String medicalId = params[0];
		String groupCode = params[1];
		String attachmentId = params[2];
		// If no image has been shown, selects the named attachment first so that the comparison
		// below has a bean.
		if (currentBottomBean == null)
			selectBottomAttachment(groupCode, attachmentId);

		// The doodle is dropped unless record id, group code and attachment id all match the image
		// now shown.
		boolean paramEmpty = currentBottomBean == null ||
				!currentBottomBean.getAttachment().getMedicalId().equals(medicalId) ||
				!currentBottomBean.getGroupCode().equals(groupCode) ||
				!currentBottomBean.getAttachment().getMedicalAttachmentId().equals(attachmentId);
		if (paramEmpty) {
			Logger.logInfo("涂鸦附件不一致！！！\n" + currentBottomBean);
			return;
		}

		// Sender's image size, sent as positions 3 and 4 of the parameters.
		float templateWidth = CommonUtil.parseFloatSafe(params[3]), templateHeight = CommonUtil.parseFloatSafe(params[4]);

		// Posted to the view, so the drawable bounds are read after pending view work. Points go
		// from the sender's image space to this view: multiplied by scale1 (sender size to local
		// drawable size), then by scale (image to view). Drawing is then turned on and the icon
		// updated.
		doodleView.post(() -> {
			android.graphics.drawable.Drawable drawable = doodleView.getDrawable();
			if (drawable != null) {
				imageWidth = drawable.getBounds().width();
				imageHeight = drawable.getBounds().height();
				float scale1 = UiHelper.computeScale(templateWidth, templateHeight, imageWidth, imageHeight);
				int startIndex = 5;
				List<DrawPoint> points = new ArrayList<>();
				for (int i = startIndex; i < params.length; i += 2)
					points.add(new DrawPoint(CommonUtil.parseFloatSafe(params[i]) * scale * scale1, CommonUtil.parseFloatSafe(params[i + 1]) * scale * scale1));
				doodleView.restorePoints(points);
				doodleView.setCanDoodle(true);
				doodleImage.setImageResource(doodleView.isCanDoodle() ? R.drawable.annet_image_mark_fill_red : R.drawable.annet_image_mark_line);
			}
		});
	}

	private void selectBottomAttachment(String groupCode, String attachmentId) {
		// Rebuilds the bottom list for the group first; every bottom tab whose attachment id
		// matches is then selected and shown, so the last match wins.
		selectTopGroup(groupCode);
		for (int i = 0; i < bottomTabBeanList.size(); i++) {
			CustomRecordBottomBean bottomBean = bottomTabBeanList.get(i);
			if (attachmentId.equals(bottomBean.getAttachment().getMedicalAttachmentId())) {
				customRecordBottomAdapter.setSelectedIndex(i);
				showDoodleImage(i);
			}
		}
	}

	private void selectTopGroup(String groupCode) {
		// Every top tab with a matching group code is highlighted and its bottom tabs are loaded;
		// the title tab's key is compared too, but loadBottomTabs ignores index 0.
		for (int i = 0; i < topTabBeanList.size(); i++) {
			CustomRecordTopBean topBean = topTabBeanList.get(i);
			if (groupCode.equals(topBean.getGroupCode())) {
				customRecordTopAdapter.setSelectedIndex(i);
				loadBottomTabs(i);
			}
		}
	}
}
