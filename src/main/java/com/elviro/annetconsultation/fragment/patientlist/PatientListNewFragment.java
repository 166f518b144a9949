/*
 * Shows patients in a RecyclerView that switches between a one-column list and a three-column card
 * grid, with pull-to-refresh and an empty-state layout. The fragment loads nothing itself. The
 * host supplies rows through setPatients, reacts to pulls via setRefreshListener and to card taps
 * via setItemClickListener, and ends the spinner with stopRefreshing. The adapter shares the
 * patients list, so each change to it is followed by a notify call. Follow or unfollow results
 * from ConcernHandler are copied back onto the matching row.
 */
package com.elviro.annetconsultation.fragment.patientlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.adapter.OnItemActionListener;
import com.elviro.annetconsultation.adapter.PatientListAdapter;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.ConcernHandler;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 列表界面的Fragment
 */
public class PatientListNewFragment extends Fragment implements PatientListContract.PatientListView {
    protected Context context;
    private RecycleEmptyView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private View rootView;
    private List<PatientBean> patients = new ArrayList<>();
    private PatientListAdapter adapter;
    private OnItemActionListener itemClickListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private PatientListPresenter presenter;
    private LinearLayout emptyLayout;
    public static PatientListNewFragment newInstance(){
        return new PatientListNewFragment();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views and the presenter are built only on the first call; later calls return the cached
        // root.
        if(rootView == null){
            rootView= inflater.inflate(R.layout.fragment_patient_list_new, container, false);
            initViews(rootView);
            presenter= new PatientListPresenter();
            presenter.attachView(this);
        }
        return rootView;
    }


    private SwipeRefreshLayout refreshLayout;
    private void initViews(View view) {
        emptyLayout= view.findViewById(R.id.ll_no_context);
        recyclerView =  view.findViewById(R.id.recycler_view);
        refreshLayout= view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        // The pull is forwarded at pull time, so the host may call setRefreshListener before or
        // after the views exist; with no listener the spinner just keeps running.
        refreshLayout.setOnRefreshListener(() -> {
            if(refreshListener!=null){
                refreshListener.onRefresh();
            }
        });
        recyclerView.setEmptyView(emptyLayout);
        // This linear manager is created eagerly, so setListMode reuses it instead of building a
        // new one.
        linearLayoutManager= new LinearLayoutManager(getContext());
        // The adapter is given the patients list instance, and setPatients refills it in place.
        adapter = new PatientListAdapter(patients);
        recyclerView.setAdapter(adapter);
        adapter.setCardClickListener(position -> {
            if(itemClickListener!=null)
                itemClickListener.onItemAction(position);
        });
        adapter.setConcernHandler(new ConcernHandler((bean, success) -> {
            // The entry with the same patient number receives the new concern flag, and then only
            // that row is redrawn. A failed update changes nothing here.
            if(success&&patients.size()!=0){
                int index=0;
                for(;index<patients.size();index++){
                    PatientBean patientBean = patients.get(index);
                    if(patientBean.getPatientNo().equals(bean.getPatientNo())){
                        patientBean.setConcerned(bean.getConcerned());
                        break;
                    }
                }
                adapter.notifyItemChanged(index);
                // Shown only on a successful follow. ConcernHandler already toasts failures.
                if("1".equals(bean.getConcerned())){
                    showToast(context,"已添加到本院我关注的病人");
                }
            }
        }));
        // The starting layout comes from CommonUtil.getPatientListType(): true selects the list
        // and false the grid.
        setListMode(CommonUtil.getPatientListType());
    }

    public void setItemClickListener(OnItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * This does nothing before initViews has run or when no refresh is in progress.
     */
    public void stopRefreshing(){
        if(refreshLayout!=null){
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * 设置列表模式卡片模式
     * @param mode true 列表模式
     */
    public void setListMode(boolean mode){
        // Each layout manager is created at most once and reused, so switching back and forth does
        // not reallocate them.
        if(mode){ // 设置列表模式
            if(linearLayoutManager ==null){
                linearLayoutManager  = new LinearLayoutManager(getContext());
            }
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter.setViewType(PatientListAdapter.ViewType.TYPE_LIST);
        }else{
            if(gridLayoutManager ==null){
                // The card grid always has three columns.
                gridLayoutManager = new GridLayoutManager(getContext(),3);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setViewType(PatientListAdapter.ViewType.TYPE_CARD);
        }
        // A full rebind is needed because the view type of every item has changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * The rows are copied into the fragment's own list instead of keeping the caller's reference.
     * Null or empty input clears the list, which lets the empty view show.
     */
    public void setPatients(List<PatientBean> patients){
        this.patients.clear();
        if(patients!=null&&patients.size()>0){
            this.patients.addAll(patients);
        }
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context= context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter attached in onCreateView is detached here, in onDestroy, not when the view
        // is destroyed.
        presenter.detachView();
    }

    private static void showToast(Context context,String msg){
        // Always uses a long-duration toast.
        ToastUtil.showLongToast(msg);
    }
}
