/*
 * Shows a single full-screen loading dialog with an animated image and optional text, and closes
 * it again. One static Dialog is shared by every caller: showDialog dismisses any open one before
 * building a new one, and dismssDialog closes it and clears the field. The two short overloads
 * pass the default "数据请求中..." text; the one-argument form also allows cancelling by an outside
 * touch.
 */
package com.ralsazo.cbyshare.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

/**
 * progressdialog
 * 
 * 
 */
public class ProgressDialogUtils {

	/**
	 * 弹出dialog显示加载，默认点击外部可取消
	 * 
	 * @param context
	 */
	public static void showDialog(Context context) {
		showDialog(context, "数据请求中...", true);
	}

	/**
	 * 弹出dialog显示加载，isCancle决定点击外部是否可取消
	 * 
	 * @param context
	 */
	public static void showDialog(Context context, boolean isCancle) {
		showDialog(context, "数据请求中...", isCancle);
	}

	/**
	 * At most one loading dialog is referenced at a time; both synchronized methods replace or
	 * clear it.
	 */
	private static Dialog dialog;

	/**
	 * 显示大圆环
	 */
	public static synchronized void showDialog(Context activity, String msg,
			boolean isCancle) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(activity, R.style.progress_dialog);
		View view = View.inflate(activity, R.layout.view_progressdialogutils,
				null);
		//设置对话框背景的透明度
		view.getBackground().setAlpha(200);
		ImageView ivProgress = (ImageView) view.findViewById(R.id.ivProgress);
		ivProgress.setImageResource(R.drawable.view_progress_dialog_utils);
		AnimationDrawable animationDrawable = (AnimationDrawable) ivProgress
				.getDrawable();
		if (animationDrawable != null)
			animationDrawable.start();
		TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
		// An empty message hides the text view, leaving only the animation.
		if (TextUtils.isEmpty(msg)) {
			tvMsg.setText("");
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setText(msg);
			tvMsg.setVisibility(View.VISIBLE);
		}
		dialog.setContentView(view);
		// The back key always cancels; isCancle controls only touches outside the dialog.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(isCancle);
		// The transparent window background leaves only the inflated view's background, whose
		// alpha is set to 200 of 255.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();
	}

	/**
	 * 关闭大圆环
	 */
	public static synchronized void dismssDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
