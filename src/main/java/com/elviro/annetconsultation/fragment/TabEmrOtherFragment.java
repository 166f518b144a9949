/*
 * Shows a list of other EMR entries, where double-tapping a row switches its text size between 16
 * and 24. newInstance stores the entries under "data". onCreateView reads them, creates an
 * EmrOtherAdapter and registers itself as click listener only if at least one entry exists.
 * onItemClick keeps the pending-tap timestamps in two fields, updates the tapped bean and calls
 * notifyDataSetChanged. onResume places the hospital watermark over the list view created in
 * onCreateView.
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
import com.elviro.annetconsultation.adapter.EmrOtherAdapter;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;

/**
 * 其他
 */

public class TabEmrOtherFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataView;
    private List<EmrOtherBean> otherList;

    private EmrOtherAdapter otherAdapter;

    /**
     * Zero in both means no tap is pending; after a first tap only firstClickTime is set, until
     * the second tap clears both.
     */
    private long firstClickTime = 0;  // 第一次点击的时间
    private long secondClickTime = 0;  // 第二次点击的时间

    public static TabEmrOtherFragment newInstance(List<EmrOtherBean> otherList) {
        TabEmrOtherFragment f = new TabEmrOtherFragment();
        Bundle b = new Bundle();
        // When otherList is null the key is omitted, so getSerializable in onCreateView yields
        // null.
        if(otherList != null) {
            b.putSerializable("data", (Serializable) otherList);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onResume() {
        super.onResume();
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), listView, SessionCache.getSelectedHospitalDescription(), 1000,
                1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        otherList = (List<EmrOtherBean>) getArguments().getSerializable("data");
        // A null or empty list builds no adapter, so the list view keeps none and shows the empty
        // view.
        if(otherList!=null && otherList.size()>0) {
            otherAdapter = new EmrOtherAdapter(getActivity(), otherList, R.layout.item_emr_other);
        }

        View view = inflater.inflate(R.layout.tab_emr_other_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lv_emr_other_list);
        noDataView = (TextView) view.findViewById(R.id.tv_emr_other_no_data);

        // Picks the no-data wording for a video consultation or for normal viewing.
        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        listView.setEmptyView(noDataView);
        listView.setDividerHeight(0);

        if (otherAdapter != null) {
            listView.setAdapter(otherAdapter);
            // onItemClick can only fire once an adapter exists, which guarantees otherList holds
            // at least one entry.
            listView.setOnItemClickListener(this);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmrOtherBean otherBean = otherList.get(position);
        // Taps on a null bean or one whose font size is 0 do nothing, not even to the timestamps.
        if(otherBean!=null && otherBean.getFontSize() != 0) {
            int fontSize = otherList.get(position).getFontSize();
            // When both timestamps are 0, this tap opens a pair; the now-negative difference makes
            // the following tap take the else branch.
            if (secondClickTime - firstClickTime == 0 || (secondClickTime - firstClickTime) > 1000) {
                firstClickTime = System.currentTimeMillis();
                secondClickTime = 0;
            } else {
                secondClickTime = System.currentTimeMillis();
                // A partner tap under 1000 ms toggles the size: 10 becomes 24, and 30 becomes 16.
                // The change lands on the row at this tap's position.
                if (Long.valueOf(secondClickTime - firstClickTime) < 1000) {
                    if (fontSize <= 16) {
                        otherList.get(position).setFontSize(24);
                    } else {
                        otherList.get(position).setFontSize(16);
                    }
                    otherAdapter.notifyDataSetChanged();
                }
                // Clearing both timestamps after any partner tap means a late one is discarded
                // rather than counted as a new first tap.
                firstClickTime = 0;
                secondClickTime = 0;
            }
        }
    }
}
