/*
 * The grid calls this per item: generateImageView creates the cell, centre-cropped by default and
 * overridable, and showImage fills it after the cell has been added.
 */
package com.elviro.annetconsultation.view.NineGridImageView;

import android.content.Context;
import android.widget.ImageView;

/**
 * 九宫格中每张图片的显示方式
 */
public abstract class NineGridAdapter<T> {

    protected abstract void showImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
