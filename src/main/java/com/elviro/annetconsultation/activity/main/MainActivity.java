/*
 * Runs the main screen: a four-page ViewPager tied to a TabLayout whose tabs use custom
 * title-and-icon views, plus a network-check fragment with no view, gesture-lock prompts and two
 * EventBus handlers. onCreate builds the views first, then registers for events and fills the
 * shared fragment, title and icon lists. setupTabs and the tab listener read those lists by tab
 * position. The gesture lock is offered on the first onStart and again each time the foreground
 * tracker reports the app coming back. A missing user id on resume, or a String event, clears the
 * activity stack and restarts at the welcome screen.
 */
package com.elviro.annetconsultation.activity.main;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.WelcomeActivity;
import com.elviro.annetconsultation.activity.gesturepassword.GesturePasswordActivity;
import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.session.SessionCache;
import com.elviro.annetconsultation.engine.event.EventWrapperQ;
import com.elviro.annetconsultation.engine.ScreenshotGuard;
import com.elviro.annetconsultation.engine.event.ParamBox;
import com.elviro.annetconsultation.fragment.CheckNetWorkFragment;
import com.elviro.annetconsultation.fragment.found.FoundFragment;
import com.elviro.annetconsultation.fragment.messages.MessagesFragment;
import com.elviro.annetconsultation.fragment.myinformation.MyInformationFragment;
import com.elviro.annetconsultation.fragment.medicalhistory.MedicalHistoryFragment;
import com.elviro.annetconsultation.database.UserBehaviorRecorder;
import com.elviro.annetconsultation.ui.ForegroundTracker;
import com.elviro.annetconsultation.ui.GestureLockManager;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultation.util.ActivityStack;
import com.elviro.annetconsultation.util.CacheUtil;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * The fragments, titles and icons are kept as parallel lists indexed by tab position.
     * pagerAdapter holds this same fragments list instance, so initTabData refills it in place
     * instead of replacing it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Integer> selectedTabIcons = new ArrayList<>();
    private List<Integer> unselectedTabIcons = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_main_new);
        // Restoring the flag stops a recreated activity from showing the gesture lock a second
        // time in onStart.
        if (savedInstanceState != null) {
            isFirstStart = savedInstanceState.getBoolean(STATE_IS_FIRST_START);
        }
        // Runs before initViews because the network-check fragment needs no views.
        addCheckNetWorkFragment();
        initViews();
        // Registered here and unregistered in onDestroy. Both handlers use viewPager, which
        // initViews has already set by this point.
        EventBus.getDefault().register(this);
        // Must follow initViews, because initTabData calls pagerAdapter.notifyDataSetChanged and
        // uses tabLayout in setupTabs.
        initTabData();
        CacheUtil.deleteCacheFile("lastSuccessLongLink"); //清空持久longlink记录
        setupGesturePassword();
    }

    private void addCheckNetWorkFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            Logger.logInfo("Fragment管理器不能为空！");
            return;
        }

        // The tag check avoids adding a second copy when the FragmentManager has already restored
        // the first one after recreation.
        if (fragmentManager.findFragmentByTag("CheckNetWorkFragment") != null) {
            return;
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (fragmentTransaction == null) {
            Logger.logInfo("Fragment事务不能为空！");
            return;
        }

        Fragment checkNetWorkFragment = new CheckNetWorkFragment();
        fragmentTransaction.add(checkNetWorkFragment, "CheckNetWorkFragment").commit();
    }

    /**
     * Called from onResume, so the user id is checked on every return to this screen.
     */
    private void checkUserLogin() {
        //如果当前没有用户信息，重新进入欢迎界面
        if (CommonUtil.isEmpty(SessionCache.getUserId())) {
            Logger.logInfo("程序出现错误CacheUser.getUserId()是空值，重新启动App。。。\n当前时间为：" + System.currentTimeMillis());
            restartToWelcome();
        }

    }

    /**
     * finishAll closes every activity in ActivityStack, including this one, which registered
     * itself in onCreate. Then the welcome screen is started from the application context.
     */
    private void restartToWelcome() {
        ActivityStack.getInstance().finishAll();
        startActivity(new Intent(CCPApplication.getInstance(), WelcomeActivity.class));
    }

    /**
     * Stays true only until the first onStart. It is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private boolean isFirstStart = true;
    //手势密码相关属性
    private static final String STATE_IS_FIRST_START = "IS_FIRST_START";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_FIRST_START, isFirstStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkUserLogin();
        // Applied on every resume rather than once in onCreate.
        ScreenshotGuard.applyCaptureProtection(this, true);
    }

    /**
     * 程序启动时判断手势密码
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the check, so this block runs once per activity instance,
        // whether or not a gesture password exists.
        if (isFirstStart) {
            isFirstStart = false;
            GestureLockManager gestureLockManager = GestureLockManager.getInstance(this);
            //判断手势密码保存
            if (gestureLockManager.isGestureEnabled() && gestureLockManager.hasGesturePassword()) {
                //启动手势密码页面
                startActivity(new Intent(getApplication(), GesturePasswordActivity.class));
            }
        }
    }

    private void setupGesturePassword() {
        ForegroundTracker.ForegroundListener foregroundListener = new ForegroundTracker.ForegroundListener() {
            // The lock manager is looked up once, when the listener is created, and then reused by
            // both callbacks.
            GestureLockManager lockManager = GestureLockManager.getInstance(MainActivity.this);

            @Override
            public void onForeground() {
                Log.d(getPackageName(), "判断启动手势密码密码锁");
                if (lockManager.isGestureEnabled() && lockManager.hasGesturePassword()) {
                    //启动手势密码页面
                    startActivity(new Intent(getApplication(), GesturePasswordActivity.class));
                }
            }

            @Override
            public void onBackground() {
                lockManager.markBackground();
            }
        };

        ForegroundTracker foregroundTracker = ForegroundTracker.getInstance();
        foregroundTracker.register(getApplication(), foregroundListener);
        // Sets the tracker's activity count to 1 for this activity, which is already running when
        // the listener is registered.
        foregroundTracker.setActivityCount(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the application-level listener registered in setupGesturePassword.
        ForegroundTracker.getInstance().unregister(getApplication());//清理监听
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        tabLayout = (TabLayout) findViewById(R.id.main_tablayout);
        // The adapter wraps the fragments list, which is still empty here; initTabData fills it
        // afterwards.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // tabSelectedListener is a field initialised when the object is constructed, so it is
        // already non-null when onCreate runs.
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // A limit of 4 is more than the three neighbours any of the four pages can have, so all
        // pages stay in memory while switching tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    private void initTabData() {
        fragments.clear();
        tabTitles.clear();
        selectedTabIcons.clear();
        unselectedTabIcons.clear();

        fragments.add(new MedicalHistoryFragment());
        fragments.add(new MessagesFragment());
        fragments.add(new FoundFragment());
        fragments.add(new MyInformationFragment());

        tabTitles.add(getString(R.string.main_tab_medical));
        tabTitles.add(getString(R.string.main_tab_news));
        tabTitles.add(getString(R.string.main_tab_find));
        tabTitles.add(getString(R.string.main_tab_mine));

        selectedTabIcons.add(R.drawable.tab_home_blue);
        selectedTabIcons.add(R.drawable.tab_msg_blue);
        selectedTabIcons.add(R.drawable.tab_found_blue);
        selectedTabIcons.add(R.drawable.tab_mine_blue);

        unselectedTabIcons.add(R.drawable.tab_home_grey);
        unselectedTabIcons.add(R.drawable.tab_msg_grey);
        unselectedTabIcons.add(R.drawable.tab_found_grey);
        unselectedTabIcons.add(R.drawable.tab_mine_grey);
        // The adapter count changes from 0 to 4 here. setupTabs then rebuilds the tabs from that
        // count.
        pagerAdapter.notifyDataSetChanged();
        setupTabs();
    }

    private void setupTabs() {
        // setupWithViewPager recreates the tabs from the adapter, which drops any earlier custom
        // views, so the custom views are set after it.
        tabLayout.setupWithViewPager(viewPager);

        // Every tab starts with the grey icon. Tab 0 is the current page on first build, so it
        // gets the blue title and the selected icon directly.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.item_main_tab);

                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabNameTv = (TextView) customView.findViewById(R.id.tv_tab_home_item_name);
                    if (tabNameTv != null) {
                        // The size checks keep a tab count larger than the lists from throwing.
                        if (i < tabTitles.size()) {
                            tabNameTv.setText(tabTitles.get(i));
                            if (i == 0) {
                                UiHelper.setTextColorRes(tabNameTv, R.color.blue);
                            }
                        }
                    }

                    ImageView tabIconIv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
                    if (tabIconIv != null) {
                        if (i < unselectedTabIcons.size()) {
                            tabIconIv.setImageResource(unselectedTabIcons.get(i));
                            if (i == 0) {
                                tabIconIv.setImageResource(selectedTabIcons.get(i));
                            }
                        }
                    }
                }
            }
        }
    }

    // 外部控件设置消息红点是否显示，通过tab的索引可以指定相应的是否显示
    public void setMessageIndicator(int index, boolean show) {
        // getTabAt returns null for an out-of-range index, so a bad index does nothing. For
        // example, setMessageIndicator(1, true) shows the dot on the second tab.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            View customView = tab.getCustomView();
            if (customView != null) {
                ImageView iv_tab_new_message = (ImageView) customView.findViewById(R.id.iv_tab_new_message);
                if (iv_tab_new_message != null) {
                    iv_tab_new_message.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Switches each tab's title colour and icon between the blue and grey sets. Only a selection
     * is reported to trackTabEvent, and only when the icon view and list entry exist.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tab.getCustomView() != null) {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_home_item_name);
                if (tv != null) {
                    UiHelper.setTextColorRes(tv, R.color.blue);
                }

                ImageView iconIv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
                int i = tab.getPosition();
                if (iconIv != null && i < selectedTabIcons.size()) {
                    iconIv.setImageResource(selectedTabIcons.get(i));
                    trackTabEvent(i);
                }
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            if (tab.getCustomView() != null) {
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tv_tab_home_item_name);
                if (tv != null) {
                    UiHelper.setTextColorRes(tv, R.color.main_tab_text);
                }

                ImageView iconIv = (ImageView) tab.getCustomView().findViewById(R.id.iv_tab_home_item_icon);
                int i = tab.getPosition();
                if (iconIv != null && i < unselectedTabIcons.size()) {
                    iconIv.setImageResource(unselectedTabIcons.get(i));
                }
            }

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Maps tab positions 0 to 3 to fixed operation codes for UserBehaviorRecorder; any other
     * position records nothing.
     */
    private void trackTabEvent(int i) {
        switch (i) {
            case 0: //首页
                UserBehaviorRecorder.recordOperation(18);
                break;
            case 1: //消息
                UserBehaviorRecorder.recordOperation(19);
                break;
            case 2: //发现
                UserBehaviorRecorder.recordOperation(20);
                break;
            case 3: //我的
                UserBehaviorRecorder.recordOperation(22);
                break;
            default:
                break;
        }
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t shows the toast. A second press at t+1500 exits the app. A
            // second press at t+2500 shows the toast again and resets the time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(CommonUtil.getStringRes(R.string.twice_click_quit_qpp));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Logger.logInfo("退出系统！");
                CCPApplication.getInstance().exitApp();
            }

            // Returning true consumes the back key, so the default handling never finishes this
            // activity.
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWrapperQ eventWrapper) {
        Object object = eventWrapper.getData();
        // Only a NewHospitalBean payload switches to page 0; other payloads are ignored. The
        // instanceof test alone already rejects null.
        if (object != null && object instanceof NewHospitalBean) {
            Logger.logInfo("关联医院成功，自动跳转到病历首页：" + ((NewHospitalBean) object).getOrgName());
            viewPager.setCurrentItem(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ParamBox paramBox) {
        Object object = paramBox.getData();
        // Any String payload is logged and triggers a full restart at the welcome screen.
        if (object != null && object instanceof String) {
            Logger.logInfo("" + object);
            restartToWelcome();
        }
    }
}
