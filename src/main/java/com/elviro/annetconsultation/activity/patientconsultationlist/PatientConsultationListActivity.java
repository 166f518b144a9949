package com.elviro.annetconsultation.activity.patientconsultationlist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.OnItemSelectListener;
import com.elviro.annetconsultation.adapter.ConsultationListAdapter2;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.engine.event.ResultBox;
import com.elviro.annetconsultation.util.ToastUtil;
import com.elviro.annetconsultation.util.Logger;
import com.elviro.annetconsultation.util.CommonUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultationszxyyl.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PatientConsultationListActivity extends MVPBaseActivity<PatientConsultationListContract.ConsultationListView, PatientConsultationListPresenter> implements View.OnClickListener,
        PatientConsultationListContract.ConsultationListView {

    private ImageView backButton;
    private ImageView consultationUnreadDot;
    private ImageView transUnreadDot;
    private LinearLayout consultationTab;
    private LinearLayout transConsultationTab;

    private TextView leftTabTip;
    private TextView rightTabTip;
    private SwipeRefreshLayout refreshLayout;

    private SwipeMenuRecyclerView consultationList;
    private ConsultationListAdapter2 consultationAdapter;

    private List<Consultation> consultations = new ArrayList<>();

    /**
     * One list and one adapter serve both tabs. This flag decides which presenter call refresh and
     * scroll-to-bottom make.
     */
    private boolean showingConsultations = true;


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if ( showingConsultations ) {
                // Refresh always reloads from page 1 and replaces the list rather than appending.
                presenter.loadConsultations(1, false);
            } else {
                presenter.loadTransConsultations(1, false);
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // True once the list cannot scroll further down. It is checked on every scroll
            // callback, so a load-more call can be made several times while at the bottom.
            if ( !recyclerView.canScrollVertically(1) ) {
                if ( showingConsultations ) {
                    presenter.loadMoreConsultations();
                } else {
                    presenter.loadMoreTransConsultations();
                }
            }
        }
    };

    private SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_width);
            rightMenu.addMenuItem(new SwipeMenuItem(PatientConsultationListActivity.this).setBackground(R.color.common_bg_dark_gray).setText(CommonUtil.getStringRes(R.string.trans_consultation1)).setTextColor(Color.WHITE).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        }
    };
    private SwipeMenuItemClickListener menuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge closeable) {
            int adapterPosition = closeable.getAdapterPosition();
            closeable.closeMenu();
            // An empty list or a position outside 0..size-1, such as -1, is ignored. Only a
            // non-null consultation is sent to prepareReferral.
            if ( consultations == null || consultations.size() < 1 ) {
                Logger.logInfo(PatientConsultationListActivity.class, "onItemClick ---- mData == null || mData.size() < 1");
            } else if ( adapterPosition < 0 || adapterPosition > consultations.size() - 1 ) {
            } else {
                Consultation consultation = consultations.get(adapterPosition);
                if ( consultation == null ) {
                    Logger.logInfo(PatientConsultationListActivity.class, "consultation == null");
                } else {
                    presenter.prepareReferral(consultation);
                }
            }
        }
    };

    /**
     * 列表项请求把会诊转为转诊
     */
    public void startReferral(Consultation consultation) {
        presenter.prepareReferral(consultation);
    }

    private OnItemSelectListener itemClickListener = new OnItemSelectListener() {
        @Override
        public void onItemSelected(int position) {
            // Same bounds rule as the swipe menu: positions outside 0..size-1 are dropped
            // silently.
            if ( consultations == null || consultations.size() < 1 ) {
                Logger.logInfo(PatientConsultationListActivity.class, "onItemClick ---- mData == null || mData.size() < 1");
            } else if ( position < 0 || position > consultations.size() - 1 ) {
            } else {
                Consultation consultation = consultations.get(position);
                presenter.openConsultation(consultation);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_consultation_list);
        // Views and the adapter must exist before the presenter is initialised, since its
        // callbacks touch them.
        bindViews();
        presenter.init(this);
        // Paired with unregister in onDestroy.
        presenter.register();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only on the first show.
        presenter.updateAdapter(consultations, consultationAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_patient_consultation_back);
        backButton.setOnClickListener(this);
        consultationTab = (LinearLayout) findViewById(R.id.ll_consultation_record);
        consultationTab.setOnClickListener(this);
        transConsultationTab = (LinearLayout) findViewById(R.id.ll_trans_consultation_record);
        transConsultationTab.setOnClickListener(this);
        consultationUnreadDot = (ImageView) findViewById(R.id.iv_news_consultation_no_read);
        transUnreadDot = (ImageView) findViewById(R.id.iv_news_trans_no_read);
        leftTabTip = (TextView) findViewById(R.id.tv_tab_left_tip);
        rightTabTip = (TextView) findViewById(R.id.tv_tab_right_tip);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        consultationList = (SwipeMenuRecyclerView) findViewById(R.id.swipe_target);
        refreshLayout.setOnRefreshListener(refreshListener);
        consultationList.setLayoutManager(new LinearLayoutManager(this));
        consultationList.setHasFixedSize(true);// 如果Item够简单，高度是确定的，打开FixSize将提高性能。
        consultationList.setItemAnimator(new DefaultItemAnimator());
        consultationList.addItemDecoration(new DividerItemDecoration());
        consultationList.setSwipeMenuItemClickListener(menuItemClickListener);
        if ( consultationAdapter == null ) {
            consultationAdapter = new ConsultationListAdapter2(this, consultations);
            consultationAdapter.setClickListener(itemClickListener);
            consultationList.setAdapter(consultationAdapter);
        }
        consultationList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onClick(View v) {
        switch ( v.getId() ) {
            case R.id.iv_patient_consultation_back:
                finish();
                break;
            case R.id.ll_consultation_record:
                // Switches the flag before loading, so later refresh and scroll calls target this
                // tab.
                showConsultationTab();
                presenter.loadConsultations(1, false);
                break;
            case R.id.ll_trans_consultation_record:
                showTransTab();
                presenter.loadTransConsultations(1, false);
                break;
        }
    }

    public void showConsultationTab() {
        showingConsultations = true;
        leftTabTip.setVisibility(View.VISIBLE);
        rightTabTip.setVisibility(View.GONE);
    }

    public void showTransTab() {
        showingConsultations = false;
        leftTabTip.setVisibility(View.GONE);
        rightTabTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void showConsultations(List<Consultation> consultations, boolean append) {
        // Stops the refresh spinner whether or not data arrived. With append false, the list is
        // emptied first, so a null result leaves it empty.
        refreshLayout.setRefreshing(false);
        if ( !append ) {
            this.consultations.clear();
        }
        if ( consultations != null ) {
            this.consultations.addAll(consultations);
            // An empty page shows a no-more-data toast, but what is already loaded is kept.
            if ( consultations.size() == 0 ) {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.no_more_consultation));
            }
        }
        consultationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConsultationLoadFailed(String error) {
        // A failure only stops the spinner and logs; the current list is left as it is.
        refreshLayout.setRefreshing(false);
        Logger.logInfo(PatientConsultationListActivity.class, "getConsultationFail ---- " + error);
    }

    @Override
    public void showTransConsultations(List<Consultation> consultations, boolean append) {
        // Same rules as showConsultations; only the empty-page message differs.
        refreshLayout.setRefreshing(false);
        if ( !append ) {
            this.consultations.clear();
        }
        if ( consultations != null ) {
            this.consultations.addAll(consultations);
            if ( consultations.size() == 0 ) {
                ToastUtil.showToast(CommonUtil.getStringRes(R.string.no_more_trans_consultation));
            }
        }
        consultationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTransLoadFailed(String error) {
        refreshLayout.setRefreshing(false);
        Logger.logInfo(PatientConsultationListActivity.class, "getTransFail ---- " + error);
    }

    @Override
    public void setTransUnreadVisible( boolean show ) {
        transUnreadDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setConsultationUnreadVisible( boolean show ) {
        consultationUnreadDot.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Delivered on the main thread because it touches the adapter. Only events carrying a
     * MessageItem trigger an unread recount.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent( ResultBox message ) {
        if ( message.getValue() instanceof MessageItem ) {
            if ( consultationAdapter != null ) {
                presenter.updateUnreadCounts(consultations);
                consultationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 准备转诊
     *
     * @param bean 会诊
     */
    public void readyToReferral( Consultation bean ) {
        // A null consultation is logged and ignored. Otherwise the list is refreshed after the
        // referral is prepared.
        if ( bean == null ) {
            Logger.logInfo(PatientConsultationListActivity.class, "readyToReferral ---- bean == null");
            return;
        }
        presenter.prepareReferral(bean);
        presenter.updateAdapter(consultations, consultationAdapter);
    }
}
