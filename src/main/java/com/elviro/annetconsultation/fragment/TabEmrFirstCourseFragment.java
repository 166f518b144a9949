/*
 * Shows the first course-of-disease record as a flat list, where a double tap on a row flips that
 * row's text size between 16 and 24. The list arrives through the arguments bundle from
 * newInstance. onCreateView builds an EmrFirstCourseAdapter and attaches the click listener only
 * when the list has at least one entry. onItemClick changes the font size on beans in courseList
 * and calls notifyDataSetChanged, with two timestamps holding the tap state between calls.
 * onResume overlays the hospital watermark once the list view exists.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrFirstCourseAdapter;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.List;

/**
 * 首次病程
 */

public class TabEmrFirstCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataView;
    private List<EmrFirstCourseBean> courseList;

    private EmrFirstCourseAdapter courseAdapter;

    /**
     * firstClickTime holds the time of a pending first tap and secondClickTime stays 0 until the
     * second tap; both go back to 0 after each pair.
     */
    private long firstClickTime = 0;  // 第一次点击的时间
    private long secondClickTime = 0;  // 第二次点击的时间

    public static TabEmrFirstCourseFragment newInstance(List<EmrFirstCourseBean> conList) {
        TabEmrFirstCourseFragment f = new TabEmrFirstCourseFragment();
        Bundle b = new Bundle();
        // With a null list no "data" entry exists, and onCreateView reads null.
        if (conList != null) {
            b.putSerializable("data", (Serializable) conList);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), listView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        courseList = (List<EmrFirstCourseBean>) getArguments().getSerializable("data");
        // Unlike the daily-visit tab, an empty list gets no adapter; the list view then stays
        // without one, and the empty view shows the no-data text.
        if (null != courseList && courseList.size() > 0){
            courseAdapter = new EmrFirstCourseAdapter(getActivity(), courseList, R.layout.item_emr_first_course);
        }

        View view = inflater.inflate(R.layout.tab_emr_first_course_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lv_emr_first_course_list);
        noDataView = (TextView) view.findViewById(R.id.tv_emr_first_course_no_data);

        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        // The empty view is registered before any adapter, so it covers both the null and the
        // empty case.
        listView.setEmptyView(noDataView);
        listView.setDividerHeight(0);

        if (courseAdapter != null) {
            listView.setAdapter(courseAdapter);
            // Because the listener comes only with the adapter, courseList is non-null and
            // non-empty whenever onItemClick runs.
            listView.setOnItemClickListener(this);
        }

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmrFirstCourseBean firstCourseBean = courseList.get(position);
        // Null beans and beans with font size 0 are skipped without touching the timestamps.
        if(firstCourseBean!=null && firstCourseBean.getFontSize() != 0) {
            int fontSize = courseList.get(position).getFontSize();
            // With no tap pending (both 0), this tap starts a pair by storing its time; the
            // difference then turns negative, which routes the next tap to the else branch.
            if (secondClickTime - firstClickTime == 0 || (secondClickTime - firstClickTime) > 1000) {
                firstClickTime = System.currentTimeMillis();
                secondClickTime = 0;
            } else {
                secondClickTime = System.currentTimeMillis();
                // A partner tap under 1000 ms later flips the size: 16 becomes 24, and 24 becomes
                // 16. The row changed is the one at this tap's position, whichever row got the
                // first tap.
                if (Long.valueOf(secondClickTime - firstClickTime) < 1000) {
                    if (fontSize <= 16) {
                        courseList.get(position).setFontSize(24);
                    } else {
                        courseList.get(position).setFontSize(16);
                    }
                    courseAdapter.notifyDataSetChanged();
                }
                // The reset runs after any second tap, so a partner tap that came too late only
                // clears the state.
                firstClickTime = 0;
                secondClickTime = 0;
            }
        }
    }
}
