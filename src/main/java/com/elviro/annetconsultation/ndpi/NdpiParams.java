/*
 * Mutable, serializable holder for fifteen public viewing values: a rectangle, a mode and flags,
 * zoom, rotation, offsets and image adjustments. It is filled either from a flat float array in a
 * fixed order or by copying every field from another instance.
 */
package com.elviro.annetconsultation.ndpi;

import java.io.Serializable;

/**
 * NDPI参数类
 */
public class NdpiParams implements Serializable {
	public float left 		= 0;
	public float top 		= 0;
	public float right		= 0;
	public float bottom 	= 0;
	public int mode 		= 0;
	public int flags 		= 0;
	public float zoom 		= 0f;
	public float rotation 	= 0f;
	public float offsetX 	= 0f;
	public float offsetY 	= 0f;
	public float brightness = 0f;
	public float contrast 	= 0f;
	public float gamma 		= 0f;
	public float sharpness	= 0f;
	public float opacity 	= 0f;

	public NdpiParams() {
	}

	/**
	 * 将浮点数组加载入参数对象
	 * @param params 参数数组
	 * @return 成功/失败
	 */
	public boolean loadFromArray(float[] params) {
		// Only an array of exactly 15 entries is accepted. Any other length returns false and
		// leaves every field unchanged.
		if (params.length == 15) {
			left = params[0];
			top = params[1];
			right = params[2];
			bottom = params[3];
			// The array carries mode and flags as floats, and the cast truncates them toward zero,
			// so 2.9 becomes 2.
			mode = (int) params[4];
			flags = (int) params[5];
			zoom = params[6];
			rotation = params[7];
			offsetX = params[8];
			offsetY = params[9];
			brightness = params[10];
			contrast = params[11];
			gamma = params[12];
			sharpness = params[13];
			opacity = params[14];
			return true;
		}
		return false;
	}

	/**
	 * 复制参数
	 * @param p 要复制的参数来源
	 * @return 操作状态
	 */
	public boolean copyFrom(NdpiParams p) {
		// A null source throws NullPointerException. Otherwise every field is copied and the
		// method returns true.
		left = p.left;
		top = p.top;
		right = p.right;
		bottom = p.bottom;
		mode = p.mode;
		flags = p.flags;
		zoom = p.zoom;
		rotation = p.rotation;
		offsetX = p.offsetX;
		offsetY = p.offsetY;
		brightness = p.brightness;
		contrast = p.contrast;
		gamma = p.gamma;
		sharpness = p.sharpness;
		opacity = p.opacity;
		return true;
	}
}
