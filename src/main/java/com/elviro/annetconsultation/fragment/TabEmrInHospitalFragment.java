/*
 * Shows the admission record as a list whose data source depends on a CDS version, read from
 * ConsultationCache during a video call and from SessionCache otherwise. With a value of 2 or
 * more, it fetches the record in the background through CdsRequester and shows the returned text
 * as a single row. With exactly 1, it shows the list passed to newInstance, and any other value
 * leaves the list with no adapter and no empty view. A double tap on a row switches its text size
 * between 16 and 24 through onItemClick, which reads whichever list inHospitalList holds at that
 * moment. onDestroy cancels a load that is still running.
 */
package com.elviro.annetconsultation.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrInHospitalAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.session.CdsRequester;
import com.elviro.annetconsultation.session.ConsultationCache;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.EmrTextSizeHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 入院记录
 */

public class TabEmrInHospitalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TextView noDataView;

    /**
     * Starts empty, but onCreateView overwrites it with the argument list, which may be null, and
     * a successful load replaces it again with a one-row list.
     */
    private List<EmrInHospitalBean> inHospitalList = new ArrayList<>();

    /**
     * Holds the value returned by getCdsVersion; onCreateView compares it with 2 and 1 to pick the
     * data source.
     */
    private double fontScale = 1.0d;

    private EmrInHospitalAdapter inHospitalAdapter;

    private long firstClickTime = 0;  // 第一次点击的时间
    private long secondClickTime = 0;  // 第二次点击的时间

    /**
     * Kept in a field so onDestroy can cancel a request still in flight.
     */
    private AsyncTask<Void, Void, CDSRequestResult> loadTask;

    public static TabEmrInHospitalFragment newInstance(List<EmrInHospitalBean> conList) {
        TabEmrInHospitalFragment f = new TabEmrInHospitalFragment();
        Bundle b = new Bundle();
        if (conList != null) {
            b.putSerializable("data", (Serializable) conList);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inHospitalList = (List<EmrInHospitalBean>) getArguments().getSerializable("data");

        View view = inflater.inflate(R.layout.tab_emr_in_hospital_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lv_emr_in_hospital_list);
        noDataView = (TextView) view.findViewById(R.id.tv_emr_in_hospital_no_data);
        listView.setDividerHeight(0);

        if (CCPApplication.getInstance().isInVideoCall()) {
            fontScale = ConsultationCache.getCdsVersion();
        } else {
            fontScale = SessionCache.getCdsVersion();
        }

        // For example, 3 goes to the remote load and 1 to the local list, while 0 or 1.5 matches
        // neither branch, leaving no adapter, no empty view and no no-data text.
        if (fontScale >= 2) {
            loadData();
        } else if (fontScale == 1) {
            // The empty view is set before any adapter, so an absent or empty argument list shows
            // the no-data text.
            showNoData();
            if (inHospitalList != null && inHospitalList.size() > 0) {
                inHospitalAdapter = new EmrInHospitalAdapter(getActivity(), inHospitalList, R.layout.item_emr_in_hospital);
                listView.setAdapter(inHospitalAdapter);
                listView.setOnItemClickListener(this);
            }
        }

        return view;
    }

    /**
     * Runs the request on AsyncTask's background thread and applies the result on the main thread
     * in onPostExecute; each call starts a new task and replaces loadTask.
     */
    private void loadData(){
        loadTask = new AsyncTask<Void, Void, CDSRequestResult>() {
            @Override
            protected CDSRequestResult doInBackground(Void... params) {
                return loadCdsResult(params);
            }

            @Override
            protected void onPostExecute(CDSRequestResult cdsRequestResult) {
                handleResult(cdsRequestResult);
            }

            protected CDSRequestResult loadCdsResult(Void... params) {
                // Runs off the main thread, so this request can block without freezing the UI.
                return CdsRequester.getInstance().getSpecifyMedicalRecord("1");
            }

            // On success code 0, the returned text becomes a single row, shown through a new
            // adapter on the current list view.
            protected void handleResult(CDSRequestResult result) {
                // A cancelled task or any non-zero code goes to showNoData. On success, the field
                // inHospitalList itself is replaced, so later onItemClick positions index the
                // one-row list.
                if (!isCancelled() && result.getCode()==0) {
                    inHospitalList = new ArrayList<>();
                    EmrInHospitalBean inHospitalBean = new EmrInHospitalBean();
                    inHospitalBean.setContent(result.getData());
                    inHospitalList.add(inHospitalBean);
                    inHospitalAdapter = new EmrInHospitalAdapter(getActivity(), inHospitalList, R.layout.item_emr_in_hospital);
                    listView.setAdapter(inHospitalAdapter);
                    listView.setOnItemClickListener(TabEmrInHospitalFragment.this);
                } else {
                    //显示没有数据
                    showNoData();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Only sets the text and registers the empty view; the list view shows it while it has no
     * adapter or an empty one.
     */
    private void showNoData(){
        if (CCPApplication.getInstance().isInVideoCall()) {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiHelper.setTextViewValue(noDataView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        listView.setEmptyView(noDataView);
    }

    @Override
    public void onResume() {
        super.onResume();
        new EmrTextSizeHelper().applyWatermark(getAttachedActivity(), listView, SessionCache.getSelectedHospitalDescription(), 1000, 1000);

    }

    @Override
    public void onDestroy() {
        // Only an unfinished task is cancelled; cancel(true) may interrupt the background thread,
        // and the isCancelled check in handleResult keeps a cancelled task out of the success
        // branch.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmrInHospitalBean inHospitalBean = inHospitalList.get(position);
        // Null beans and font size 0 leave the row and the tap state unchanged.
        if(inHospitalBean!=null && inHospitalBean.getFontSize() != 0) {
            int fontSize = inHospitalList.get(position).getFontSize();
            // No pending tap (both 0) means this tap becomes the first; the negative difference
            // that follows sends the next tap to the else branch.
            if (secondClickTime - firstClickTime == 0 || (secondClickTime - firstClickTime) > 1000) {
                firstClickTime = System.currentTimeMillis();
                secondClickTime = 0;
            } else {
                secondClickTime = System.currentTimeMillis();
                // A partner tap within 1000 ms flips the size: 12 becomes 24, and 24 becomes 16;
                // only the row at this position changes.
                if (Long.valueOf(secondClickTime - firstClickTime) < 1000) {
                    if (fontSize <= 16) {
                        inHospitalList.get(position).setFontSize(24);
                    } else {
                        inHospitalList.get(position).setFontSize(16);
                    }
                    inHospitalAdapter.notifyDataSetChanged();
                }
                // The pair always ends here, so a slow partner tap just clears the state for the
                // next attempt.
                firstClickTime = 0;
                secondClickTime = 0;
            }
        }
    }
}
