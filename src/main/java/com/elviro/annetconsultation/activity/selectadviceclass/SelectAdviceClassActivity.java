/*
 * Shows the available advice classes in a grid and returns the tapped one to the caller with
 * result code 200 under adviceClassBean. onCreate builds the grid over the activity's own list,
 * reads the isTempAdvice extra, then asks the presenter to load classes for that flag. The
 * presenter answers through showAdviceClasses or showError, and both rewrite the list in place and
 * refresh the adapter.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医嘱类别
 */
public class SelectAdviceClassActivity extends MVPBaseActivity<SelectAdviceContract.SelectAdviceView, SelectAdviceClassPresenter>
    implements View.OnClickListener, AdapterView.OnItemClickListener, SelectAdviceContract.SelectAdviceView {

  // 返回按钮
  private ImageView backButton;

  // 医嘱类型图标
  private ImageView typeIcon;
  // 医嘱类型
  private TextView typeName;

  // 医嘱类别
  private GridView classGrid;

  // 医嘱类别Adapter
  private AdviceClassAdapter adapter;

  // 医嘱类别
  private List<AdviceClassBean> adviceClasses = new ArrayList<>();

  // 是否为临时医嘱
  private boolean isTempAdvice = true;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_advice_class);

    initViews();
    readIntent();

    // Loading must follow readIntent so the request uses the flag from the intent rather than the
    // default true.
    presenter.loadAdviceClasses(isTempAdvice);
  }

  /**
   * 读取Intent值
   */
  private void readIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      // A missing extra keeps temporary advice, which matches the field's default.
      isTempAdvice = intent.getBooleanExtra("isTempAdvice", true);
    }
  }

  protected void initViews() {
    backButton = findViewById(R.id.iv_select_advice_class_quit);
    typeIcon = findViewById(R.id.iv_advice_type);
    typeName = findViewById(R.id.tv_advice_type);
    classGrid = findViewById(R.id.gv_advice_class);

    backButton.setOnClickListener(this);
    classGrid.setOnItemClickListener(this);
    if (adapter == null) {
      // The adapter gets this activity's adviceClasses list. The callbacks below change that list
      // in place and then notify the adapter.
      adapter = new AdviceClassAdapter(this, adviceClasses, R.layout.item_advice_type);
      classGrid.setAdapter(adapter);
    }

  }

  @Override
  public void showAdviceClasses(List<AdviceClassBean> adviceClasses) {
    this.adviceClasses.clear();
    // A null or empty result leaves the grid empty instead of keeping the previous classes.
    if (adviceClasses != null && adviceClasses.size() > 0) {
      this.adviceClasses.addAll(adviceClasses);
    }
    adapter.notifyDataSetChanged();
  }

  @Override
  public void showError(String error) {
    Logger.logInfo(SelectAdviceClassActivity.class, "getAdviceClassFailed ---- " + error);
    // On failure the grid is emptied as well, so classes from an earlier load are not left on
    // screen to tap.
    adviceClasses.clear();
    adapter.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    AdviceClassBean adviceClassBean = adviceClasses.get(position);

    Intent intent = new Intent();
    intent.putExtra("adviceClassBean", adviceClassBean);
    // The caller must check for 200, not RESULT_OK.
    setResult(200, intent);
    finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_select_advice_class_quit:
        finish();
        break;

      default:
        break;
    }
  }
}
