/*
 * Callback that receives a rotation angle and the pivot point of the turn.
 */
package com.ralsazo.muiselimg.utils;

/**
 * 图片旋转监听接口
 */
public interface OnRotateListener {
	public void onRotate(float angle,float pivotX,float pivotY);
}
