/*
 * Lets the user pick a body region through a full-screen popup holding a limb list and a region
 * list. Calling click opens the popup and asks the presenter for limb data, which comes back
 * synchronously through showLimbList. Choosing a limb, or receiving the list (which picks index
 * 0), copies that limb's part names into limbNames and passes the index to onLimbSelected.
 * popupWindow is shared by showPopup and dismissPopup, and onCreate also requests photo templates
 * from PhotoApi.
 */
package com.elviro.annetconsultation.activity.selectregions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.PhotoSectionAdapter;
import com.elviro.annetconsultation.adapter.SubmoduleAdapter;
import com.elviro.annetconsultation.bean.LimbListBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.PhotoApi;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;

public class SelectRegionsActivity extends MVPBaseActivity<SelectRegionsContract.SelectRegionsView, SelectRegionsPresenter>
        implements View.OnClickListener, AdapterView.OnItemClickListener, SelectRegionsContract.SelectRegionsView {

    /**
     * Anchor view: the popup is shown at the bottom of this view.
     */
    private LinearLayout rootView;

    private ActionPopup popupWindow;

    /**
     * 所有肢体列表数据
     */
    private ArrayList<LimbListBean> limbListBeans = new ArrayList<>();

    /**
     * 选中的肢体列表
     */
    private ArrayList<String> limbNames = new ArrayList<>();

    private PhotoSectionAdapter limbAdapter;

    private SubmoduleAdapter regionAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_regions);

        initViews();

        presenter.release();

        initData();
    }

    private void initData() {
        PhotoApi.getInstance().getPhotoTemplates(new ResultCallback() {
            @Override
            public void onResult(Object response) {

            }

            @Override
            public void onMessage(String message) {

            }
        });
    }

    protected void initViews() {
        rootView = findViewById(R.id.mViewRoot);
    }

    private void showPopup() {
        // A popup is built only when none exists or the last one is hidden, so repeated taps while
        // it is showing do nothing; each reopen inflates fresh content views.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View popupContentView = LayoutInflater.from(this)
                    .inflate(R.layout.select_regions_popup_window, null);
            ImageView ivNavClose = popupContentView.findViewById(R.id.btn_nav_close_black);
            TextView tvNoReference = popupContentView.findViewById(R.id.tv_nav_no_references);
            ivNavClose.setOnClickListener(this);
            tvNoReference.setOnClickListener(this);

            ListView limbsListView = popupContentView.findViewById(R.id.lv_select_limbs);
            ListView regionListView = popupContentView.findViewById(R.id.lv_select_limbs_region);
            limbsListView.setOnItemClickListener(this);
            regionListView.setOnItemClickListener(this);

            // 选择肢体部位
            regionListView.setAdapter(regionAdapter);

            // 获取肢体列表
            presenter.loadLimbData();

            // By this point the presenter has already delivered limb data through showLimbList,
            // because loadLimbData calls the view directly. The popup fills the screen and dims
            // what lies behind it to 0.8.
            popupWindow = new ActionPopup.Builder(this)
                    .setContentView(popupContentView)
                    .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();
            // Skips showing while the activity is finishing; the built popup then stays in
            // popupWindow unshown, and the next showPopup call rebuilds it because isShowing is
            // false.
            if (!isFinishing()) {
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the popup's close icon is acted on here.
        switch (view.getId()) {
            case R.id.btn_nav_close_black:
                dismissPopup();
                break;
        }
    }

    private void dismissPopup() {
        // Guarded so that calling it with no popup, or with one already hidden, does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 选择肢体
     */
    public void click(View view) {
        // Opens the limb picker; a second call while it is showing has no effect.
        showPopup();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Only taps in the limb list are handled, and position i indexes limbListBeans. With the
        // presenter's data, i = 1 picks the foot entry and loads its eight names into limbNames.
        switch (adapterView.getId()) {
            case R.id.lv_select_limbs:
                limbNames.clear();
                limbNames.addAll(limbListBeans.get(i).getLimbsList());
                limbAdapter.notifyDataSetChanged();

                onLimbSelected(i);
                break;
        }
    }

    /**
     * 显示肢体列表
     *
     * @param limbListBeans 肢体列表
     */
    @Override
    public void showLimbList(ArrayList<LimbListBean> limbListBeans) {
        // A null argument becomes an empty list, so limbListBeans is never null after this.
        this.limbListBeans = limbListBeans == null ? new ArrayList<LimbListBean>() : limbListBeans;
        limbNames.clear();
        // Selects the first entry by default, which in the presenter's data is the hand entry with
        // four names, so the list must hold at least one entry.
        limbNames.addAll(this.limbListBeans.get(0).getLimbsList());
        // The region list is rebound only if a region adapter has been set.
        if (regionAdapter != null) {
            regionAdapter.notifyDataSetChanged();
        }
        onLimbSelected(0);
    }

    /**
     * 选中某个肢体后动作
     *
     * @param position 选中的position
     */
    private void onLimbSelected(int position) {

    }
}
