/*
 * Shows an address-book screen with three swipeable tabs (friends, group chats, hospital contacts)
 * under a top bar. onCreate inflates the layout, then initView binds the views, builds the
 * fragment and title lists in matching order, and wires them through FragmentListPagerAdapter2 to
 * the ViewPager and the TabLayout. Only after that is the status-bar mode set and the top view
 * adjusted. The add and search buttons both open SearchActivity, and the back button finishes the
 * screen.
 */
package com.elviro.annetconsultation.activity.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.SearchActivity;
import com.elviro.annetconsultation.adapter.FragmentListPagerAdapter2;
import com.elviro.annetconsultation.fragment.friendaddress.FriendAddressFragment;
import com.elviro.annetconsultation.fragment.groupchataddress.GroupChatFragment;
import com.elviro.annetconsultation.fragment.organizationfriendsaddress.OrganizationFriendsFragment;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.StatusBarUtil;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */

public class AddressBookActivity extends MVPBaseActivity<AddressBookView, Object> implements View.OnClickListener, AddressBookView{


    private View topView;
    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private ImageView addButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter2 pagerAdapter;
    /**
     * fragments and tabTitles are parallel lists: index i of each describes the same tab, so any
     * tab added or reordered must change both lists in step.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        initView();
        // adjustTopView runs only when setStatusBarMode returns true, and it must come after
        // initView because topView is assigned there.
        if (StatusBarUtil.setStatusBarMode(this, true)) {
            StatusBarUtil.adjustTopView(this, topView);
        }
    }

    private void initView() {
        topView = findViewById(R.id.top_view);
        backButton = (ImageView) findViewById(R.id.iv_top_bar_left);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        searchButton = (ImageView) findViewById(R.id.iv_top_bar_search);
        addButton = (ImageView) findViewById(R.id.iv_top_bar_add);
        tabLayout = (TabLayout) findViewById(R.id.tb_address_book_tab);
        viewPager = (ViewPager) findViewById(R.id.vp_address_book);

        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        fragments.add(new FriendAddressFragment());
        fragments.add(new GroupChatFragment());
        fragments.add(new OrganizationFriendsFragment());
        tabTitles.add("好友");
        tabTitles.add("群聊");
        tabTitles.add("医院联系人");
        if (pagerAdapter == null){
            pagerAdapter = new FragmentListPagerAdapter2(getSupportFragmentManager(),fragments,tabTitles);
        }

        // With three pages, a limit of 2 keeps every other page within range of the current one,
        // so all three fragments stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter has to be
        // set on the line before.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View view) {
        // titleView is registered with this listener but has no case here, so clicks on the title
        // do nothing.
        switch (view.getId()){
            case R.id.iv_top_bar_add:
                Intent intent =new Intent(getContext(), SearchActivity.class);
                // The add and search buttons differ only in the "fromActivity" extra handed to
                // SearchActivity.
                intent.putExtra("fromActivity","NewFriendActivity");
                startActivity(intent);
                break;
            case R.id.iv_top_bar_search:
                Intent intent1 = new Intent(AddressBookActivity.this, SearchActivity.class);
                intent1.putExtra("fromActivity", "TabContactsFragment");
                startActivity(intent1);
                break;
            case R.id.iv_top_bar_left:
                finish();
                break;
        }
    }
}
