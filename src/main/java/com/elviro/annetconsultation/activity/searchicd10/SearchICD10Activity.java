/*
 * Drives the ICD10 search screen: a search box above two tag panels (recent and hot searches) and
 * a result list that replaces those panels when matches arrive. Typing two or more characters, or
 * tapping a tag, asks the presenter to search. The presenter reports back through the contract
 * callbacks, which refill icdList, lastSearchList and hotSearchList in place and then notify the
 * adapters that wrap those same lists. Tapping a result returns its ICD10 code to the caller
 * through setResult and closes the screen. initViews must run before initData, because
 * loadLastSearch answers synchronously through showLastSearchList, which touches lastSearchLayout.
 */
package com.elviro.annetconsultation.activity.searchicd10;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ApplyReferralActivity;
import com.elviro.annetconsultation.adapter.IcdAdapter;
import com.elviro.annetconsultation.bean.ICDBean;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.tagview.TagAdapter;
import com.elviro.annetconsultation.view.tagview.TagFlowLayout;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索ICD10的Activity
 */
public class SearchICD10Activity extends MVPBaseActivity<SearchICD10Contract.View, SearchICD10Presenter>
        implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, SearchICD10Contract.View, TagFlowLayout.OnTagClickListener {

    /** 顶部输入框 */
    private EditText searchInput;

    /** 清除text按钮 */
    private ImageView clearButton;

    /** 搜索历史的ScrollView */
    private ScrollView searchScrollView;

    /** 搜索结果列表 */
    private ListView resultList;

    /** 取消按钮 */
    private TextView cancelView;

    /** hot布局 */
    private LinearLayout hotSearchLayout;

    /**
     * Icon, title and right-hand action of the included hot-search block, looked up inside
     * hotSearchLayout because both included blocks reuse the same child ids.
     */
    private ImageView hotSearchIcon;
    private TextView hotSearchTitle;
    private TextView hotSearchChangeView;
    /** hot标签布局 */
    private TagFlowLayout hotSearchTagLayout;

    /** last布局 */
    private LinearLayout lastSearchLayout;
    /**
     * Same three child views for the recent-search block, found inside lastSearchLayout so they
     * don't collide with the hot block's identical ids.
     */
    private ImageView lastSearchIcon;
    private TextView lastSearchTitle;
    private TextView lastSearchClearView;
    /** last标签布局 */
    private TagFlowLayout lastSearchTagLayout;

    /** "没有内容"布局 */
    private LinearLayout noContextLayout;

    /** 布局填充器 */
    private LayoutInflater inflater;

    /** 搜索返回的结果 */
    private List<ICDBean> icdList = new ArrayList<>();

    /** 搜索结果的适配器 */
    private IcdAdapter resultAdapter;

    /** 最近搜索列表 */
    private List<String> lastSearchList = new ArrayList<>();

    /** 热门搜索列表 */
    private List<String> hotSearchList = new ArrayList<>();

    /** 最近搜索标签的适配器 */
    private TagAdapter lastSearchAdapter = new TagAdapter<String>(lastSearchList) {
        // Inflating with the parent gives the tag layout params that adjustTagWidth then edits;
        // inflater is only set in initViews, so tags can be built only after that call.
        @Override
        protected View getView(ViewGroup parent,int position, String item) {

            TextView tagView = (TextView) inflater.inflate(R.layout.tag_item, parent, false);

            adjustTagWidth(tagView);

            tagView.setText(item);
            return tagView;
        }
    };

    /** 热门搜索标签的适配器 */
    private TagAdapter hotSearchAdapter = new TagAdapter<String>(hotSearchList) {
        // Builds hot tags exactly like recent tags: quarter-screen width, text taken from
        // hotSearchList at this position.
        @Override
        protected View getView(ViewGroup parent,int position, String item) {

            TextView tagView = (TextView) inflater.inflate(R.layout.tag_item, parent, false);

            adjustTagWidth(tagView);

            tagView.setText(item);
            return tagView;
        }
    };

    /**
     * setContentView must come first so the findViewById calls in initViews find the views;
     * initData then relies on those views being bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_icd10);

        // 初始化控件
        initViews();

        // 加载数据
        initData();
    }

    /**
     * 加载数据
     */
    private void initData() {

        //标签流布局数据更新
        presenter.loadHotData();

        //标签流布局数据更新
        presenter.loadLastSearch();

        // Hot data arrives asynchronously, so this refresh shows whatever the lists hold right
        // now; showHotList notifies again once the response lands.
        lastSearchAdapter.notifyDataChanged();
        hotSearchAdapter.notifyDataChanged();

        // The adapter wraps icdList itself, so showSearchResult only has to clear, refill and
        // notify. The null check stops a repeated initData from creating a second adapter.
        if(resultAdapter == null){
            resultAdapter = new IcdAdapter(this, icdList, R.layout.item_icd10);
            resultList.setAdapter(resultAdapter);
        }
    }

    /**
     * 初始化控件
     */
    protected void initViews() {

        // Must be set before any tag adapter builds a view, since both getView methods use it.
        inflater = LayoutInflater.from(this);
        
        searchScrollView = (ScrollView) findViewById(R.id.scrollView_icd_search);
        
        cancelView = (TextView) findViewById(R.id.tv_search_cancel);

        resultList = (ListView) findViewById(R.id.lv_search_list);

        clearButton = (ImageView) findViewById(R.id.iv_clear_search);

        searchInput = (EditText) findViewById(R.id.et_search_icd10);
        
        noContextLayout = (LinearLayout) findViewById(R.id.ll_no_context);
        
        //初始化历史标签流布局
        lastSearchLayout = (LinearLayout) findViewById(R.id.include_last_search);
        lastSearchIcon = (ImageView) lastSearchLayout.findViewById(R.id.iv_icd_icon);
        lastSearchTitle = (TextView) lastSearchLayout.findViewById(R.id.tv_tag_left_title);
        lastSearchClearView = (TextView) lastSearchLayout.findViewById(R.id.tv_tag_right_title);
        lastSearchTagLayout = (TagFlowLayout) lastSearchLayout.findViewById(R.id.tag_flow_layout);
        lastSearchTagLayout.setAdapter(lastSearchAdapter);
        // Both flow layouts share the id tag_flow_layout, so onTagClick tells them apart by this
        // string tag.
        lastSearchTagLayout.setTag("tag_last_flow_layout");
        lastSearchTagLayout.setOnTagClickListener(this);
        lastSearchIcon.setImageResource(R.drawable.annet_icon_history);
        lastSearchTitle.setText("近期搜索");
        lastSearchClearView.setText("清除");
        // Both right-hand titles share the id tv_tag_right_title; onClick uses this tag to decide
        // which one was pressed.
        lastSearchClearView.setTag("tv_last_tag_right_title");
        lastSearchClearView.setOnClickListener(this);
        // The clear action starts hidden, so its branch in onClick can only run once the view is
        // made visible.
        lastSearchClearView.setVisibility(View.GONE);

        // 初始化热门标签流布局
        hotSearchLayout = (LinearLayout) findViewById(R.id.include_hot_search);
        hotSearchIcon = (ImageView) hotSearchLayout.findViewById(R.id.iv_icd_icon);
        hotSearchTitle = (TextView) hotSearchLayout.findViewById(R.id.tv_tag_left_title);
        hotSearchChangeView = (TextView) hotSearchLayout.findViewById(R.id.tv_tag_right_title);
        hotSearchTagLayout = (TagFlowLayout) hotSearchLayout.findViewById(R.id.tag_flow_layout);
        hotSearchTagLayout.setAdapter(hotSearchAdapter);
        hotSearchTagLayout.setTag("tag_hot_flow_layout");
        hotSearchTagLayout.setOnTagClickListener(this);
        hotSearchIcon.setImageResource(R.drawable.annet_icon_hot);
        hotSearchTitle.setText("热门搜索");
        hotSearchChangeView.setText("换一批");
        hotSearchChangeView.setTag("tv_hot_tag_right_title");
        hotSearchChangeView.setOnClickListener(this);
        hotSearchChangeView.setVisibility(View.GONE);

        clearButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        searchInput.addTextChangedListener(this);
        resultList.setOnItemClickListener(this);
    }

    /**
     * 重新设置标签宽度
     * @param tagView 标签
     */
    private void adjustTagWidth(TextView tagView) {
        // Each tag gets a quarter of the default display width; on a 1080 px wide screen, for
        // example, every tag is 270 px wide, so at most four fit per row before margins. The width
        // is re-read for each tag built.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        int width = display.getWidth();
        int tagWidth = width / 4;

        ViewGroup.LayoutParams layoutParams = tagView.getLayoutParams();
        layoutParams.width = tagWidth;
        tagView.setLayoutParams(layoutParams);
    }

    /**
     * 点击事件
     * @param v view
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // 清除按钮
            case R.id.iv_clear_search:
                searchInput.setText("");
                break;

            // 取消按钮
            case R.id.tv_search_cancel:
                finish();
                break;

            // 右边tag文字
            case R.id.tv_tag_right_title:

                // Both right-hand titles arrive under the same view id, so the string tag chooses
                // the branch; each branch currently only logs.
                if("tv_last_tag_right_title".equals(v.getTag())){
                    Logger.logInfo(SearchICD10Activity.class, "onClick ---- 清除");
                }
                else if("tv_hot_tag_right_title".equals(v.getTag())){
                    Logger.logInfo(SearchICD10Activity.class, "onClick ---- 换一批");
                }

                break;

            default:
                break;
        }
    }

    /**
     * tag点击事件
     * @param parent tag流布局
     * @param view tag
     * @param position 位置
     */
    @Override
    public void onTagClick(ViewGroup parent, View view, int position) {

        // position indexes the list behind the tapped layout. Setting the text fires
        // afterTextChanged, so a tag of two or more characters starts a search. setSelection then
        // puts the cursor after the inserted text.
        if("tag_last_flow_layout".equals(parent.getTag())){

            String title = lastSearchList.get(position);
            
            searchInput.setText(title);
            searchInput.setSelection(title.length());
            
        }else  if("tag_hot_flow_layout".equals(parent.getTag())){

            String title = hotSearchList.get(position);
            
            searchInput.setText(title);
            searchInput.setSelection(title.length());
        }
    }

    /**
     * 文字改变之前调用
     * @param s CharSequence
     * @param start start
     * @param count count
     * @param after after
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    /**
     * 文字改变调用
     * @param s CharSequence
     * @param start start
     * @param before before
     * @param count count
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * 文字改变后调用
     * @param s Editable
     */
    @Override
    public void afterTextChanged(Editable s) {

        // Fires after every edit, including setText calls from the clear button and from tag taps.
        String keyword = s.toString();

        if(s.length() > 0) {

            clearButton.setVisibility(View.VISIBLE);
            
            // A single character only shows the clear button and keeps the previous results; for
            // example "a" sends nothing and "ab" sends a request. Every further keystroke sends a
            // new request, and each response is shown as it arrives.
            if(keyword.length() >= 2){
                
                presenter.searchIcd10(keyword);
                
            }
            
        }else{
            // 清除字符后显示搜索历史
            clearButton.setVisibility(View.GONE);
            
            // Emptying the box switches back to the history panel and forces the recent block
            // visible, even if showLastSearchList had hidden it.
            searchScrollView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            lastSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSearchResult(List<ICDBean> listData) {
        // Clearing first makes each response replace the previous results rather than append to
        // them. A null or empty result falls back to the history panel.
        icdList.clear();

        if(listData != null && listData.size() > 0){

            icdList.addAll(listData);

            searchScrollView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);

        }else{
            searchScrollView.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
        }

        // Called on both branches, so the list view always matches icdList, even when it is now
        // empty.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        // Results are cleared, but panel visibility is left unchanged, so the emptied list stays
        // on screen if it was showing.
        ToastUtil.showToast(error);
        icdList.clear();
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLastSearchList(List<String> lastList) {

        // Refilled in place because lastSearchAdapter holds this list object; a null or empty list
        // hides the whole recent block.
        lastSearchList.clear();

        if(lastList != null && lastList.size() > 0){

            lastSearchList.addAll(lastList);

            lastSearchLayout.setVisibility(View.VISIBLE);

        }else {

            lastSearchLayout.setVisibility(View.GONE);
        }

        lastSearchAdapter.notifyDataChanged();
    }

    @Override
    public void showHotList(List<String> hotList) {
        hotSearchList.clear();
        // hotList must be non-null here; the presenter passes it only after an instanceof List
        // check.
        hotSearchList.addAll(hotList);
        hotSearchAdapter.notifyDataChanged();
    }

    /**
     * Left empty; the empty history case is handled by showLastSearchList, which the presenter
     * calls right after this and which hides the recent block.
     */
    @Override
    public void showEmptyState() {

    }

    @Override
    public void showHotError(String error) {
        ToastUtil.showToast(error);
        hotSearchList.clear();
        hotSearchAdapter.notifyDataChanged();
    }

    /**
     * listView的item点击事件
     * @param parent 父布局 listview
     * @param view view
     * @param position 位置
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
        // position indexes icdList directly, because resultAdapter wraps that same list. A null
        // bean or an empty code only logs and leaves the screen open. Otherwise the code goes back
        // under the extra "ICD10" with RESULT_OK.
        ICDBean icdBean = icdList.get(position);

        if(icdBean == null){
            Logger.logInfo(SearchICD10Activity.class, "onItemClick ---- icdBean == null");
        }else{
            String item = icdBean.getIcdCode();
            if(CommonUtil.isEmpty(item)){
                Logger.logInfo(SearchICD10Activity.class, "onItemClick ---- StringUtil.StringisEmpty(icd10Str)");
            }else{
                Intent intent = new Intent(SearchICD10Activity.this, ApplyReferralActivity.class);
                intent.putExtra("ICD10", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
