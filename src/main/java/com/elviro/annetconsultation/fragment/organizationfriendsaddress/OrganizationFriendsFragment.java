/*
 * Shows the hospitals drawn from the logged-in user's organization contacts and opens a detail
 * screen for the tapped one. onCreateView inflates the layout and wires the ListView only the
 * first time, caching the root view, but calls loadHospitals on every call. The repository
 * callback converts each OrgContactBean into a NewHospitalBean and refills the hospitals list in
 * place. The adapter and onItemClick both read that same list, so row positions and list indexes
 * stay aligned. A tap passes the chosen hospital as the "hospital" extra to
 * OrgFriendListNewActivity.
 */
package com.elviro.annetconsultation.fragment.organizationfriendsaddress;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.OrgFriendActivity;
import com.elviro.annetconsultation.activity.OrgFriendListNewActivity;
import com.elviro.annetconsultation.adapter.NewHospitalAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 院际通讯录
 */
public class OrganizationFriendsFragment extends Fragment implements AdapterView.OnItemClickListener {

    // 所有医院信息
    private List<NewHospitalBean> hospitals = new ArrayList<>();
    private NewHospitalAdapter adapter;
    private View rootView;
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The root view is kept across view re-creation, so the ListView and its adapter are set
        // up only once per fragment instance.
        if(rootView== null){
            rootView= inflater.inflate(R.layout.fragment_organization_friends,container, false);
            initListView(rootView);
        }
        // This sits outside the cache check, so every onCreateView fetches the contacts again.
        loadHospitals();
        return rootView;
    }
    /**
     * 初始化控件
     *
     * @param view view
     */
    private void initListView(View view) {
        listView = view.findViewById(R.id.lv_org_select);
        if (adapter == null) {
            // The adapter receives the hospitals list instance itself, which is why later updates
            // mutate that list instead of replacing it.
            adapter = new NewHospitalAdapter(getContext(), hospitals, R.layout.item_organization_friends);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private void loadHospitals() {
        final ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(Object o) {
                // This unchecked cast assumes the repository delivers a List of OrgContactBean.
                List<OrgContactBean> orgContacts = (List<OrgContactBean>) o;
                List<NewHospitalBean> newHospitals = convertOrgContacts(orgContacts);
                // An empty result leaves the previously shown hospitals untouched and only shows
                // the refresh_fail toast.
                if(newHospitals == null || newHospitals.size()<1){
                    ToastUtil.showToast(CommonUtil.getStringRes(R.string.refresh_fail));
                    return;
                }
                // The list is cleared and refilled rather than reassigned, because the adapter and
                // onItemClick both hold this same instance.
                hospitals.clear();
                hospitals.addAll(newHospitals);
                adapter.setItems(hospitals);
            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo(OrgFriendActivity.class, "initHospitalDatas ---- failCallBack "+message);
            }
        };

        // Contacts are requested for the user id held in SessionCache, and the result or message
        // comes back through the callback.
        HospitalRepository.getInstance().loadContacts(SessionCache.getUserId(), callback);
    }

    /**
     * 将机构联系人转换为医院信息
     */
    private List<NewHospitalBean> convertOrgContacts(List<OrgContactBean> orgContacts) {
        // Only name, code and logo are copied; each contact yields exactly one hospital, in the
        // same order.
        List<NewHospitalBean> newHospitals = new ArrayList<>();
        for (OrgContactBean bean : orgContacts) {
            NewHospitalBean newHospitalBean = new NewHospitalBean();
            newHospitalBean.setOrgName(bean.getOrgName());
            newHospitalBean.setOrgCode(bean.getOrgCode());
            newHospitalBean.setLogoUrl(bean.getLogoUrl());
            newHospitals.add(newHospitalBean);
        }
        return newHospitals;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into hospitals because the adapter displays that same list.
        NewHospitalBean hospital = hospitals.get(position);
        if(hospital!=null){
            Intent intent = new Intent();
            intent.putExtra("hospital", hospital);
            // getActivity() is null once the fragment is detached, and in that case the tap starts
            // nothing.
            if(getActivity()!=null) {
                intent.setClass(getActivity(), OrgFriendListNewActivity.class);
                startActivity(intent);
            }
        }
    }
}
