/*
 * Shows a tab strip with up to two pages for a consultation: a GaoPaiYiFragment page when the
 * organization's configuration enables it, and a ConditionPhotoFragment page. onCreateView reads
 * the consultation and hospital from the arguments, binds the views, and then asks
 * HospitalRepository for the organization info using the consultation's org code. Both the result
 * callback and the message callback post setupTabs to the ViewPager, so the tabs are always built
 * on the main thread. Without a consultation in the arguments, no tabs are built.
 */
package com.elviro.annetconsultation.fragment.holomedicalother;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter2;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.HospitalRepository;
import com.elviro.annetconsultation.fragment.conditionphoto.ConditionPhotoFragment;
import com.elviro.annetconsultation.fragment.gaopaiyi.GaoPaiYiFragment;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class HoloMedicalOtherFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private View rootView;
    private FragmentListPagerAdapter2 pagerAdapter;
    /**
     * Pages and their tab titles, kept index-aligned; setupTabs clears and refills both lists in
     * place and passes them to the adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private NewHospitalBean hospitalBean;
    private Consultation consultation;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept and returned on later calls, so the arguments are read and the
        // org info is requested only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_holo_medical_other, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                consultation = (Consultation) bundle.getSerializable("consultation");
                hospitalBean = (NewHospitalBean) bundle.getSerializable("hospitalBean");
            }
            bindViews(rootView);
            // Tabs are built only from the org-info callbacks, so without a consultation the pager
            // stays empty.
            if (consultation != null) {
                loadOrgInfo();
            }
        }
        return rootView;
    }

    private void loadOrgInfo() {
        HospitalRepository.getInstance().loadOrgInfo(consultation.getOrgCode(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                hospitalBean = (NewHospitalBean) result;
                // The thread this callback runs on is not known here; posting to the ViewPager
                // runs setupTabs on the main thread, where the views may be touched.
                viewPager.post(() -> setupTabs());

            }

            @Override
            public void onMessage(String message) {
                Logger.logInfo("getOrgInfo ---- " + message);
                // On failure, hospitalBean keeps the value from the arguments, so the GaoPaiYi tab
                // can still appear if that bean enables it.
                viewPager.post(() -> setupTabs());

            }
        });
    }

    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments.clear();
        titles.clear();
        //高拍仪

        if (hospitalBean != null) {

            NewHospitalBean.OrganizationConfigBean config = hospitalBean.getOrganizationConfig();
            // Only a config flag of exactly "1" adds the tab; for address A and patient number S,
            // the page URL becomes A/getLisImage/S.
            if (config != null && "1".equals(config.getIsGaoPaiYi())) {
                String gaoPaiYiUrl = config.getGaoPaiyiAddress() + "/getLisImage/" + consultation.getPatientSno();
                fragments.add(GaoPaiYiFragment.newInstance(gaoPaiYiUrl));
                titles.add("高拍仪");

            }
        }

        if (consultation != null) {
            fragments.add(ConditionPhotoFragment.newInstance(consultation.getOrgCode(),consultation.getPatientSno()));
            titles.add("病情照片");
        }


        // The adapter is made once and reused on later rebuilds; the lists it holds are the same
        // ones just refilled.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListPagerAdapter2(getChildFragmentManager(), fragments, titles);
        }
        // With at most two pages, a limit of 2 keeps both pages alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void bindViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tl_other_tab);
        viewPager = rootView.findViewById(R.id.vp_other);
    }
}
