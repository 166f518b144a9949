/*
 * Shows a patient's photo attachments in a two-column grid backed by a presenter. newInstance
 * stores orgCode and patientSno as arguments. On first creation the fragment builds its views,
 * attaches a new presenter, reads those arguments and requests a load. The presenter answers
 * through showPhotos, which converts the attachments into ImageBeans for the adapter. Tapping an
 * image opens ChatBigImgActivity with every URL and the tapped index, and pull-to-refresh repeats
 * the load.
 */
package com.elviro.annetconsultation.fragment.conditionphoto;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.ImageListAdapter;
import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊影像
 */

public class ConditionPhotoFragment extends Fragment implements ConditionPhotoContract.ConditionPhotoView {

    private String orgCode;
    private String patientSno;

    private View rootView;
    private RecycleEmptyView photoList;
    private SwipeRefreshLayout refreshLayout;

    private List<ImageBean> photos = new ArrayList<>();
    private ImageListAdapter photoAdapter;

    private ConditionPhotoContract.ConditionPhotoPresenter presenter;

    /**
     * The keys "orgCode" and "patientSno" must match the ones onCreateView reads back.
     */
    public static ConditionPhotoFragment newInstance(String orgCode, String patientSno){
        ConditionPhotoFragment fragment = new ConditionPhotoFragment();
        Bundle args = new Bundle();
        args.putString("orgCode", orgCode);
        args.putString("patientSno", patientSno);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the first call builds the views and loads; later calls return the cached view
        // without reloading.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_condition_photo, container, false);
            presenter = new ConditionPhotoPresenterImpl();
            // The view is attached before loadPhotos so that the presenter's callback has
            // somewhere to deliver results.
            presenter.attachView(this);
            initViews(rootView);
            Bundle bundle = getArguments();
            if (bundle != null){
                patientSno = bundle.getString("patientSno");
                orgCode = bundle.getString("orgCode");
            }
            // Runs even when arguments are missing; the presenter then logs the empty field and
            // makes no request.
            presenter.loadPhotos(orgCode, patientSno);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching lets API callbacks that arrive after destruction be dropped instead of
        // touching this fragment.
        presenter.detachView();
    }

    private void initViews(View rootView) {
        photoList = (RecycleEmptyView) rootView.findViewById(R.id.rv_show_photo);
        photoList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        photoList.setEmptyView(rootView.findViewById(R.id.ll_no_context));
        photoAdapter = new ImageListAdapter(getContext(), photos);
        photoList.setAdapter(photoAdapter);
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Cache mode is on while the list moves. When scrolling stops it is turned off and
                // the full list is rebound.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滚动时刷新列表
                    photoAdapter.setCacheMode(false);
                    photoAdapter.notifyDataSetChanged();
                } else {
                    photoAdapter.setCacheMode(true);
                }
                super.onScrollStateChanged(recyclerView,newState);
            }
        });
        photoAdapter.setListener(position -> {
            // URLs are rebuilt from photos on every tap, so the clicked position indexes the same
            // order the grid shows.
            ArrayList<String> urls = new ArrayList<>();
            for (ImageBean bean:photos){
                urls.add(bean.getUrl());
            }
            Intent intent = new Intent(getContext(),ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl",urls);
            bundle.putInt("position",position);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.srl_refresh_photo);
        refreshLayout.setColorSchemeResources(R.color.common_bg_blue);
        refreshLayout.setOnRefreshListener(() -> {
            presenter.loadPhotos(orgCode, patientSno);
            // The spinner is cleared after 1000 ms whether or not the load has finished, because
            // showPhotos never touches it.
            refreshLayout.postDelayed(() -> {
                if (refreshLayout != null &&refreshLayout.isRefreshing()){
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        });
    }

    @Override
    public void showPhotos(ArrayList<PhotoModeAttachment> result) {
        // photos is cleared first, so a null or empty result leaves the grid empty and shows the
        // no-content view; each attachment becomes an ImageBean with an empty first argument and
        // its attachment URL.
        photos.clear();
        if (result != null && result.size() > 0){
            for (PhotoModeAttachment bean:result){
                photos.add(new ImageBean("",bean.getAttachmentUrl()));
            }
            photoAdapter.setImages(photos);
            photoAdapter.notifyDataSetChanged();
        } else {
            photoAdapter.setImages(photos);
            photoAdapter.notifyDataSetChanged();
        }
    }
}
