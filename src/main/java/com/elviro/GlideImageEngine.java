package com.elviro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.e;
import com.bumptech.glide.g;
import com.zhihu.matisse.a.a_2;

/**
 * {@link com.zhihu.matisse.a.a_2} implementation backed by Glide.
 */
public class GlideImageEngine implements a_2 {

	// square image of the given size with a placeholder drawable
	@Override
	public void a(Context context, int resize, Drawable holder, ImageView imageView, Uri uri) {
		// resize is passed as both dimensions, so a resize of 200 requests 200x200.
		e options = new e()
				.e()
				.a(holder)
				.a(resize, resize);
		// The two square loaders differ only in the call after c_2.b(context): f() here, g() in b.
		c_2.b(context).f()
				.a(uri)
				.a(options)
				.a(imageView);
	}

	// square image of the given size with a placeholder drawable
	@Override
	public void b(Context context, int resize, Drawable holder, ImageView imageView, Uri uri) {
		e options = new e()
				.e()
				.a(holder)
				.a(resize, resize);
		c_2.b(context).g()
				.a(uri)
				.a(options)
				.a(imageView);
	}

	// image limited to maxW x maxH, loaded with high priority
	@Override
	public void a(Context context,
	              final int maxW, final int maxH, final ImageView imageView, final Uri uri) {
		// Unlike b below, this overload adds g.HIGH and calls a(uri) straight on c_2.b(context),
		// with neither f() nor g().
		e options = new e()
				.e()
				.a(maxW, maxH)
				.a(g.HIGH);
		c_2.b(context).a(uri).a(options).a(imageView);
	}

	// image limited to maxW x maxH
	@Override
	public void b(Context context, final int maxW, final int maxH, final ImageView imageView, final Uri uri) {
		e options = new e()
				.e()
				.a(maxW, maxH);
		c_2.b(context).g()
				.a(uri)
				.a(options)
				.a(imageView);
	}
}
