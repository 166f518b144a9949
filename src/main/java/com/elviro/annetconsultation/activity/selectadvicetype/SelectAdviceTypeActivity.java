/*
 * Lets the user pick one advice type from a grid and returns it to the caller. The intent flag
 * isTempAdvice chooses which type set the presenter loads and which character and colour the
 * header icon shows. Load results arrive in showAdviceTypes or showLoadFailed, which refill the
 * backing list in place. Tapping a cell ends the screen with result code 800 and the chosen bean
 * under "adviceTypeBean".
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdviceTypeActivity extends MVPBaseActivity<AdviceTypeContract.AdviceTypeView, AdviceTypePresenter> implements View.OnClickListener, AdapterView.OnItemClickListener, AdviceTypeContract.AdviceTypeView {

    private ImageView quitImage;
    private ImageView typeImage;
    private GridView adviceTypeGrid;
    private AdviceTypeAdapter adapter;
    /**
     * Backing list for the grid; it is cleared and refilled in place, never reassigned, so the
     * object given to the adapter's constructor stays the one being updated, and onItemClick
     * indexes into it by grid position.
     */
    private List<AdviceTypeBean> adviceTypes = new ArrayList<>();

    /**
     * Stays true when the intent is missing or lacks the extra.
     */
    private boolean isTempAdvice = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_advice_type);

        // initView must run first because initData sets the icon on typeImage, which is only
        // looked up there.
        initView();
        initData();
    }

    private void initData(){
        Intent intent = getIntent();
        if (null != intent) {
            isTempAdvice = intent.getBooleanExtra("isTempAdvice",true);
        }
        typeImage.setImageDrawable(com.drawable.text.TextIconFactory.getInstance().createIcon(isTempAdvice ? "临" : "长",
             getResources().getColor(isTempAdvice ? R.color.anesthesia_state : R.color.common_bg_blue)));
        presenter.loadAdviceTypes(isTempAdvice);
    }

    private void initView() {
        quitImage = (ImageView) findViewById(R.id.iv_select_advice_type_quit);
        typeImage = (ImageView) findViewById(R.id.iv_advice_type);
        adviceTypeGrid = (GridView) findViewById(R.id.gv_advice_type);

        // Placeholder icon for the default temporary mode; initData replaces it once the intent
        // has been read.
        typeImage.setImageDrawable(com.drawable.text.TextIconFactory.getInstance().createIcon("临", getResources().getColor(R.color.anesthesia_state)));

        quitImage.setOnClickListener(this);
        adviceTypeGrid.setOnItemClickListener(this);


        if (null  == adapter){
            adapter = new AdviceTypeAdapter(this,adviceTypes,R.layout.item_advice_type);
            adviceTypeGrid.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_advice_type_quit:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void showAdviceTypes(List<AdviceTypeBean> adviceTypeBeans) {
        adviceTypes.clear();
        // A null or empty result leaves the grid empty, since the list was already cleared.
        if (null != adviceTypeBeans && adviceTypeBeans.size() > 0){
            adviceTypes.addAll(adviceTypeBeans);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoadFailed(String msg) {
        Logger.logInfo(SelectAdviceTypeActivity.class, "getAdviceTypeFailed ---- " + msg);
        // On failure the grid is emptied rather than keeping types from an earlier load.
        adviceTypes.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AdviceTypeBean adviceTypeBean = adviceTypes.get(position);
        Intent intent = new Intent();
        intent.putExtra("adviceTypeBean",adviceTypeBean);
        setResult(800,intent);
        finish();
    }
}
