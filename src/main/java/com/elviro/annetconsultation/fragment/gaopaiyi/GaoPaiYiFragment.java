/*
 * Shows the images listed at a URL, given when the fragment is created, in a two-column grid.
 * ImageListLoader fetches the list and calls onImageListLoaded, which refills the shared images
 * list and refreshes the adapter. Tapping an image opens ChatBigImgActivity with every URL and the
 * tapped position. The loader's listener is cleared in onDestroy, so a response that arrives later
 * is not delivered to this fragment.
 */
package com.elviro.annetconsultation.fragment.gaopaiyi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.adapter.ImageListAdapter;
import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.bean.LisImageBean;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.annetconsultationszxyyl.R;

import java.util.ArrayList;
import java.util.List;

public class GaoPaiYiFragment extends Fragment implements GaoPaiYiCallbacks.ImageListListener {

    private View rootView;
    private RecycleEmptyView recyclerView;
    private ImageListAdapter imageAdapter;
    private List<ImageBean> images = new ArrayList<>();
    private String url;// 高拍仪图片获取接口URL
    private ImageListLoader imageLoader;

    /**
     * The URL is stored under "gaoPaiYiUrl", which onCreateView reads back.
     */
    public static GaoPaiYiFragment newInstance(String url) {
        GaoPaiYiFragment fragment = new GaoPaiYiFragment();
        Bundle args = new Bundle();
        args.putString("gaoPaiYiUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Setup and the network load happen only on the first view creation; a recreated view
        // reuses rootView and does not reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gao_pai_yi, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                url = bundle.getString("gaoPaiYiUrl");
            }
            // The listener must be set before loading, because an empty URL is reported straight
            // away, before loadImageList returns.
            imageLoader = new ImageListLoader();
            imageLoader.setListener(this);
            initRecyclerView(rootView);
            // If there were no arguments, url is null, the loader reports null, and the grid stays
            // empty.
            imageLoader.loadImageList(url);
        }
        return rootView;
    }

    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayout ll_no_context = rootView.findViewById(R.id.ll_no_context);
        recyclerView.setEmptyView(ll_no_context);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // 设置图片适配器
        imageAdapter = new ImageListAdapter(getContext(),images);
        recyclerView.setAdapter(imageAdapter);
        // 监听滑动状态
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE: cache mode is on while the list
                // moves, and when it stops, cache mode is turned off and every item is rebound.
                if (newState == 0) {
                    imageAdapter.setCacheMode(false);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    imageAdapter.setCacheMode(true);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        imageAdapter.setListener(position -> {
            ArrayList<String> list = new ArrayList<>();
            // The URL list is built from images at click time, so position indexes the same order
            // the grid shows.
            for (ImageBean image : images) {
                list.add(image.getUrl());
            }
            Intent i = new Intent(getContext(), ChatBigImgActivity.class);
            Bundle b = new Bundle();
            b.putStringArrayList("imgUrl", list);
            b.putInt("position", position);
            i.putExtras(b);
            startActivity(i);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.clearListener();
        }
    }

    @Override
    public void onImageListLoaded(LisImageBean data) {
        // images is the list the adapter was built with; clearing it first means a null or empty
        // result leaves an empty grid instead of stale images.
        images.clear();
        if (data == null) {
            // 设置列表数据
            imageAdapter.setImages(images);
            imageAdapter.notifyDataSetChanged();
        } else {
            ArrayList<String> allImageUrl = data.getAllImageUrl();
            if (allImageUrl != null && allImageUrl.size() > 0) {
                for (String s : allImageUrl) {
                    // Each URL becomes an ImageBean with an empty first argument and the URL as
                    // the second.
                    images.add(new ImageBean("", s));
                }
                // 设置列表数据
                imageAdapter.setImages(images);
                imageAdapter.notifyDataSetChanged();
            } else {
                // 设置列表数据
                imageAdapter.setImages(images);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }
}
