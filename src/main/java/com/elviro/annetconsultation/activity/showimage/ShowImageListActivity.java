/*
 * Shows the images behind the URL passed in the "gaoPaiYiUrl" extra in a two-column grid. onCreate
 * reads the extra, builds the grid, then asks ShowImagePresenter to load. The presenter answers
 * through showImages, which refills imageBeans, the list shared with ImageListAdapter. Tapping a
 * cell opens ChatBigImgActivity with every URL and the tapped position.
 */
package com.elviro.annetconsultation.activity.showimage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.ImageListAdapter;
import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 高拍仪/传图
 */

public class ShowImageListActivity extends MVPBaseActivity<ShowImageContract.ShowImageView, ShowImagePresenter> implements ShowImageContract.ShowImageView {

    private RecyclerView imageListView;

    /**
     * The adapter receives this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private List<ImageBean> imageBeans = new ArrayList<>();

    private ImageListAdapter imageAdapter;

    private String imageUrl;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image_list);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or extra leaves imageUrl null, and the presenter treats that as
            // empty and answers with no images.
            imageUrl = intent.getStringExtra("gaoPaiYiUrl");
        }

        initViews();

        // The views must exist first, because the presenter may call showImages at once, and
        // showImages uses imageAdapter.
        presenter.loadImages(imageUrl);
    }

    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        titleView = findViewById(R.id.tv_title);

        imageListView = findViewById(R.id.rv_image_list);
        imageListView.setLayoutManager(new GridLayoutManager(this, 2));

        imageAdapter = new ImageListAdapter(this, imageBeans);
        imageListView.setAdapter(imageAdapter);

        imageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While the grid scrolls, the adapter is put in cache mode; once scrolling
                // settles, cache mode is switched off and the whole grid is rebound.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageAdapter.setCacheMode(false);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    imageAdapter.setCacheMode(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        imageAdapter.setListener((position) -> {
            // URLs are collected in grid order, so position points at the same image within
            // imgUrl; tapping the third cell, for example, sends position 2.
            ArrayList<String> imgUrls = new ArrayList<>();
            for (ImageBean imageBean : imageBeans) {
                imgUrls.add(imageBean.getUrl());
            }
            Intent intent = new Intent(ShowImageListActivity.this, ChatBigImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("imgUrl", imgUrls);
            bundle.putInt("position", position);
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }


    @Override
    public void showImages(LisImageBean lisImageBean) {
        // Clearing first means a null bean and an empty URL list both end in an empty grid.
        imageBeans.clear();
        if (lisImageBean == null) {
            imageAdapter.notifyDataSetChanged();
        } else {
            ArrayList<String> url = lisImageBean.getAllImageUrl();
            if (url != null && url.size() > 0) {
                for (String s : url) {
                    // Each URL becomes one cell with an empty first field, so three URLs fill two
                    // rows of the two-column grid.
                    imageBeans.add(new ImageBean("", s));
                }
                imageAdapter.notifyDataSetChanged();
            } else {
                imageAdapter.notifyDataSetChanged();
            }
        }

    }
}
