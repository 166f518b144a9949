/*
 * Drives a union-and-member selection screen from EventBus messages. A StateHolder whose value is
 * 3 reloads the union list from AcademicManager and selects the first entry. A DataWrapper whose
 * value is 3 opens a full-screen popup that lists the unions. Picking a union posts its name as a
 * new DataWrapper, copies its members into memberList and closes the popup. unionList is shared by
 * both loaders and the popup adapter, so whichever callback finishes last decides its contents.
 * The fragment registers with EventBus in onCreateView, unregisters in onDestroy, and forwards
 * pause, resume and destroy to the WebView when one is present.
 */
package com.elviro.annetconsultation.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.adapter.LeagueMemberAdapter;
import com.elviro.annetconsultation.adapter.LeagueUnionAdapter;
import com.elviro.annetconsultation.bean.AcademicBean;
import com.elviro.annetconsultation.bean.LeagueLinkWebBean;
import com.elviro.annetconsultation.bean.LeagueMemberBean;
import com.elviro.annetconsultation.bean.LeagueUnionBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.engine.AcademicManager;
import com.elviro.annetconsultation.engine.event.DataWrapper;
import com.elviro.annetconsultation.engine.event.StateHolder;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.view.popup.ActionPopup;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会诊圈页面
 */
public class TabMedicalLeagueFragment extends BaseFragment {

    /**
     * Inflated once and then returned by every later onCreateView call; it is also the anchor that
     * showPopup places the popup against.
     */
    private FrameLayout rootView;
    /*
     * 浏览器
     */
    private WebView webView;
    private RelativeLayout webContainer;
    private ActionPopup popupWindow;
    private LeagueUnionAdapter unionAdapter;
    private LeagueMemberAdapter memberAdapter;
    /**
     * Cleared and refilled in place rather than replaced, so the popup adapter, which was built on
     * this same list, sees every reload.
     */
    private List<LeagueUnionBean> unionList = new ArrayList<>();
    private List<LeagueLinkWebBean> linkList = new ArrayList<>();
    private List<AcademicBean> academicList = new ArrayList<>();
    /**
     * Filled only by selectUnion; it is shown only if memberAdapter has been created, because the
     * refresh is skipped while it is null.
     */
    private List<LeagueMemberBean> memberList = new ArrayList<>();




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("JaneDoe 会诊圈Fragment");

        // Runs on every onCreateView; the isRegistered guard matters because EventBus throws when
        // the same subscriber registers twice.
        registerEventBus();

        if (rootView == null) {
            rootView=(FrameLayout)inflater.inflate(R.layout.tab_medical_league_fragment,container,false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * 注册EventBus
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(StateHolder holder){
        // The value is unboxed, so this handler expects a non-null Integer; only 3 starts the
        // reload-and-select path.
        if ((Integer)holder.getValue()==3){
            loadUnionsAndSelectFirst();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataWrapper holder){
        // Comparing from Integer.valueOf(3) tolerates null and non-Integer values; the union name
        // that selectUnion posts is a String, so that post never reopens the popup.
        if (Integer.valueOf(3).equals(holder.getValue())){
            showPopup();
        }
    }


    private void showPopup(){
        // A new popup is built only when none is showing, so a repeated event while it is open
        // does nothing.
        if (popupWindow==null||!popupWindow.isShowing()){
            View popupLayout=LayoutInflater.from(getAttachedActivity()).inflate(R.layout.leagues_popup_window,null);

            LinearLayout rootLayout=(LinearLayout)popupLayout.findViewById(R.id.ll_leagues_popup_root);
            ImageView backImage=(ImageView)popupLayout.findViewById(R.id.iv_leagues_back);

            ListView listView=(ListView)popupLayout.findViewById(R.id.lv_leagues_popup_list);
            LinearLayout emptyView=(LinearLayout)popupLayout.findViewById(R.id.ll_leagues_list_no_context_view);
            // The empty view appears whenever the adapter reports zero unions, for example after a
            // failed load.
            listView.setEmptyView(emptyView);

            rootLayout.setOnClickListener(v -> dismissPopup());

            listView.setOnItemClickListener((parent, view, position, id) -> selectUnion(position));

            // Built once over unionList and reused by later popups, which is what lets loadUnions'
            // notifyDataSetChanged reach the list on screen.
            if (unionAdapter==null){
                unionAdapter=new LeagueUnionAdapter(getAttachedActivity(),unionList,R.layout.item_leagues);
            }
            listView.setAdapter(unionAdapter);

            backImage.setOnClickListener(v -> dismissPopup());

            popupWindow=new ActionPopup.Builder(getAttachedActivity())
                    .setContentView(popupLayout)
                    .setSize(-1,-1)
                    .setDimAmount(0.8f)
                    .setAnimationStyle(R.style.AnimUp)
                    .build();

            // The popup first shows whatever unionList already holds; loadUnions then replaces it
            // when the callback arrives.
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM,0,0);

            loadUnions();
        }

    }

    /**
     * 加载章节列表
     */
    private void loadUnions() {
        // A successful result replaces the list, and an empty result leaves it cleared. An error
        // message also clears it, so the popup falls back to its empty view.
        AcademicManager.getInstance().getLeagueUnionList(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<LeagueUnionBean> list=(List<LeagueUnionBean>) result;
                unionList.clear();
                if (list.size()>0){
                    unionList.addAll(list);
                }
                unionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onMessage(String mess) {
                unionList.clear();
                unionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 选中章节
     */
    private void selectUnion(int position) {
        if (unionList!=null){
            int size=unionList.size();
            // Out-of-range positions are ignored: with two unions, positions 0 and 1 pass and
            // position 2 returns; with no unions, every position returns.
            if (position<0||size<1||position>=size) return;

            List<LeagueMemberBean> members=unionList.get(position).getMembers();
            String unionName=unionList.get(position).getUnionName();
            EventBus.getDefault().post(new DataWrapper(unionName));

            //刷新列表
            memberList.clear();
            if (members!=null&&members.size()>0){
                memberList.addAll(members);
            }
            if (memberAdapter!=null){
                memberAdapter.notifyDataSetChanged();
            }
            // Safe to reach from loadUnionsAndSelectFirst when no popup is open, because
            // dismissPopup only acts on a showing window.
            dismissPopup();
        }
    }

    private void dismissPopup(){
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its container before destroy so that it no longer sits in
        // the view tree when released.
        if (webView != null) {
            if (webContainer != null) {
                webContainer.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * 加载章节列表，并选择第一个。
     */
    private void loadUnionsAndSelectFirst() {
        AcademicManager.getInstance().getLeagueUnionList(new ResultCallback() {
            @Override
            public void onResult(Object result) {
                List<LeagueUnionBean> list=(List<LeagueUnionBean>) result;
                unionList.clear();
                if (list.size()>0){
                    unionList.addAll(list);
                }
                // If the result was empty, selectUnion(0) returns at its range check and nothing
                // is posted.
                selectUnion(0);
            }

            @Override
            public void onMessage(String mess) {
                // On error only the list is cleared; there is no selection and no adapter
                // notification on this path.
                unionList.clear();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape swaps in the full-screen flag and portrait swaps it back out; any other
        // orientation leaves the window flags as they are.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: // 横屏
                getAttachedActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getAttachedActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 竖屏
                getAttachedActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getAttachedActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }


}
