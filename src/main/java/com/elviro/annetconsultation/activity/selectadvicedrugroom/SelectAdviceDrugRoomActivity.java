/*
 * Shows the drug stores for one medical advice drug and returns the one the user taps. onCreate
 * inflates the layout and wires the list to an adapter built over the drugStores field, then asks
 * the presenter to load. The presenter answers through showDrugStores or showDrugStoresFailed, and
 * both clear and refill that same list before refreshing the adapter. Tapping a row finishes with
 * result code 200 and the chosen bean under "drugStoreBean". The quit icon finishes without
 * setting a result.
 */
package com.elviro.annetconsultation.activity.selectadvicedrugroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.DrugStoreBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdviceDrugRoomActivity extends MVPBaseActivity<SelectAdviceDrugRoomContract.SelectAdviceDrugRoomView, SelectAdviceDrugRoomPresenter>
        implements View.OnClickListener, AdapterView.OnItemClickListener, SelectAdviceDrugRoomContract.SelectAdviceDrugRoomView {

    private ImageView quitImage;
    private ListView drugRoomList;

    private DrugStoreAdapter adapter;

    /**
     * Handed to the adapter once, when the adapter is created. After that it is only cleared and
     * refilled in place and never reassigned.
     */
    private List<DrugStoreBean> drugStores = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_drug_room);
        initViews();

        // initViews must run before this call, because the presenter's callbacks use adapter and
        // adapter is only created there.
        presenter.fetchDrugStores();
    }

    protected void initViews() {
        quitImage = findViewById(R.id.iv_advice_quit);
        drugRoomList = findViewById(R.id.lv_advice_drug_room);

        quitImage.setOnClickListener(this);
        drugRoomList.setOnItemClickListener(this);

        // Creating the adapter only once means a repeated initViews call keeps the existing
        // adapter and list binding.
        if (null == adapter) {
            adapter = new DrugStoreAdapter(this,
                    drugStores,
                    R.layout.item_advice_drug_store);

            drugRoomList.setAdapter(adapter);
        }
    }

    @Override
    public void showDrugStoresFailed(String errMsg) {
        // On failure the list is emptied so that no stale stores stay selectable. errMsg itself is
        // not shown.
        drugStores.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showDrugStores(List<DrugStoreBean> drugStoreBeans) {
        drugStores.clear();
        if (null != drugStoreBeans && drugStoreBeans.size() > 0) {
            drugStores.addAll(drugStoreBeans);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DrugStoreBean bean = drugStores.get(position);

        SelectAdviceDrugRoomActivity activity = SelectAdviceDrugRoomActivity.this;
        Intent data = new Intent();
        data.putExtra("drugStoreBean", bean);
        // Callers must check for 200. It is a custom code, not Activity.RESULT_OK (-1).
        activity.setResult(200, data);
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_advice_quit:
                SelectAdviceDrugRoomActivity.this.finish();
                break;
            default:
                break;
        }
    }

}
