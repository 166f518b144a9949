/*
 * Loads a center's experts from the server and turns them into the index groups that the list
 * screen shows. loadExperts posts the label id and accepts a response only when its code is "OK"
 * and its message is "success". It then drops the logged-in user and passes the rest on, checking
 * first that a view is attached. groupExperts runs a fixed sequence of steps: sort by pinyin name,
 * give experts with no department the heart name, bucket them by trimmed department, order the
 * departments and tag first and last rows, then merge departments whose first character's pinyin
 * has the same initial. clearSelection resets every pick when the whole center is chosen.
 */
package com.elviro.annetconsultation.activity.consultationcenterexpertlist;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elviro.annetconsultation.bean.ConsultationCenterExpertBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.http.VolleyClient;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.JsonBeanParser;
import com.elviro.annetconsultation.util.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ConsultationCenterExpertPresenter extends BasePresenter<ConsultationCenterExpertContract.ExpertListView> {

	public void loadExperts(String expertLabelId) {
		if (CommonUtil.isEmpty(expertLabelId)) {
			Logger.logInfo(ConsultationCenterExpertPresenter.class, "getExperts ---- StringUtil.StringisEmpty(expertLabelId)");
			return;
		}

		// The label id is appended as the last path segment.
		String url = "http://203.0.113.10:9876/v1/org/getExpert/" + expertLabelId;

		VolleyClient.getInstance().post(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// Any response hides the dialog before parsing; on the error path the view's
				// failure callback does this instead.
				DialogUtil.dismissProgress();

				//解析返回数据
				Type type = new TypeToken<ResponseMessage<List<ConsultationCenterExpertBean>>>() {
				}.getType();

				ResponseMessage<List<ConsultationCenterExpertBean>> result = JsonBeanParser.parseResponseMessage(response, type);

				// Both the code and the message must match; any other response is reported as a
				// failure with the server's message.
				if (result.getCode().equals("OK") && "success".equals(result.getMessage())) {
					List<ConsultationCenterExpertBean> experts = result.getData();
					// Removes the logged-in user so they cannot pick themselves; the list is
					// changed in place.
					excludeCurrentUser(experts);

					if(view != null){
						view.onExpertsLoaded(experts);
					}

				} else {
					if(view != null){
						view.onExpertsFailed(result.getMessage());
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.handleVolleyError(ConsultationCenterExpertPresenter.class, error);
				if(view != null){
					view.onExpertsFailed(error.getMessage());
				}
			}
		});
	}

	private void excludeCurrentUser(List<ConsultationCenterExpertBean> experts) {
		// Removing through the iterator lets entries be dropped while walking the list without a
		// ConcurrentModificationException.
		Iterator<ConsultationCenterExpertBean> iterator = experts.iterator();
		while (iterator.hasNext()){
			ConsultationCenterExpertBean next = iterator.next();
			if(SessionCache.getUserId().equals(next.getUserId())){
				iterator.remove();
			}
		}
	}

	/**
	 * 归类专家,分组并排序
	 *
	 * @param experts    未归类的专家
	 * @param groupNames 科室名称
	 * @return 归类后的专家
	 */
	public HashMap<String, List<ConsultationCenterExpertBean>> groupExperts(List<ConsultationCenterExpertBean> experts, List<String> groupNames) {

		// Order matters: names are sorted first so that each department bucket keeps that order,
		// and empty departments are filled in before names are collected so those experts also get
		// a group. An empty input becomes null at groupByDepartment, every later step passes that
		// null along, and groupNames is left as it was.
		List<ConsultationCenterExpertBean> list = sortByName(experts);
		list = fillMissingDepartment(list);

		List<String> departmentNames = collectDepartments(list);
		HashMap<String, List<ConsultationCenterExpertBean>> departmentExpertsMap = groupByDepartment(departmentNames, list);

		// order the departments （排序）
		HashMap<String, List<ConsultationCenterExpertBean>> groupedExperts = orderGroups(departmentExpertsMap, departmentNames);

		// merge department whose initial is identical
		groupedExperts = groupByInitial(groupedExperts);

		//update the groupNames
		collectGroupKeys(groupedExperts, groupNames);

		return groupedExperts;
	}

	/**
	 * 更新分组
	 *
	 * @param groupedData 已分组的数据
	 * @param groupNames  分组数据
	 */
	private void collectGroupKeys(HashMap<String, List<ConsultationCenterExpertBean>> groupedData, List<String> groupNames) {
		if (groupedData == null || groupedData.size() < 1) {
			Logger.logInfo(ConsultationCenterExpertPresenter.class, "updateKey ---- map == null || map.size() < 1");
			return;
		}
		if (groupNames == null) {
			Logger.logInfo(ConsultationCenterExpertPresenter.class, "updateKey ---- key == null");
			groupNames = new ArrayList<>();
		}
		// Appends the keys in the map's iteration order, which for the LinkedHashMap from
		// groupByInitial is the merged, sorted order.
		for (Map.Entry<String, List<ConsultationCenterExpertBean>> temp : groupedData.entrySet()) {
			groupNames.add(temp.getKey());
		}
	}


	/**
	 * 根据医生姓名排序
	 *
	 * @param list 未排序的医生按名字的拼音
	 * @return 按名字排序后的医生
	 */
	private List<ConsultationCenterExpertBean> sortByName(List<ConsultationCenterExpertBean> list) {

		//按名字的拼音排列
		List<String> names = new ArrayList<>();
		// Each name is collected once and sorted by CommonUtil.sortByPinyin, then every expert
		// with that name is gathered, so namesakes stay together in input order; for example,
		// input [B1, A, B2] gives names [B, A], and if the sort returns [A, B] the result is [A,
		// B1, B2].
		for (ConsultationCenterExpertBean consultationCenterExpertBean : list) {
			//只对名字进行排序
			String name = consultationCenterExpertBean.getName();
			if (names.contains(name)) {
				continue;
			}
			names.add(name);
		}
		List<String> sortedNames = CommonUtil.sortByPinyin(names);

		List<ConsultationCenterExpertBean> result = new ArrayList<>();
		//根据排序好的名字将专家归类
		for (String sortedName : sortedNames) {
			for (ConsultationCenterExpertBean expertBean : list) {
				if (sortedName.equals(expertBean.getName())) {
					result.add(expertBean);
				}
			}
		}
		return result;
	}

	/**
	 * 对未设置科室名称的医生设置"♥"符号名称
	 *
	 * @param list 未设置科室名称的医生
	 * @return 设置科室名称后的医生
	 */
	private List<ConsultationCenterExpertBean> fillMissingDepartment(List<ConsultationCenterExpertBean> list) {
		for (ConsultationCenterExpertBean temp : list) {
			// Changes the beans themselves, so the heart name stays on them after grouping.
			if (CommonUtil.isEmpty(temp.getDepartmentName())) {
				temp.setDepartmentName("\u2665");
			}
		}
		return list;
	}

	/**
	 * 合并科部拼音首字相同的分组
	 *
	 * @param groupData 未合并的分组
	 * @return 合并后的分组
	 */
	private HashMap<String, List<ConsultationCenterExpertBean>> groupByInitial(HashMap<String, List<ConsultationCenterExpertBean>> groupData) {
		//重新归组
		if (groupData != null && groupData.size() >= 1) {
			//创建新归组数据
			LinkedHashMap<String, List<ConsultationCenterExpertBean>> newGroupData = new LinkedHashMap<>();
			//区分组Key
			Iterator<Map.Entry<String, List<ConsultationCenterExpertBean>>> iterator = groupData.entrySet().iterator();
			// The keys are read in the ordered map's sequence, so the list of initials, and the
			// merged groups built from it, follow the sorted department order.
			List<String> groupKeys = new ArrayList<>();
			while (iterator.hasNext()) {
				groupKeys.add(iterator.next().getKey().toString());
			}

			//取出组首字母转拼音
			List<String> itemInitialLetters = new ArrayList<>();
			for (String key : groupKeys) {
				Character oldC = key.charAt(0);
				// Only the first character of a department name goes through the pinyin library,
				// and only the first character of that result is kept as the group key.
				String initialLetter = "" + com.github.promeg.pinyinhelper.Pinyin.toPinyin(oldC);
				String itemInitialLetter = initialLetter.charAt(0) + "";
				if (!itemInitialLetters.contains(itemInitialLetter)) {
					itemInitialLetters.add(itemInitialLetter);
				}
			}

			//根据组首字母合并
			for (String itemInitialLetter : itemInitialLetters) {
				// For each initial, every department with that initial is appended in turn; if two
				// departments both reduce to 'X', their lists join under 'X' in sorted order, and
				// the position tags from orderGroups are not recomputed.
				List<ConsultationCenterExpertBean> temp = new ArrayList<>();
				for (Map.Entry<String, List<ConsultationCenterExpertBean>> entry : groupData.entrySet()) {
					Character oldChar = entry.getKey().toString().charAt(0);
					String initialLetter = "" + com.github.promeg.pinyinhelper.Pinyin.toPinyin(oldChar);
					String itemInitialLet = initialLetter.charAt(0) + "";
					if (itemInitialLetter.equals(itemInitialLet)) {
						temp.addAll(entry.getValue());
					}
				}
				newGroupData.put(itemInitialLetter, temp);
			}
			return newGroupData;
		}
		// A null or empty input gives null, not an empty map.
		return null;
	}

	/**
	 * 对分组进行排序
	 *
	 * @param departmentExpertsMap 未经过分组排序的分组数据
	 * @param departmentNames      未经过分组排序的分组名称
	 * @return 排序后的分组
	 */
	private LinkedHashMap<String, List<ConsultationCenterExpertBean>> orderGroups(HashMap<String, List<ConsultationCenterExpertBean>> departmentExpertsMap, List<String> departmentNames){

		if(departmentNames == null || departmentNames.size() < 1 || departmentExpertsMap == null || departmentExpertsMap.size() < 1){
			return null;
		}

		LinkedHashMap<String, List<ConsultationCenterExpertBean>> groupedExperts = new LinkedHashMap<>();
		// keyMap maps a sort key to each department name; its keys are sorted with an English
		// Collator.
		LinkedHashMap<String, String> keyMap = CommonUtil.toUniqueKeyMap(departmentNames);

		List<String> keys = new ArrayList<>();
		for (Map.Entry<String,String> temp : keyMap.entrySet()){
			keys.add(temp.getKey().toString());
		}
		Collections.sort(keys, Collator.getInstance(Locale.ENGLISH));

		LinkedHashMap<String, String> sortedNameMap = new LinkedHashMap<>();
		for (int i = 0;i<keys.size(); i++) {
			// Inverting to name-to-key while walking the sorted keys makes sortedNameMap's
			// insertion order the sorted department order.
			sortedNameMap.put(keyMap.get(keys.get(i)), keys.get(i));
		}

		List<String> sortedNames = new ArrayList<>();
		for (Map.Entry<String, String> entry: sortedNameMap.entrySet()){
			sortedNames.add(entry.getKey().toString());
		}
		for(int i = 0; i< sortedNames.size(); i++){
			List<ConsultationCenterExpertBean> item = departmentExpertsMap.get(sortedNames.get(i));
			// Tags rows for the adapter: the first row gets "first", the last gets "last", and a
			// group of one gets "onlyFirst", which overwrites "first"; sizes 1, 2 and 3 give
			// [onlyFirst], [first, last] and [first, untagged, last].
			for(int k = 0; k<item.size(); k++){
				if(k == 0){
					item.get(k).setPosition("first");
				}
				else if(item.size() == k+1){
					item.get(k).setPosition("last");
				}
				if(1 == item.size()){
					item.get(k).setPosition("onlyFirst");
				}
			}
			groupedExperts.put(sortedNames.get(i), item);
		}

		return groupedExperts;
	}

	/**
	 * 获得所有科部名称
	 *
	 * @param list 有归属科部的所有医生的信息
	 * @return 专家所属的各个科部
	 */
	private List<String> collectDepartments(List<ConsultationCenterExpertBean> list) {
		List<String> departmentNames = new ArrayList<>();
		for (ConsultationCenterExpertBean consultationCenterExpertBean : list) {
			String departmentName = consultationCenterExpertBean.getDepartmentName();
			if (CommonUtil.isEmpty(departmentName)) {
				continue;
			}
			// Names are trimmed before duplicates are checked, so "X" and "X " count as one
			// department; groupByDepartment trims the same way when matching.
			departmentName = departmentName.trim();
			if (departmentNames.contains(departmentName)) {
				continue;
			}
			departmentNames.add(departmentName);
		}
		return departmentNames;
	}

	/**
	 * 将医生归类到科部下
	 *
	 * @param departmentNames  无重复的科部名称
	 * @param sortedExperts 排序后的医生信息
	 * @return 按科部归类的数据
	 */
	private HashMap<String, List<ConsultationCenterExpertBean>> groupByDepartment(List<String> departmentNames, List<ConsultationCenterExpertBean> sortedExperts) {

		// An empty input returns null, and callers pass that null along rather than an empty map.
		if(departmentNames == null || departmentNames.size() < 1 || sortedExperts == null || sortedExperts.size() < 1){
			return null;
		}

		LinkedHashMap<String, List<ConsultationCenterExpertBean>> departmentExpertsMap = new LinkedHashMap<>();
		// Each department scans the whole sorted list, so each bucket keeps the pinyin name order.
		for (String departmentName : departmentNames) {
			List<ConsultationCenterExpertBean> bucket = new ArrayList<>();
			for (ConsultationCenterExpertBean excpert : sortedExperts) {
				if (departmentName.equals(excpert.getDepartmentName().trim())) {
					bucket.add(excpert);
				}
			}
			departmentExpertsMap.put(departmentName, bucket);
		}
		return departmentExpertsMap;
	}

	/**
	 * 清除已有的选择
	 *
	 * @param experts    所有的专家
	 * @param selectMap  已选择的项
	 */
	public void clearSelection(HashMap<String, List<ConsultationCenterExpertBean>> experts, LinkedHashMap<String, Object> selectMap) {
		if (experts == null || selectMap == null) {
			return;
		}

		// Unticks every bean in every group, then empties the whole map, including any center
		// entry.
		Iterator<Map.Entry<String, List<ConsultationCenterExpertBean>>> iterator = experts.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<ConsultationCenterExpertBean>> next = iterator.next();
			List<ConsultationCenterExpertBean> expertBeens = next.getValue();
			for (ConsultationCenterExpertBean expert : expertBeens) {
				expert.setSelect(false);
			}
		}
		selectMap.clear();
	}
}
