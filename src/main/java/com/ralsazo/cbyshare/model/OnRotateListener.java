/*
 * Implementers receive the three axis values x, y and z on each change.
 */
package com.ralsazo.cbyshare.model;

/**
 * 定义一个角度改变的事件接口
 *
 */
 public interface OnRotateListener{
	void onRotate(float x, float y, float z);
}
