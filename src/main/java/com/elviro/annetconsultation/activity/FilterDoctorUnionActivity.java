/*
 * Lets the user drill down from province to city to district in two lists, built from a city.json
 * asset read as GB2312 text. setupAdapters reads and parses the file into two name-keyed maps,
 * province to cities and city to districts, then fills the province list and binds an empty second
 * list. Tapping a province fills the second list with its cities and marks that province selected.
 * Tapping an entry in the second list replaces it with that name's districts, or empties it when
 * none are known; both actions mutate the shared currentCities list in place.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.FilterCityAdapter;
import com.elviro.annetconsultation.adapter.FilterProvinceAdapter;
import com.elviro.annetconsultation.bean.ProvinceBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDoctorUnionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled in file order by parseCityJson, including provinces that have no city array.
	 */
	@SuppressWarnings("unused")
	private String[] provinceNames; // 省名

	/**
	 * Keyed by province name in file order; provinces without a city array are left out, so they
	 * never appear in the list.
	 */
	private LinkedHashMap<String, List<String>> provinceCities = new LinkedHashMap<String, List<String>>(); // 省市名列表集合
	/**
	 * Keyed by city name alone, so two cities with the same name share one entry and the later one
	 * overwrites the earlier.
	 */
	private LinkedHashMap<String, List<String>> cityDistricts = new LinkedHashMap<String, List<String>>(); // 县城名列表集合

	private ListView provinceListView, cityListView;
	private FilterCityAdapter cityAdapter;
	private FilterProvinceAdapter provinceAdapter;
	/**
	 * Built from the keys of provinceCities, so a row position in the province list is also an
	 * index here.
	 */
	private List<ProvinceBean> provinces = new ArrayList<ProvinceBean>();
	/**
	 * Backing list of cityAdapter; changed in place and followed by notifyDataSetChanged.
	 */
	private List<String> currentCities = new ArrayList<String>();
	private JSONObject cityJson;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_doctor_union);
		initView();
		setupAdapters();
	}

	/**
	 * 初始化标题栏和列表
	 */
	private void initView() {
		initViews();
		headBar.setBackgroundResource(R.color.common_base_head);
		backIcon.setImageResource(R.drawable.annet_nav_back_black);
		rightIcon.setVisibility(View.INVISIBLE);
		titleText.setText(CommonUtil.getStringRes(R.string.select_area));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backIcon.setOnClickListener(this);

		provinceListView = (ListView) findViewById(R.id.lv_filter_province);
		cityListView = (ListView) findViewById(R.id.lv_filter_city);

		provinceListView.setOnItemClickListener(this);
		cityListView.setOnItemClickListener(this);
	}

	/**
	 * 创建适配器
	 */
	private void setupAdapters() {

		// Reading must come first, since parseCityJson works on the cityJson field.
		readCityJsonFromAssets();
		parseCityJson();

		// With no parsed provinces no adapters are set and both lists stay empty.
		if (provinceCities != null && provinceCities.size() > 0) {
			for (Map.Entry<String, List<String>> entry : provinceCities.entrySet()) {
				ProvinceBean bean = new ProvinceBean();
				bean.setProvinceName(entry.getKey());
				provinces.add(bean);
			}

			if (provinceAdapter == null) {
				provinceAdapter = new FilterProvinceAdapter(this, provinces, R.layout.item_doctor_union_province);
			}
			if (cityAdapter == null) {
				cityAdapter = new FilterCityAdapter(this, currentCities, R.layout.item_doctor_union_city);
			}

			provinceListView.setAdapter(provinceAdapter);
			cityListView.setAdapter(cityAdapter);
		}
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
		if (R.id.lv_filter_province == parent.getId()) {
			currentCities.clear();
			// The tapped row's province name looks up its city list in provinceCities.
			currentCities.addAll(provinceCities.get(provinces.get(position).getProvinceName()));
			cityAdapter.notifyDataSetChanged();
			selectProvince(position);
		} else if (R.id.lv_filter_city == parent.getId()) {
			// The districts are looked up before clearing, because the tapped name is read from
			// currentCities itself.
			List<String> districts = cityDistricts.get(currentCities.get(position));
			currentCities.clear();
			if (districts != null && districts.size() > 0) {
				currentCities.addAll(districts);
			}
			cityAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择省份
	 * @param position
	 */
	private void selectProvince( int position ) {
		// Clears every earlier flag so only the tapped province stays selected.
		for (ProvinceBean bean : provinces) {
			if (bean.isSelect()) {
				bean.setSelect(false);
			}
		}
		provinces.get(position).setSelect(true);
		provinceAdapter.setItems(provinces);
	}

	@Override
	public void onClick( View v ) {
		switch (v.getId()) {
			case R.id.iv_basehead_back:
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * 解析城市JSON
	 */
	private void parseCityJson() {
		try {
			// Expected shape: "citylist" holds provinces with name "p" and cities "c"; each city
			// has name "n" and optional districts "a", each named by "s".
			JSONArray provinceNode = cityJson.getJSONArray("citylist");
			provinceNames = new String[provinceNode.length()];
			for (int i = 0; i < provinceNode.length(); i++) {
				JSONObject province = provinceNode.getJSONObject(i);
				String provinceName = province.getString("p");
				provinceNames[i] = provinceName;
				JSONArray cityNode;
				// A missing "c" array skips the province before it is put into provinceCities.
				try {
					cityNode = province.getJSONArray("c");
				} catch (Exception e) {
					continue; // 该省下无城市
				}
				List<String> cities = new ArrayList<String>();
				for (int j = 0; j < cityNode.length(); j++) {
					JSONObject city = cityNode.getJSONObject(j);
					String cityName = city.getString("n");
					cities.add(cityName);
					JSONArray districtNode;
					// A city without "a" stays in its province's list but gets no districts entry.
					try {
						districtNode = city.getJSONArray("a");
					} catch (Exception e) {
						continue; // 该市下无县城
					}
					List<String> districtNames = new ArrayList<String>();
					for (int k = 0; k < districtNode.length(); k++) {
						JSONObject district = districtNode.getJSONObject(k);
						String districtName = district.getString("s");
						districtNames.add(districtName);
					}
					cityDistricts.put(cityName, districtNames);
				}
				provinceCities.put(provinceName, cities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The parsed tree is released once the maps are filled.
		cityJson = null;
	}

	/**
	 * 从assets文件夹读取city.json
	 */
	private void readCityJsonFromAssets() {
		try {
			StringBuffer cityBuffer = new StringBuffer();
			InputStream is = getAssets().open("city.json");
			// The buffer is sized by available(), and each chunk read is decoded as GB2312 and
			// appended.
			byte[] bytes = new byte[is.available()];
			int len;
			while ((len = is.read(bytes)) != -1) {
				cityBuffer.append(new String(bytes, 0, len, "gb2312"));
			}
			is.close();
			cityJson = new JSONObject(cityBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
