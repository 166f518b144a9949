/*
 * Shows an image with a progress overlay built from an inflated layout: a mask view above the
 * image and a percentage label. setProgress shrinks the mask's height as progress rises and hides
 * both the mask and the label at 100; getImageView gives callers the inner ImageView to load
 * content into.
 */
package com.elviro.annetconsultation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultationszxyyl.R;

/**
 * 自定义带进度图片控件
 **/

@SuppressLint("AppCompatCustomView")
public class ProgressImageView extends RelativeLayout{

    private View contentView;
    private Context context;
    private TextView progressText;
    private ImageView imageView;
    private View markView;

    public ProgressImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    public ProgressImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.progress_image_view, this);
        imageView = contentView.findViewById(R.id.imageView);
        markView = contentView.findViewById(R.id.v_mark);
        progressText = contentView.findViewById(R.id.tv_progress);
    }

    public void setProgress(int progress){
        ViewGroup.LayoutParams pa = markView.getLayoutParams();
        // The mask covers the unfinished share of this view's current height, e.g. a height of 200
        // at 30% gives 200 * 70 / 100 = 140. Multiplying before dividing keeps integer precision;
        // getHeight() is 0 until layout.
        pa.height = getHeight()*(100-progress)/100;
        markView.setLayoutParams(pa);
        progressText.setText(progress+"%");
        // Only exactly 100 hides them, and nothing here makes them visible again afterwards.
        if(progress == 100){
            progressText.setVisibility(GONE);
            markView.setVisibility(GONE);
        }
    }

    public ImageView getImageView(){
        return imageView;
    }

}
