/*
 * The view draws a fitted overview bitmap of the whole image, a blue rectangle marking the part
 * shown in the main view, and the current zoom as a red percentage near the top. NdpiActivity
 * supplies the image size through setImageSize, the bitmap through setBitmap and the viewport
 * through updateRegion. All three depend on dstRect, which onLayout resets to the full view and
 * setBitmap narrows to the letterboxed area. A layout change also broadcasts the local action the
 * activity waits for before it reads view sizes.
 */
package com.elviro.annetconsultation.ndpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;

@SuppressLint("DrawAllocation")
public class MapView extends View {

	private Bitmap bitmap = null;
	private Context context = null;
	private Rect srcRect = null;
	private RectF dstRect = null;
	private int imageWidth = 0;
	private int imageHeight = 0;
	private int ndpiViewWidth = 0;
	private int ndpiViewHeight = 0;
	private int width = 0;
	private int height = 0;
	
	private Paint borderPaint = null;
	private Paint textPaint = null;
	
	/**
	 * Viewport outline in view pixels; it stays at -1 coordinates until the first updateRegion.
	 */
	private RectF viewportRect = null;
	private boolean dirty = false;
	
	private long lastUpdateTime = 0;
	private float[] pivot = new float[2];	
	
	/**
	 * Last positive zoom factor from updateRegion, drawn as a percentage.
	 */
	private double scale = 1.0f;
	

	//----------------------------------------------------------------------------
	// constructor
	//----------------------------------------------------------------------------
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		viewportRect = new RectF(-1, -1, -1, -1);
		srcRect = new Rect(-1, -1, -1, -1);
		dstRect = new RectF(-1, -1, -1, -1);
		resetPivotPoint();
		
		initPaints();
	}
	

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed) {
			width = getWidth();
			height = getHeight();
			// Resets the drawing area to the full view; a later setBitmap narrows it again.
			dstRect.set(0, 0, width, height);
            Intent intent = new Intent("com.elviro.dicomcontrol.MainActivity");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(bitmap != null) {
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}
		
		if(borderPaint != null) {
			canvas.drawRect(viewportRect, borderPaint);
		}
		
		if(textPaint != null) {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");

			String factor = decimalFormat.format(scale * 100) + "%";
		
			float[] widths = new float[factor.length()];		
			int numOfChars = textPaint.getTextWidths(factor, widths);	
			float textWidth = 0;
			for(int i = 0; i < numOfChars; i++) {
				textWidth += widths[i];
			}
		
			// Sums the per-character widths to centre the label horizontally; the baseline sits 70
			// px from the top.
			float left = ((float)width * 1.0f - textWidth) / 2.0f;
			canvas.drawText(factor, left, 70, textPaint);			
		}
	}


	
	//----------------------------------------------------------------------------
	// void resetPivotPoint(void)
	//----------------------------------------------------------------------------
	private final void resetPivotPoint() {
		pivot[0] = -1;
		pivot[1] = -1;
	}
	
	
	//----------------------------------------------------------------------------
	// void initPaints(void)
	//----------------------------------------------------------------------------
	private void initPaints() {
		borderPaint = new Paint(Paint.DITHER_FLAG);
		borderPaint.setStyle(Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.BLUE);
		borderPaint.setAntiAlias(true);
		
		textPaint = new Paint(Paint.DITHER_FLAG);
		textPaint.setStyle(Style.STROKE);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.RED);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(40);
	}
	
	public void setImageSize(int iw, int ih, int nw, int nh) {
		imageWidth = iw;
		imageHeight = ih;
		ndpiViewWidth = nw;
		ndpiViewHeight = nh;
	}

	/**
	 * Maps image-space coordinates to view pixels using the ratio of the fitted bitmap area to the
	 * full image size, and w and h act as right and bottom edges, not sizes. Example: dstRect 400
	 * wide at left 0 with imageWidth 40000 gives xFactor 0.01, so x 10000 lands at 100. A scale of
	 * zero or below keeps the previous percentage.
	 */
	public void updateRegion(float x, float y, float w, float h, double s) {
		float xFactor = dstRect.width() / ((float)imageWidth * 1.0f);
		float yFactor = dstRect.height() / ((float)imageHeight * 1.0f);
		
		float left = x * xFactor + dstRect.left;
		float top = y * yFactor + dstRect.top;
		float right  = w * xFactor + dstRect.left;
		float bottom = h * yFactor + dstRect.top;
		
		viewportRect.set(left, top, right, bottom);
		
		if(s > 0) {
			scale = s;	
		}
		invalidate();
	}
	
	//----------------------------------------------------------------------------
	// void setBitmap(Bitmap bitmap)
	//----------------------------------------------------------------------------
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = null;
		this.bitmap = bitmap;
		
		if(this.bitmap != null) {
			int bitmapWidth  = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			srcRect.set(0, 0, bitmapWidth, bitmapHeight);
			
			// Fits the bitmap inside the view, keeping its aspect ratio and centring it on the
			// other axis. When it is larger than the view in either direction, the
			// cross-multiplied comparison (done in long to avoid int overflow) picks the tighter
			// axis. For example, 800x200 in a 400x300 view gives 240000 > 80000, factor 0.5 and
			// offset 100, so dstRect becomes (0,100,400,200).
			if((bitmapWidth > width) || (bitmapHeight > height)) {
				if((long)bitmapWidth * height > (long)bitmapHeight * width) {
					float factor = (float)width / ((float)bitmapWidth * 1.0f);
					float offset = ((float)height - factor * (float)bitmapHeight) / 2.0f;
					dstRect.set(0, offset, width, height - offset);
				} else {
					float factor = (float)height / ((float)bitmapHeight * 1.0f);
					float offset = ((float)width - factor * (float)bitmapWidth) / 2.0f;
					dstRect.set(offset, 0, width - offset, height);					
				}		
			} else {
				// A bitmap that fits is stretched to the view's width when it is landscape or
				// square, and to the view's height otherwise.
				if(bitmapWidth >= bitmapHeight) {
					float factor = (float)width / ((float)bitmapWidth * 1.0f);
					float offset = ((float)height - factor * (float)bitmapHeight) / 2.0f;	
					dstRect.set(0, offset, width, height - offset);
				} else {
					float factor = (float)height / ((float)bitmapHeight * 1.0f);
					float offset = ((float)width - factor * (float)bitmapWidth) / 2.0f;
					dstRect.set(offset, 0, width - offset, height);					
				}
			}
		}		
	}
}
