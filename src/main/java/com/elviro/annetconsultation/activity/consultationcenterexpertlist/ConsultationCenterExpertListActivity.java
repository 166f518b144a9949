/*
 * Lets the user pick experts of a consultation center, or the whole center, and returns that
 * choice to the calling screen. Intent extras supply the center, the selection mode and any
 * earlier picks. initData then asks the presenter to load experts, and onExpertsLoaded re-marks
 * earlier picks, has the presenter group them and binds them to an expandable list with a letter
 * index bar. selectMap holds expert entries keyed by user id and the center under
 * "isCenterSelect", and choosing one kind clears the other. initView must run before initData,
 * which uses its views.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.ConsultationCenterExpertAdapter;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.AssortView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ConsultationCenterExpertListActivity extends MVPBaseActivity<ConsultationCenterExpertContract.ExpertListView, ConsultationCenterExpertPresenter> implements View.OnClickListener, ExpandableListView.OnGroupClickListener, ConsultationCenterExpertContract.ExpertListView, ConsultationCenterExpertAdapter.ExpertSelectListener {

	private ConsultationCenterBean consultationCenter;
	private boolean isCenterSelected = false;
	/**
	 * Static, so the value is shared by every instance of this screen and is overwritten from the
	 * intent each time initData runs.
	 */
	private static boolean isSingleSelect = false;      //是否为单选模式
	private static boolean needSelect = false;          //是否需要选择

	private ExpandableListView expertList;
	private AssortView assortView;
	private LinearLayout orgSelectLayout;
	private ImageView selectIcon;
	private LinearLayout searchLayout;

	private List<ConsultationCenterExpertBean> experts = new ArrayList<>();
	private List<String> groupNames = new ArrayList<>();
	/**
	 * Maps each group key to its experts and is rebuilt by the presenter on each load; its keys
	 * run in the same order as groupNames.
	 */
	private HashMap<String, List<ConsultationCenterExpertBean>> groupedExperts = new LinkedHashMap<>();
	/**
	 * Keys are expert user ids, matched in onExpertsLoaded, plus "isCenterSelect" holding the
	 * center; this same map object is handed to the adapter.
	 */
	private LinkedHashMap<String, Object> selectMap = new LinkedHashMap<>();

	private ConsultationCenterExpertAdapter adapter;

	/**
	 * Used as the result code on both the back path and the confirm path; callers tell them apart
	 * by the "confirmSelectMember" extra.
	 */
	private final int resultCodeSelect = 1001;
	private final int resultCodeConfirm = 1002;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consultation_expert_list);
		initView();
		// initView must run first: initData uses orgSelectLayout and, through
		// refreshSelectedCount, rightText.
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		consultationCenter = (ConsultationCenterBean) intent.getSerializableExtra("consultationCenter");
		isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
		needSelect = intent.getBooleanExtra("needSelect", false);

		// Earlier picks are copied in before loading so onExpertsLoaded can mark them again; for
		// example, three entries make the head bar count show 3.
		HashMap selectMapTemp = (HashMap) intent.getSerializableExtra("selectMap");
		if (selectMapTemp != null && selectMapTemp.size() > 0) {
			//保留已选项
			selectMap.putAll(selectMapTemp);
			refreshSelectedCount();
		}

		// With no center or no expert label id nothing is loaded, the progress dialog is never
		// shown and the list stays empty.
		if (consultationCenter == null) {
			Logger.logInfo(ConsultationCenterExpertListActivity.class, "initData ---- consultationCenter == null");
			return;
		}

		String expertLabelId = consultationCenter.getExpertLabelId();
		if (CommonUtil.isEmpty(expertLabelId)) {
			Logger.logInfo(ConsultationCenterExpertListActivity.class, "initData ---- StringUtil.StringisEmpty(expertLabelId)");
			return;
		}

		orgSelectLayout.setVisibility("1".equals(consultationCenter.getPreControl()) ? View.VISIBLE : View.GONE);
		orgSelectLayout.setVisibility(needSelect? View.VISIBLE : View.GONE);

		// The presenter dismisses this dialog when a response arrives, and onExpertsLoaded or
		// onExpertsFailed dismisses it again.
		DialogUtil.showProgress(this);
		//加载数据
		presenter.loadExperts(expertLabelId);
	}

	/**
	 * init the view
	 */
	private void initView() {
		// Runs the base set-up first; headBar, backIcon, rightIcon, titleText and rightText used
		// in this class are inherited.
		super.initViews();

		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		UiHelper.setTextViewValue(titleText, CommonUtil.getStringRes(R.string.select_consultation_doctor));

		backIcon.setOnClickListener(this);

		searchLayout = (LinearLayout) findViewById(R.id.ll_expert_search);
		selectIcon = (ImageView) findViewById(R.id.iv_is_center_select);
		orgSelectLayout = (LinearLayout) findViewById(R.id.ll_org_center_select_item);
		expertList = (ExpandableListView) findViewById(R.id.elv_expert_list);
		assortView = (AssortView) findViewById(R.id.assort_expert_list);

		//设置点击分组后不收缩分组
		expertList.setOnGroupClickListener(this);
		//点击搜索
		searchLayout.setOnClickListener(this);
		orgSelectLayout.setOnClickListener(this);
	}

	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
		// Returning true consumes the click, so the list's default expand and collapse handling
		// never runs and groups stay as expandAllGroups left them.
		return true;
	}

	@Override
	public void onExpertsLoaded(List<ConsultationCenterExpertBean> experts) {
		// Copies into this screen's own list, so a null or empty result just clears it; picks are
		// matched by user id, so they survive a reload.
		this.experts.clear();
		if (experts != null && experts.size() > 0) {
			this.experts.addAll(experts);
		}
		//更新选项
		for (ConsultationCenterExpertBean expert : this.experts) {
			if (selectMap.containsKey(expert.getUserId())) {
				expert.setSelect(true);
			}
		}

		//归类
		groupedExperts = presenter.groupExperts(this.experts, groupNames);

		// groupExperts also fills groupNames with the group keys; the adapter is built only once,
		// but every load sets it on the list again and passes it the current mode flags.
		if (adapter == null) {
			adapter = new ConsultationCenterExpertAdapter(this, groupedExperts, groupNames, selectMap);
			adapter.setSelectListener(this);
		}
		adapter.setSelectMode(isSingleSelect);
		adapter.setCheckVisible(needSelect);
		expertList.setAdapter(adapter);

		expandAllGroups();
		DialogUtil.dismissProgress();
	}

	/**
	 * 展开所有分组并设置索引栏监听
	 */
	private void expandAllGroups() {
		if (groupNames != null && groupNames.size() != 0) {
			for (int i = 0; i < groupNames.size(); i++) {
				//展开分组
				expertList.expandGroup(i);
			}
		}

		assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {
			// The popup's view is inflated once for this listener and reused for every letter
			// shown.
			View canvas = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adress_book_atctivity_dialog_menu, null);
			TextView content = (TextView) canvas.findViewById(R.id.content);
			PopupWindow popupWindow;

			@Override
			public void onLetterTouched(String s) {
				// The touched letter is looked up in the adapter's group names; -1 means no group
				// has that letter, and the list does not move.
				int sc = adapter.getGroupNames().indexOf(s);

				if (!s.equals("\u2191")) {
					if (sc != -1) {
						expertList.setSelectedGroup(sc);
					}
				} else {
					int heartIndex = adapter.getGroupNames().indexOf("\u2665");
					if (heartIndex != -1) {
						expertList.setSelectedGroup(heartIndex);
					}
				}

				// The popup is created on the first touch at 150 by 150 pixels, centred over the
				// list, and after that only its text changes while the finger moves.
				if (popupWindow != null)
					content.setText(s);
				else {
					popupWindow = new PopupWindow(canvas, 150, 150, false);
					popupWindow.showAtLocation(expertList, Gravity.CENTER, 0, 0);
				}
				content.setText(s);
			}

			@Override
			public void onTouchReleased() {
				// Clearing the reference makes the next touch build and show a new popup.
				if (popupWindow != null)
					popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	@Override
	public void onExpertsFailed(String message) {
		// Only logs and hides the dialog, so whatever list was shown before stays on screen.
		Logger.logInfo(ConsultationCenterExpertListActivity.class, "getExpertsFail ---- message" + message);
		DialogUtil.dismissProgress();
	}

	@Override
	public void onSelectCountChanged(int selectedCount) {
		// Any change to expert picks drops the center pick, which keeps the two kinds apart; the
		// count comes from selectMap's size, not from selectedCount.
		isCenterSelected = false;
		selectMap.remove("isCenterSelect");
		selectIcon.setImageResource(R.drawable.annet_check_circle_grey);
		refreshSelectedCount();
	}

	/**
	 * 更新已选择的数目
	 */
	private void refreshSelectedCount() {
		// An empty map hides the count; otherwise, for example, 2 entries format select_member_num
		// with 2, and the text then acts as the confirm button.
		if (selectMap == null || selectMap.size() < 1) {
			rightText.setVisibility(View.GONE);
			return;
		}
		String countText = String.format(CommonUtil.getStringRes(R.string.select_member_num), selectMap.size());
		UiHelper.setTextViewValue(rightText, countText);
		UiHelper.setTextColorRes(rightText, R.color.common_font_black);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back icon returns the current picks, the count text confirms them, and the center
		// row toggles the center pick.
		switch (v.getId()) {
			case R.id.ll_org_center_select_item:
				toggleCenterSelect();
				break;
			case R.id.iv_basehead_back:
				returnSelection();
				break;

			case R.id.tv_basehead_right_text:
				confirmSelection();
				break;

			default:
				break;
		}
	}

	private void returnSelection() {
		Intent intent = new Intent();
		intent.putExtra("selectMap", selectMap);
		// The center flags are "1" strings turned into booleans; the null checks let this run even
		// when no center was passed.
		intent.putExtra("isAfterControl", consultationCenter != null && "1".equals(consultationCenter.getAfterControl()));
		intent.putExtra("isPreControl", consultationCenter != null && "1".equals(consultationCenter.getPreControl()));
		intent.putExtra("referralPreControl", consultationCenter != null && "1".equals(consultationCenter.getReferralPreControl()));
		setResult(resultCodeSelect, intent);
		finish();
	}

	private void confirmSelection() {
		Intent intent = new Intent();
		intent.putExtra("selectMap", selectMap);
		intent.putExtra("isAfterControl", "1".equals(consultationCenter.getAfterControl()));
		intent.putExtra("isPreControl", "1".equals(consultationCenter.getPreControl()));
		intent.putExtra("referralPreControl", "1".equals(consultationCenter.getReferralPreControl()));
		// Same result as returnSelection plus this flag, which is what marks an explicit confirm.
		intent.putExtra("confirmSelectMember", true);
		setResult(resultCodeSelect, intent);
		finish();
	}

	/**
	 * 选择中心
	 */
	private void toggleCenterSelect() {
		// Turning the center on first clears every expert pick from the beans and the map, so the
		// map holds only the center and the count shows 1; turning it off only removes that entry.
		isCenterSelected = !isCenterSelected;
		selectIcon.setImageResource(isCenterSelected ? R.drawable.annet_general_check_blue : R.drawable.annet_check_circle_grey);

		if (isCenterSelected) {
			presenter.clearSelection(groupedExperts, selectMap);
			selectMap.put("isCenterSelect", consultationCenter);
			if (adapter != null) {
				// Redraws the list so the cleared checkmarks show.
				adapter.notifyDataSetChanged();
			}
		} else {
			selectMap.remove("isCenterSelect");
		}
		refreshSelectedCount();
	}

	/**
	 * 点击物理键时候返回选择结果
	 */
	@Override
	public void onBackPressed() {
		// Sets the result and finishes before the default back handling runs, so the caller still
		// gets the picks.
		returnSelection();
		super.onBackPressed();
	}

}
