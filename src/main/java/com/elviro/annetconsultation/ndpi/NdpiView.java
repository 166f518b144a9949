/*
 * The view draws one tile bitmap from srcRect into dstRect and shifts or scales that placement
 * during gestures without reloading. After each new tile, NdpiActivity calls setBitmap, setSource,
 * setDestRect and then saveBaseRect. pan and zoom always start from that saved base rectangle, so
 * repeated calls during a gesture replace each other rather than accumulate. A layout change
 * resets the destination to the whole view and broadcasts the local action NdpiActivity waits for.
 */
package com.elviro.annetconsultation.ndpi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class NdpiView extends View {

	private Bitmap bitmap = null;
	/**
	 * Source-region size from setSource; zoom divides the on-screen diagonal by the diagonal of
	 * this size.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	private Rect srcRect = null;
	private RectF dstRect = null;	
	private RectF baseRect = null;
	
	private Context context = null;
	
	/**
	 * Last factor computed by zoom; pan returns it unchanged.
	 */
	private double scale = 1.0f;
		
	//----------------------------------------------------------------------------
	// NdpiView
	//----------------------------------------------------------------------------
	public NdpiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		srcRect = new Rect(-1, -1, -1, -1);
		dstRect = new RectF(-1, -1, -1, -1);
		baseRect = new RectF(-1, -1, -1, -1);
	}

	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed) {
			// The destination covers the whole view until refreshView sets a placement.
			dstRect.set(0, 0, getWidth(), getHeight());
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
	}


	//----------------------------------------------------------------------------
	// setBitmap
	//----------------------------------------------------------------------------
	public void setBitmap(Bitmap b) {
		bitmap = b;
	}
	
	//----------------------------------------------------------------------------
	// setSource
	//----------------------------------------------------------------------------	
	public void setSource(int left, int top, int right, int bottom, float w, float h) {
		srcRect.set(left, top, right, bottom);
		scaleX = w;
		scaleY = h;
	}
	
	//----------------------------------------------------------------------------
	// 设置目标区域
	//---------------------------------------------------------------------------
	public void setDestRect(float left, float top, float right, float bottom) {
		dstRect.set(left, top, right, bottom);
	}
	
	
	//----------------------------------------------------------------------------
	// double pan(float evX, float evY)
	//----------------------------------------------------------------------------
	public double pan(float evX, float evY) {
		dstRect.left   = baseRect.left + evX;
		dstRect.right  = baseRect.right + evX;
		dstRect.top    = baseRect.top + evY;
		dstRect.bottom = baseRect.bottom + evY;
				
		return scale;
	}
	
	public void saveBaseRect() {
		baseRect.set(dstRect);
	}
	
	
	/**
	 * Scales ptSrc in place about the pivot; a factor of 1 leaves it as it is, and zero or a
	 * negative factor returns false without touching it.
	 */
	private boolean scalePoint(float evScale, PointF evPiovt, PointF ptSrc) {
		boolean result = true;
		if(evScale != 1.0f) {
			if(evScale <= 0) {
				result = false;
			} else {
				ptSrc.x = (ptSrc.x - evPiovt.x) * evScale + evPiovt.x;
				ptSrc.y = (ptSrc.y - evPiovt.y) * evScale + evPiovt.y;
			}
		}
		
		return result;
	}
	
	//----------------------------------------------------------------------------
	// double zoom(float evScale, PointF evPivot)
	//----------------------------------------------------------------------------
	public double zoom(float evScale, PointF evPivot) {
		
		// Scales both corners of the base rectangle about the pivot; for example, (0,0,100,100) at
		// factor 2 about (50,50) becomes (-50,-50,150,150). A non-positive factor returns 1.0 and
		// leaves dstRect unchanged. Otherwise scale becomes the new diagonal divided by the
		// source-region diagonal.
		double result = 1.0f;

		PointF ptSrc = new PointF();
		ptSrc.x = baseRect.left;
		ptSrc.y = baseRect.top;
		if(scalePoint(evScale, evPivot, ptSrc) == true) {
			dstRect.left = ptSrc.x;
			dstRect.top = ptSrc.y;
			
			ptSrc.x = baseRect.right;
			ptSrc.y = baseRect.bottom;
			if(scalePoint(evScale, evPivot, ptSrc) == true) {
				dstRect.right = ptSrc.x;
				dstRect.bottom = ptSrc.y;
				
				float dstWidth = dstRect.width();
				float dstHeight = dstRect.height();
				double dstDistance = Math.sqrt(dstWidth * dstWidth + dstHeight * dstHeight);
				double targetDistance = Math.sqrt(scaleX * scaleX + scaleY * scaleY);
				scale = dstDistance / targetDistance;
				
				result = scale;
			}
		}	
		
		return result;
	}	
}
