/*
 * Lists an organisation's MDT teams. When the user picks one, opens
 * ConsultationCenterExpertListActivity for that team and passes on this screen's selection extras.
 * The organisation comes from the "consultation" extra or, failing that, from FocusPatientCache.
 * MDTExpertPresenter fills the list through onTeamsLoaded, and teams and the adapter's names are
 * kept at the same positions so a clicked row maps to its team. A confirmed selection from the
 * expert list is forwarded unchanged to this screen's caller.
 */
package com.elviro.annetconsultation.activity.mdtexpert;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.consultationcenterexpertlist.ConsultationCenterExpertListActivity;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.session.FocusPatientCache;
import com.elviro.annetconsultation.ui.DialogUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * MDT专家团：选专家团后进入团内专家选择，选择结果原样返回调用方
 */
public class MDTExpertActivity extends MVPBaseActivity<MDTExpertContract.MDTExpertView, MDTExpertPresenter>
        implements MDTExpertContract.MDTExpertView {

    /**
     * Request code for the expert list; results for other request codes are not forwarded.
     */
    private static final int REQUEST_EXPERT = 1002;
    /**
     * The expert list returns this code, and this screen passes the same code back, so callers see
     * it unchanged.
     */
    private static final int RESULT_SELECT = 1001;

    /**
     * Parallel to the adapter's rows: index i in both holds the same team.
     */
    private final List<ConsultationCenterBean> teams = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdt_expert);
        initViews();
        // titleText and backIcon are used only after initViews() has run.
        titleText.setText(CommonUtil.getStringRes(R.string.mdt_expert_team));
        backIcon.setOnClickListener(v -> finish());
        ListView teamListView = (ListView) findViewById(R.id.lv_mdt_team);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        teamListView.setAdapter(adapter);
        teamListView.setOnItemClickListener((parent, view, position, id) -> openExperts(teams.get(position)));

        Consultation consultation = (Consultation) getIntent().getSerializableExtra("consultation");
        // If the consultation is missing or has an empty org code, the focused patient's org code
        // is used instead.
        String orgCode = consultation != null && !CommonUtil.isEmpty(consultation.getOrgCode())
                ? consultation.getOrgCode() : FocusPatientCache.getOrgCode();
        // The presenter closes this progress dialog on both the success and the error path.
        DialogUtil.showProgress(this);
        presenter.loadTeams(orgCode);
    }

    private void openExperts(ConsultationCenterBean team) {
        Intent intent = new Intent(this, ConsultationCenterExpertListActivity.class);
        intent.putExtra("consultationCenter", team);
        // Selection mode and any earlier selection are handed on as they are; absent flags become
        // false and an absent map stays null.
        intent.putExtra("isSingleSelect", getIntent().getBooleanExtra("isSingleSelect", false));
        intent.putExtra("needSelect", getIntent().getBooleanExtra("needSelect", false));
        intent.putExtra("selectMap", getIntent().getSerializableExtra("selectMap"));
        startActivityForResult(intent, REQUEST_EXPERT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only with the matching request code, the select result code, a
        // data Intent and a true "confirmSelectMember" flag. Any other result, such as leaving the
        // list without confirming, keeps this screen open.
        if (requestCode == REQUEST_EXPERT && resultCode == RESULT_SELECT && data != null
                && data.getBooleanExtra("confirmSelectMember", false)) {
            setResult(RESULT_SELECT, data);
            finish();
        }
    }

    @Override
    public void onTeamsLoaded(List<ConsultationCenterBean> list) {
        // Both lists are cleared before refilling so repeated loads don't duplicate rows; a null
        // list leaves the screen empty.
        teams.clear();
        adapter.clear();
        if (list != null) {
            teams.addAll(list);
            for (ConsultationCenterBean team : list) {
                adapter.add(team.getName());
            }
        }
    }

    @Override
    public void onTeamsFailed(String message) {
        // Only a toast is shown; the list keeps whatever it already displayed.
        ToastUtil.show(message);
    }
}
