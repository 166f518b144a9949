/*
 * Drives a RecyclerView of images in two modes. In normal mode each bind loads the URL with a
 * progress bar, marks the bean as loading and records the position in selectedPositions. In cache
 * mode only positions already recorded are loaded, without progress; the rest show a fixed
 * placeholder drawable. The intended order is to bind rows in normal mode first and then call
 * setCacheMode(true). Each bind stores the position as the item view's tag, which the click
 * handler reports to the listener.
 */
package com.elviro.annetconsultation.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elviro.annetconsultation.bean.ImageBean;
import com.elviro.annetconsultation.ui.UiHelper;
import com.elviro.annetconsultationszxyyl.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImageListAdapter extends RecyclerView.Adapter {
    private List<ImageBean> images;
    private OnItemSelectListener listener;
    private Context context;
    /**
     * Positions, not beans, that were bound in normal mode. Shown code only adds to it, so after
     * setImages it still refers to positions in the earlier list.
     */
    private Set<Integer> selectedPositions = new HashSet<>();
    /**
     * Starts false, so the first binds load with progress and fill selectedPositions.
     */
    private boolean cacheMode = false;


    public ImageListAdapter(Context context, List<ImageBean> viewDataList) {
        this.images = viewDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ImageViewHolder) holder, position);
    }

    @NonNull
    public ImageViewHolder createImageViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_list, parent, false);
        return new ImageViewHolder(rootView);
    }

    public void bindViewHolder(@NonNull ImageViewHolder holder, int position) {
        // A null list or a position past its end returns early, leaving the holder showing
        // whatever it had before.
        if (images == null || images.size() <= position) {
            return;
        }
        // The click listener reads this tag, so a tap reports the position from the row's last
        // bind.
        holder.itemView.setTag(position);

        ProgressBar progressBar = holder.progressBar;
        ImageView imageView = holder.imageView;
        ImageBean bean = images.get(position);
        if (bean != null) {
            String url = bean.getUrl();
            if (!cacheMode) {
                bean.setLoading(true);
                UiHelper.loadImageWithProgress(progressBar, imageView, url);
                if (!selectedPositions.contains(position)) {
                    selectedPositions.add(position);
                }
            } else {
                // For example, if rows 0 to 3 were bound in normal mode, then in cache mode row 2
                // loads its URL again, while row 5 shows the placeholder.
                if (selectedPositions.contains(position)) {
                    UiHelper.loadImage(url, imageView);
                } else {
                    imageView.setImageResource(R.drawable.annet_homepage_image);
                }
            }

        }
    }


    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ProgressBar progressBar;

        ImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.pv_image);
            progressBar = itemView.findViewById(R.id.progress);

            itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // Unboxes the tag set in bindViewHolder; the row must have been bound before
                    // it is tapped.
                    int tag = (int) view.getTag();
                    listener.onItemSelected(tag);
                }
            });
        }
    }

    /**
     * Does not notify the adapter; the new mode applies to rows as they are next bound.
     */
    public void setCacheMode(boolean cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list reference only; the caller must notify the adapter for rows to refresh.
     */
    public void setImages(List<ImageBean> images) {
        this.images = images;
    }
}
