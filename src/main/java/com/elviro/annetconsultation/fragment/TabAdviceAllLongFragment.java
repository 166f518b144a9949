/*
 * Shows long-term orders as an expandable list with one group per map key. newInstance stores the
 * map of group name to orders in the arguments bundle. onCreateView reads the map back and
 * reorders its keys through CommonUtil.sortMapKeysDesc. It then builds the group-name list from
 * that result, hands both the map and the list to AdviceExpandableAdapter, and expands every
 * group. onResume draws a watermark with the selected hospital's description over the list view
 * that onCreateView created.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.AdviceExpandableAdapter;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 长期医嘱
 */

public class TabAdviceAllLongFragment extends BaseFragment {
    private ExpandableListView adviceListView;
    /**
     * Group name to that group's orders; onCreateView replaces the argument map with the result of
     * sortMapKeysDesc before anything else reads it.
     */
    private Map<String, List<AdviceAllBean>> adviceMap;
    /**
     * Keys of adviceMap in its iteration order; the expand loop in onCreateView opens one group
     * per entry.
     */
    private List<String> groupNames;
    private TextView noDataView;
    private AdviceExpandableAdapter adviceAdapter;

    public static TabAdviceAllLongFragment newInstance(Map<String,List<AdviceAllBean>> adviceList) {
        TabAdviceAllLongFragment f = new TabAdviceAllLongFragment();
        Bundle b = new Bundle();
        // The runtime map must implement Serializable, or this cast throws ClassCastException; a
        // null map is stored as null without a check.
        b.putSerializable("map", (Serializable) adviceList);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), adviceListView, SessionCache
                .getSelectedHospitalDescription(), 1000, 1000);
    }

    /**
     * A null or empty map leaves groupNames as an empty list, never null, so the adapter and the
     * expand loop always get a list.
     */
    private void initGroupNames() {
        groupNames = new ArrayList<>();
        if (adviceMap == null || adviceMap.size() == 0) {
            return;
        }
        Set<String> keys = adviceMap.keySet();
        for (String key : keys) {
            groupNames.add(key);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adviceMap = (Map<String, List<AdviceAllBean>>) getArguments().getSerializable("map");
        // The key order of the returned map decides group order, because initGroupNames walks its
        // keySet next; these two calls must stay in this order.
        adviceMap = CommonUtil.sortMapKeysDesc(adviceMap);
        initGroupNames();

        View view = inflater.inflate(R.layout.tab_advice_all_long_fragment, container, false);
        adviceListView = (ExpandableListView) view.findViewById(R.id.elv_advice_all_long);
        noDataView = (TextView) view.findViewById(R.id.tv_advice_all_long_no_data);

        // The no-data text differs between a video consultation and normal browsing.
        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        // The list view shows this text while the adapter has no groups.
        adviceListView.setEmptyView(noDataView);

        adviceAdapter = new AdviceExpandableAdapter(getActivity(), adviceMap, groupNames);
        adviceListView.setAdapter(adviceAdapter);
        //实现默认展开
        if (groupNames == null || groupNames.size() == 0) {
            return view;
        }
        // Expands every group by index so all orders are visible without tapping; with three keys,
        // groups 0, 1 and 2 open.
        for (int i = 0; i < groupNames.size(); i++) {
            adviceListView.expandGroup(i);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
