/*
 * Searches prescription items by typed text and returns the tapped result to the caller. On entry,
 * a category dialog opens, and the picked category is shown in the type label. Each non-empty edit
 * of the search box swaps the back button for a cancel button and asks the presenter to search.
 * Results arrive through showSearchResults, which replaces the list. Tapping a row finishes with
 * RESULT_OK and the chosen string under searchResult.
 */
package com.elviro.annetconsultation.activity.searchprescriptiontype;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.StringListAdapter;
import com.elviro.annetconsultation.fragment.dialogfragment.StringSimpleListDialogFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPrescriptionTypeActivity extends MVPBaseActivity<SearchPrescriptionContract.SearchPrescriptionView, SearchPrescriptionPresenter>
    implements SearchPrescriptionContract.SearchPrescriptionView {
  private ImageView backButton;
  private EditText searchInput;
  private TextView cancelButton;
  // 选择处方类型
  private TextView typeText;

  // 查询的处方类型
  private int searchType = -1;

  private RecyclerView resultList;
  private StringListAdapter adapter;
  /**
   * The last list given to showSearchResults; null until the first results arrive.
   */
  private List<String> results;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_prescription_type);
    initViews();
  }

  protected void initViews() {
    backButton = findViewById(R.id.iv_back);
    backButton.setOnClickListener(view -> finish());

    // 处方类型
    typeText = findViewById(R.id.tv_prescription_type);
    typeText.setText(R.string.type_western_medicine);
    typeText.setOnClickListener(view -> showCategoryDialog());

    // 搜索框
    searchInput = findViewById(R.id.et_search_input);
    // The watcher uses cancelButton, which is assigned further down. This works because its
    // callbacks run on later edits, after initViews has returned.
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // An empty box restores the back button and skips the search. Any other text, even a
        // single typed character, shows cancel and searches again, so a search runs on every
        // keystroke.
        if (s == null || s.length() == 0) {
          backButton.setVisibility(View.VISIBLE);
          cancelButton.setVisibility(View.GONE);
        } else {
          backButton.setVisibility(View.GONE);
          cancelButton.setVisibility(View.VISIBLE);
          doSearch();
        }
      }
    });

    // 取消按钮
    cancelButton = findViewById(R.id.tv_cancel);
    cancelButton.setOnClickListener(view -> finish());

    // 搜索结果List
    resultList = findViewById(R.id.rv_prescription_type);
    resultList.setLayoutManager(new LinearLayoutManager(this));
    resultList.addItemDecoration(new DividerItemDecoration());
    adapter = new StringListAdapter();
    resultList.setAdapter(adapter);
    adapter.setOnItemClickListener(position -> {
      // Ignores taps made before any results exist or at a position past the end of the current
      // list.
      if (results != null && position < results.size()) {
        String item = results.get(position);
        Intent data = new Intent();
        data.putExtra("searchResult", item);
        setResult(RESULT_OK, data);
        finish();
      }
    });

    // 默认显示对话框,选择具体的类型
    showCategoryDialog();
  }

  /**
   * 执行搜索操作
   */
  private void doSearch() {
    String input = searchInput.getText().toString();
    // Returns early when CommonUtil.isEmpty reports the input empty, so an empty query never
    // reaches the presenter.
    if (CommonUtil.isEmpty(input)) {
      return;
    }

    // Only a default branch exists, so every searchType value sends the plain input to
    // presenter.search.
    switch (searchType) {
      default:
        presenter.search(input);
        ToastUtil.show("搜索内容：" + input + ", 搜索类型：");
        break;
    }
  }

  private void showCategoryDialog() {
    ArrayList<String> categories = new ArrayList<>(2);
    categories.add("计量");
    categories.add("描述医嘱");
    categories.add("护理级别");
    categories.add("病情");
    categories.add("其他");
    categories.add("会诊");
    categories.add("非药品");
    categories.add("治疗");
    categories.add("西药");
    categories.add("中成药");
    categories.add("中草药");
    categories.add("检查");
    categories.add("检验");
    categories.add("手术");

    // Reuses the dialog already registered under this tag. Opening it again, for example from the
    // type label, updates that instance instead of adding a second one.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("StringSimpleListDialogFragment");
    StringSimpleListDialogFragment dialogFragment = (StringSimpleListDialogFragment) (fragment == null ?
        StringSimpleListDialogFragment.newInstance() : fragment);
    // Request code 1001 is the value onSelected matches to accept the pick.
    dialogFragment.setData(getString(R.string.item_category), categories, 2, 1001);
    // Showing is skipped while the fragment is already added, so a second call only refreshes its
    // data.
    if (!dialogFragment.isAdded()) {
      dialogFragment.show(getSupportFragmentManager(), "StringSimpleListDialogFragment");
    }
  }

  @Override
  public void onSelected(String category, int requestCode) {
    // Picks carrying any other request code are ignored.
    if (requestCode == 1001) {
      UiHelper.setTextViewValue(typeText, category);
    }
  }

  @Override
  public void showSearchResults(ArrayList<String> searchResults) {
    this.results = searchResults;

    adapter.setItems(results);
    adapter.notifyDataSetChanged();
  }
}
