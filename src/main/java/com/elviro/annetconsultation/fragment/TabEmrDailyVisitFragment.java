/*
 * Shows daily course-of-disease entries in a flat list, where a double tap on a row switches that
 * row's text size between 16 and 24. newInstance puts the list in the arguments bundle.
 * onCreateView reads it, builds an EmrDailyVisitAdapter from it and attaches the click listener
 * only when the list is not null. onItemClick changes the font size on beans in visitList and
 * calls notifyDataSetChanged so the rows redraw, while two timestamps carry the tap state between
 * calls. onResume adds the hospital watermark over the list.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrDailyVisitAdapter;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;

/**
 * 每日病程
 */

public class TabEmrDailyVisitFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataView;
    /**
     * Null when newInstance received null, because the "data" key is then absent from the bundle.
     */
    private List<EmrDailyVisitBean> visitList;

    private EmrDailyVisitAdapter visitAdapter;

    /**
     * Double-tap state: both 0 means no tap is pending; firstClickTime set while secondClickTime
     * is 0 means one tap is waiting for its partner.
     */
    private long firstClickTime = 0;  // 第一次点击的时间
    private long secondClickTime = 0;  // 第二次点击的时间

    public static TabEmrDailyVisitFragment newInstance(List<EmrDailyVisitBean> conList) {
        TabEmrDailyVisitFragment f = new TabEmrDailyVisitFragment();
        Bundle b = new Bundle();
        // A null list leaves the key out, so onCreateView reads null and builds no adapter.
        if (conList != null) {
            b.putSerializable("data", (Serializable) conList);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), listView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        visitList = (List<EmrDailyVisitBean>) getArguments().getSerializable("data");
        if (visitList != null) {
            // An empty but non-null list still gets an adapter, and the empty view then shows the
            // no-data text.
            visitAdapter = new EmrDailyVisitAdapter(getActivity(), visitList, R.layout.item_emr_daily_visit);
        }

        View view = inflater.inflate(R.layout.tab_emr_daily_visit_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lv_emr_daily_visit_list);
        noDataView = (TextView) view.findViewById(R.id.tv_emr_daily_visit_no_data);

        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        listView.setEmptyView(noDataView);
        listView.setDividerHeight(0);

        if (visitAdapter != null) {
            listView.setAdapter(visitAdapter);
            // The listener is attached only together with the adapter, so onItemClick never runs
            // while visitList is null.
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmrDailyVisitBean dailyVisitBean = visitList.get(position);
        // Rows with a null bean or a font size of 0 are ignored and leave the tap state untouched.
        if(dailyVisitBean!=null && dailyVisitBean.getFontSize() != 0) {
            int fontSize = visitList.get(position).getFontSize();
            // With both timestamps at 0, this tap is recorded as the first one; afterwards
            // secondClickTime - firstClickTime is negative, so the next tap takes the else branch.
            if (secondClickTime - firstClickTime == 0 || (secondClickTime - firstClickTime) > 1000) {
                firstClickTime = System.currentTimeMillis();
                secondClickTime = 0;
            } else {
                secondClickTime = System.currentTimeMillis();
                // A second tap within 1000 ms toggles the size: 16 or less becomes 24, anything
                // larger becomes 16, so 14 gives 24 and 20 gives 16. The pending first tap is not
                // tied to a row; only the row at this position changes.
                if (Long.valueOf(secondClickTime - firstClickTime) < 1000) {
                    if (fontSize <= 16) {
                        visitList.get(position).setFontSize(24);
                    } else {
                        visitList.get(position).setFontSize(16);
                    }
                    visitAdapter.notifyDataSetChanged();
                }
                // Both timestamps are reset after every second tap, fast or slow, so a slow second
                // tap is dropped and the next tap starts a new pair.
                firstClickTime = 0;
                secondClickTime = 0;
            }
        }
    }
}
