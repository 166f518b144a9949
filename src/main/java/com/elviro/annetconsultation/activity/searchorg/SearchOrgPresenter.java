/*
 * Filters a contact list supplied by the caller and manages selection on the contact search
 * screen. bindActivity reads the intent extras and creates the adapter over displayList, which
 * each later search refills in place. In select mode a row tap toggles that contact in
 * selectedMap, keyed by user id; otherwise it opens the user detail screen. The done label sends
 * selectedMap back only in select mode, then closes the screen.
 */
package com.elviro.annetconsultation.activity.searchorg;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elviro.annetconsultation.activity.userdetail.UserDetailActivity;
import com.elviro.annetconsultation.adapter.OrgFriendAdapter;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchOrgPresenter extends BasePresenter<SearchOrgContract.SearchOrgView> {
    /**
     * Both flags come from intent extras and default to false when absent.
     */
    private boolean isSelect, isSingleSelect;
    private SearchOrgActivity activity;
    private List<OrgFriendBean> orgList = new ArrayList<>();
    /**
     * Backing list of the adapter; only cleared and refilled, never reassigned.
     */
    private List<OrgFriendBean> displayList = new ArrayList<>();
    private OrgFriendAdapter adapter;
    /**
     * resultOk is the result code sent back with the selection.
     */
    private final int resultOk = 1001, requestCode = 1002;
    /**
     * Keeps insertion order of selections; preselected entries from the caller may hold any
     * serializable values.
     */
    private LinkedHashMap<String, Object> selectedMap = new LinkedHashMap<>();

    /**
     * Keeps contacts whose sort name contains the trimmed input; for example, " 张 " is matched as
     * "张". Empty input or an empty source list leaves the current results untouched.
     */
    public void searchOrgFriend(String input) {
        if (CommonUtil.isEmpty(input)) {
            Logger.logInfo(SearchOrgPresenter.class, "searchOrgFriend ---- StringUtil.StringisEmpty(searchStr)");
        } else {
            if (orgList == null || orgList.size() < 1) {
                Logger.logInfo(SearchOrgPresenter.class, "searchOrgFriend ---- orgList == null || orgList.size() < 1");
            } else {
                displayList.clear();
                input = input.trim();
                for (OrgFriendBean orgFriendBean : orgList) {
                    if (orgFriendBean.getSortName().contains(input)) {
                        displayList.add(orgFriendBean);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
    public void bindActivity(SearchOrgActivity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        isSelect = intent.getBooleanExtra("isSelect", false);
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        HashMap<String, Object> selectMap = (HashMap<String, Object>) intent.getSerializableExtra("selectMap");
        if (selectMap != null && selectMap.size() > 0) {
            selectedMap.putAll(selectMap);
        }
        // The full list is replaced only when the caller passed a non-empty one.
        List<OrgFriendBean> orgList_ = (List<OrgFriendBean>) intent.getSerializableExtra("orgList");
        if (orgList_ != null && orgList_.size() > 0) {
            orgList.clear();
            orgList.addAll(orgList_);
        }
        // Created once; if no view is attached yet, the adapter is built but not shown.
        if (adapter == null) {
            adapter = new OrgFriendAdapter(activity, displayList, R.layout.item_org_friend);
            adapter.setSelectable(isSelect);
            if (view != null) {
                view.showAdapter(adapter);
            }
        }
    }
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes displayList, the same list the adapter shows.
        OrgFriendBean bean = displayList.get(position);
        if (bean == null) {
            Logger.logInfo(SearchOrgPresenter.class, "bean == null");
        } else {
            if (isSelect) {
                // Toggles the flag on the bean itself, which the adapter reads when it redraws.
                bean.setSelect(!bean.isSelect());
                if (bean.isSelect()) {
                    // Deselects before adding, so in single-select mode the map ends up holding
                    // only this bean.
                    deselectOthers(bean);
                    selectedMap.put(bean.getUserId(), bean);
                } else {
                    selectedMap.remove(bean.getUserId());
                }
                if (this.view != null) {
                    this.view.showSelectCount(selectedMap);
                }
                adapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(activity, UserDetailActivity.class);
                intent.putExtra("user", bean);
                intent.putExtra("userBeanType", "OrgFriendBean");
                activity.startActivity(intent);
            }
        }
    }
    /**
     * Has an effect only in single-select mode: it clears the whole map, including preselected
     * entries, and unsets the flag on every other displayed bean.
     */
    private void deselectOthers(OrgFriendBean me) {
        if (isSingleSelect) {
            selectedMap.clear();
            for (OrgFriendBean other : displayList) {
                if (!me.getUserId().equals(other.getUserId())) {
                    other.setSelect(false);
                }
            }
        }
    }
    public void handleClick(View aim) {
        switch (aim.getId()) {
            case R.id.iv_clear_search:
                clearSearch();
                break;
            case R.id.tv_search_ok:
                finishWithResult(selectedMap);
                break;
        }
    }
    private void clearSearch() {
        if (this.view != null) {
            this.view.clearSearchText();
        }

        displayList.clear();
        adapter.notifyDataSetChanged();
    }
    /**
     * Outside select mode the screen finishes without a result.
     */
    private void finishWithResult(LinkedHashMap<String, Object> selectedMap) {
        if (isSelect) {
            Intent intent = new Intent();
            intent.putExtra("selectMap", selectedMap);
            activity.setResult(resultOk, intent);
        }
        activity.finish();
    }
    /**
     * Called by the activity when the search text becomes empty.
     */
    void clearDisplayList() {
        displayList.clear();
        adapter.notifyDataSetChanged();
    }
}
