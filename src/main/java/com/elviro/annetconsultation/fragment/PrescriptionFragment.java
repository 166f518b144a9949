/*
 * Shows the prescriptions from RecordLoader grouped by the day part of their operate date, in an
 * expandable list with every group open. Tapping a prescription opens its details. The view is
 * built once and reused, while the data is reloaded on each onStart. The data goes into two
 * collections shared with the adapter: the group keys, and a map from each key to that day's
 * prescriptions.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.activity.prescriptiondetails.PrescriptionDetailsActivity;
import com.elviro.annetconsultation.adapter.PrescriptionGroupAdapter;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.session.RecordLoader;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方Fragment
 */

public class PrescriptionFragment extends Fragment {
    private View rootView;
    private View contentView;
    private ExpandableListView expandableListView;
    private PrescriptionGroupAdapter groupAdapter;
    /**
     * Group keys in the order the adapter shows them; rebuilt from the map's key set on each load.
     */
    private List<String> groupDates = new ArrayList<String>();  //分组日期
    /**
     * Maps a day key to that day's prescriptions, in the order RecordLoader returned them.
     */
    private Map<String, List<Prescription>> groupedPrescriptions = new HashMap<>();
    private List<Prescription> prescriptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView stops the views and the adapter from being rebuilt when the fragment's
        // view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_prescription, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPrescriptions();
    }

    private void initViews(View view) {
        contentView = view.findViewById(R.id.root_view);

        EmrTextSizeHelper helper = new EmrTextSizeHelper();
        helper.applyWatermark(getContext(), contentView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);

        expandableListView = (ExpandableListView) view.findViewById(R.id.elv_prescription);
        expandableListView.setEmptyView(view.findViewById(R.id.tv_tip));
        expandableListView.setDivider(null);
        expandableListView.setGroupIndicator(null);
        groupAdapter = new PrescriptionGroupAdapter(getContext(), groupDates, groupedPrescriptions);
        expandableListView.setAdapter(groupAdapter);

        // Returning false leaves the click unconsumed after the details activity is started.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            String date = groupDates.get(groupPosition);
            if (date != null) {
                List<Prescription> tmpPrescriptions = groupedPrescriptions.get(date);
                if (tmpPrescriptions != null && tmpPrescriptions.get(childPosition) != null) {
                    Prescription prescription = tmpPrescriptions.get(childPosition);
                    Intent intent = new Intent(getContext(), PrescriptionDetailsActivity.class);
                    intent.putExtra("Prescription", prescription);
                    startActivity(intent);
                }
            }
            return false;
        });
    }

    /**
     * Clears and refills the adapter's own collections rather than replacing them, so the adapter
     * sees the new data after notify. Groups follow HashMap key order, not date order.
     */
    public void loadPrescriptions() {
        prescriptions = RecordLoader.getInstance().getPrescriptions(1);
        groupDates.clear();
        groupedPrescriptions.clear();
        for (Prescription prescription : prescriptions) {
            String date = extractDate(prescription.getOperate_date());
            if (groupedPrescriptions.containsKey(date)) {
                List<Prescription> list = groupedPrescriptions.get(date);
                list.add(prescription);
            } else {
                List<Prescription> list = new ArrayList<>();
                list.add(prescription);
                groupedPrescriptions.put(date, list);
            }
        }

        // Prescriptions with an empty operate date all fall into one group keyed by the empty
        // string.
        groupDates.addAll(groupedPrescriptions.keySet());
        groupAdapter.notifyDataSetChanged();

        //展开所有组
        for (int i = 0; i < groupDates.size(); i++) {
            // Runs after notify, so each index refers to a group the adapter already knows.
            expandableListView.expandGroup(i);
        }
    }

    /**
     * Returns the text before the first space, after trimming. Example: "X Y" gives "X", and a
     * value with no space is returned whole. Trimming first stops a leading space from producing
     * an empty key.
     */
    private String extractDate(String dateTime) {
        if (CommonUtil.isEmpty(dateTime)) {
            return "";
        }

        dateTime = dateTime.trim();
        String[] array = dateTime.split(" ");
        return array[0];
    }
}
