/*
 * Shows PACS summaries in a ListView, with a no-data text when the list is null or empty. The list
 * travels through the fragment's arguments Bundle, so it survives fragment recreation;
 * onCreateView reads it back and feeds it to a PacsSummaryAdapter.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PacsSummaryAdapter;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 影像结论：检查项目、部位、报告时间和结论
 */
public class TabImageConclusionFragment extends BaseFragment {

    /**
     * A null list leaves the "data" key out, while a non-null one must be a Serializable
     * implementation such as ArrayList, or the cast throws.
     */
    public static TabImageConclusionFragment newInstance(List<PacsSummaryBean> summaries) {
        TabImageConclusionFragment f = new TabImageConclusionFragment();
        Bundle b = new Bundle();
        if (summaries != null) {
            b.putSerializable("data", (Serializable) summaries);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unchecked cast that yields null when newInstance got a null list; the adapter line below
        // replaces that null with an empty list.
        List<PacsSummaryBean> summaries = (List<PacsSummaryBean>) getArguments().getSerializable("data");
        View view = inflater.inflate(R.layout.tab_image_conclusion_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_image_conclusion_list);
        TextView noDataView = (TextView) view.findViewById(R.id.tv_image_conclusion_no_data);
        UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        // ListView shows this view whenever the adapter has no rows, so null input and empty input
        // look the same.
        listView.setEmptyView(noDataView);
        listView.setAdapter(new PacsSummaryAdapter(getActivity(),
                summaries == null ? new ArrayList<>() : summaries, R.layout.item_pacs_summary));
        return view;
    }
}
