package com.elviro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * {@link com.zhihu.matisse.engine.ImageEngine} implementation backed by Glide.
 */
public class GlideImageEngine implements ImageEngine {

	// square image of the given size with a placeholder drawable
	@Override
	public void loadThumbnail(Context context, int resize, Drawable holder, ImageView imageView, Uri uri) {
		// resize is passed as both dimensions, so a resize of 200 requests 200x200.
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.placeholder(holder)
				.override(resize, resize);
		// The two square loaders differ only in the call after Glide.with(context): asBitmap() here, asGif() in loadGifThumbnail.
		Glide.with(context).asBitmap()
				.load(uri)
				.apply(options)
				.into(imageView);
	}

	// square image of the given size with a placeholder drawable
	@Override
	public void loadGifThumbnail(Context context, int resize, Drawable holder, ImageView imageView, Uri uri) {
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.placeholder(holder)
				.override(resize, resize);
		Glide.with(context).asGif()
				.load(uri)
				.apply(options)
				.into(imageView);
	}

	// image limited to maxW x maxH, loaded with high priority
	@Override
	public void loadImage(Context context,
	              final int maxW, final int maxH, final ImageView imageView, final Uri uri) {
		// Unlike loadGifImage below, this overload adds Priority.HIGH and calls load(uri) straight on
		// Glide.with(context), with neither asBitmap() nor asGif().
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.override(maxW, maxH)
				.priority(Priority.HIGH);
		Glide.with(context).load(uri).apply(options).into(imageView);
	}

	// image limited to maxW x maxH
	@Override
	public void loadGifImage(Context context, final int maxW, final int maxH, final ImageView imageView, final Uri uri) {
		RequestOptions options = new RequestOptions()
				.centerCrop()
				.override(maxW, maxH);
		Glide.with(context).asGif()
				.load(uri)
				.apply(options)
				.into(imageView);
	}
}
