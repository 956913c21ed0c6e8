/*
 * Keeps an app lock's state in the "Gesture" preferences file: the encoded pattern, a fingerprint
 * flag, a fingerprint-count flag, the last unlock time and a wrong-attempt counter; a separate
 * fingerprint-pay flag lives in "GesturePay". patternToString builds the string that
 * saveLockPattern stores and checkPattern compares against. saveGestureLastTime stamps the time
 * that checkTime measures, and isGestureUpdate uses checkTime to send a logged-in user to the
 * gesture screen, the fingerprint screen or a chooser dialog. isGestureUpdate and setTip share the
 * static dialog field, which their click listeners read back to dismiss the dialog.
 */
package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.activity.AccountSecurityActivity;
import com.ralsazo.cbyshare.activity.FingerPrintActivity;
import com.ralsazo.cbyshare.activity.GestureActivity;
import com.ralsazo.cbyshare.activity.PhoneAuthenticationActivity;
import com.ralsazo.cbyshare.view.ShapeLocker;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class GestureSPUtil {
	private final static String Preference_NAME = "Gesture";
	private final static String KEY_LOCK_PWD = "lock_pwd";
	private final static String KEY_LOCK_PWD_TIME = "lock_pwd_time";
	private final static String Preference_PAY_NAME = "GesturePay";
	private final static String FINGER_LOCK_STATUS = "finger_lock_status";
	private final static String FINGER_NUM_STATUS = "finger_num_status";
	private final static String KEY_LOCK_CHECK_NUM = "gesture_checkNum";
	/**
	 * Shared by isGestureUpdate and setTip; each listener reads it when clicked, so it must hold
	 * the dialog that was just shown.
	 */
	private static AlertDialog dialog = null;
	/**
	 * 密码格式转换
	 * @param pattern
	 * @return
	 */
	public static String patternToString(List<ShapeLocker.Cell> pattern) {
		// A null pattern gives "", the same value getLockPaternString returns when no pattern is
		// saved.
		if (pattern == null) {
			return "";
		}
		int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			ShapeLocker.Cell cell = pattern.get(i);
			// Cell index for a grid three cells wide, e.g. row 1, column 2 gives 5; the cells
			// [0,4,8] become the text "[0, 4, 8]".
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return Arrays.toString(res);

	}
	/**
	 * 保存密码
	 * @param pattern
	 */
public static void saveLockPattern(Context context,String pattern) {
		SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myLoginData.edit();// 生成编辑器
		// commit writes synchronously, so a checkPattern call right after this sees the new
		// pattern.
		editor.putString(KEY_LOCK_PWD, pattern);
		editor.commit();// 保存数据信息
}
public static String getLockPaternString(Context context) {
	SharedPreferences settings = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	// The "" default marks "no pattern"; checkPattern and patternisEmpty both test for it.
	return settings.getString(KEY_LOCK_PWD, "");
}

public static void saveFingerStatus(Context context,boolean bln) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = myLoginData.edit();// 生成编辑器
	editor.putBoolean(FINGER_LOCK_STATUS, bln);
	editor.commit();// 保存数据信息
}
public static boolean getFingerStatus(Context context) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	return myLoginData.getBoolean(FINGER_LOCK_STATUS, false);
}

public static void saveFingerPayStatus(Context context,boolean bln) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_PAY_NAME,Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = myLoginData.edit();// 生成编辑器
	// Same key as the login fingerprint flag, but in the GesturePay file, so the two flags are
	// independent.
	editor.putBoolean(FINGER_LOCK_STATUS, bln);
	editor.commit();// 保存数据信息
}
public static boolean getFingerPayStatus(Context context) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_PAY_NAME,Context.MODE_PRIVATE);
	return myLoginData.getBoolean(FINGER_LOCK_STATUS, false);
}


public static void saveFingerNumStatus(Context context,boolean bln) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = myLoginData.edit();// 生成编辑器
	editor.putBoolean(FINGER_NUM_STATUS, bln);
	editor.commit();// 保存数据信息
}
public static boolean getFingerNumStatus(Context context) {
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	return myLoginData.getBoolean(FINGER_NUM_STATUS, false);
}
/**
 * 密码验证
 * @return
 */
public static int checkPattern(Context context,String str) {
	String lockPattern = getLockPaternString(context);
	// Returns -1 when no pattern is stored, 1 on an exact string match and 0 otherwise; str must
	// be in the patternToString format.
	if("".equals(lockPattern))
	{
		return -1;
	}else{
		if(lockPattern.equals(str))
	{
		return 1;
	}else{
		return 0;
	}
	}
}
/**
 * 清除密码
 * @param context
 */
public static void clearLock(Context context) {
	SharedPreferences settings = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = settings.edit();
	// Only the pattern is removed; the fingerprint flags, the timestamp and the attempt counter
	// stay.
	edit.remove(KEY_LOCK_PWD);
	edit.commit();
}
/**
 * 判断密码是否存在
 * @param context
 * @return
 */
public static boolean patternisEmpty(Context context) {
	String lockPattern = getLockPaternString(context);
	if("".equals(lockPattern))
	{
		return true;
	}else{
		return false;
	}
}
/**
 * 显示手势解锁对话框
 * @param context
 */
public static void isGestureUpdate(final Activity context){
	// Acts only for a logged-in user whose last unlock is more than five whole days old; otherwise
	// nothing happens.
	if(!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2()))//已经登陆
	{
		if(!GestureSPUtil.checkTime(context))//手势锁超期
	{
		// Pattern set and fingerprint off: open the gesture check. Fingerprint only: open the
		// fingerprint screen. Both: ask. Neither: nothing.
		if(!GestureSPUtil.patternisEmpty(context)&&!GestureSPUtil.getFingerStatus(context))//只有手势锁
		{
			Intent intent = new Intent(context, GestureActivity.class);//手势解锁超时 
			intent.putExtra("function", "check");
			context.startActivity(intent);
		}else if(GestureSPUtil.patternisEmpty(context)&&GestureSPUtil.getFingerStatus(context))//只有指纹解锁
		{
			Intent intent = new Intent(context, FingerPrintActivity.class);//指纹锁超时
			intent.putExtra("resourse", "MainActivity");
			context.startActivity(intent);
			} else if(!GestureSPUtil.patternisEmpty(context)&&GestureSPUtil.getFingerStatus(context)){
				// The first listener opens the gesture check and the second opens the fingerprint
				// screen; the dialog cannot be cancelled, so the user has to choose one.
				dialog = DialogUtil.showCustomMsgDialog(context, "手势解锁", "指纹解锁", "请选择解锁方式", new DialogListener() {
				
				@Override
				public void onClick() {
					dialog.dismiss();
					Intent intent = new Intent(context, GestureActivity.class);//手势解锁超时 
					intent.putExtra("function", "check");
					context.startActivity(intent);
				}
			}, new DialogListener() {
				
				@Override
				public void onClick() {
					dialog.dismiss();
					Intent intent = new Intent(context, FingerPrintActivity.class);//指纹锁超时
					intent.putExtra("resourse", "MainActivity");
					context.startActivity(intent);
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
	}
	}
}
/**
 * 判断是否设置手势或者指纹解锁功能
 * @param context
 */
public static void setTip(final Activity context){
	dialog=null;
	
	String tipStr = null;
	// When fingerprint is supported, the tip appears unless fingerprint is on and a pattern
	// exists; otherwise it appears only when no pattern is set.
	if(new FingerprintCore(context).isSupport())
	{
		//支持指纹识别
		if(!GestureSPUtil.getFingerStatus(context) || GestureSPUtil.patternisEmpty(context)){
				tipStr = "是否设置手势或者指纹解锁";
		}
	}else{
		//不支持指纹识别
		if(GestureSPUtil.patternisEmpty(context)){
			tipStr = "是否设置手势解锁";
		}
	}
	if(tipStr!=null)
	{
		dialog = DialogUtil.showCustomMsgDialog(context, "确认", "取消", tipStr, new DialogListener() {
		
		@Override
		public void onClick() {
			dialog.dismiss();
			context.startActivity(new Intent(context,AccountSecurityActivity.class));
		}
	}, new DialogListener() {
		
		@Override
		public void onClick() {
			dialog.dismiss();
			
		}
	});
	// Both tip buttons dismiss the dialog, and only "确认" opens AccountSecurityActivity.
	dialog.setCanceledOnTouchOutside(false);
	dialog.setCancelable(false);
	}
}
/**
 * 判断是否绑定手机提示
 * @param context
 */
public static boolean setBindPhoneTip(Activity context){
	boolean isTip = false;
	if(!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2()))//已经登陆
	{
		if(TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum()))
		{
		    // true whenever a logged-in user has no phone, even when an authenticated phone
		    // exists; the toast and navigation happen only when both are empty.
		    isTip = true;
			if(TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum()))
			{
			     ToastCenterUtil.warningShowShort(context, "请认证手机号");  
			     context.startActivity(new Intent(context, PhoneAuthenticationActivity.class));//认证手机
			}
		}
	}
	return isTip;
}
/**
 * 检查手势密码上次解锁时间是否在5天以内
 * @param context
 * @return
 */
public static boolean checkTime(Context context){
	boolean isWithin5Days = false;
	long day=0;
	SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
		String lastTime = myLoginData.getString(KEY_LOCK_PWD_TIME, "");
		if(!TextUtils.isEmpty(lastTime))
		{
			Date now=new Date(System.currentTimeMillis());
			// Whole days through integer division: 5.9 days gives 5, which still counts as within
			// the limit; 6 days gives false.
			day=(now.getTime()-Long.parseLong(lastTime))/(24*60*60*1000);
		}
		// With no stored time, day stays 0 and the result is true, so a user who was never stamped
		// is not sent to a check.
		if(day<=5)
		{
			isWithin5Days = true;
		}
		return isWithin5Days;
}
public static void saveGestureLastTime(Context context) {
	// Stamps only when a pattern or fingerprint lock is configured.
	if(!patternisEmpty(context)||getFingerStatus(context))
	{
		SharedPreferences myLoginData = context.getSharedPreferences(Preference_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = myLoginData.edit();// 生成编辑器
		Date now = new Date(System.currentTimeMillis());
		long ltime = now.getTime();
		// Stored as milliseconds in text form; checkTime parses it back with Long.parseLong.
		editor.putString(KEY_LOCK_PWD_TIME, String.valueOf(ltime));
		editor.commit();// 保存数据信息
	}
}

/**
 * 设置手势密码输入错误次数
 * @param context
 * @param num
 */
public static void setGestureCheckNum(Context context,int num) {
	SharedPreferences myData = context.getSharedPreferences(GestureSPUtil.Preference_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor edit = myData.edit();
	edit.putInt(KEY_LOCK_CHECK_NUM, num);
	edit.commit();
}
/**
 * 获得手势密码输入错误次数
 * @param context
 * @return
 */
public static int getGestureCheckNum(Context context) {
	int returnNum=0;
	SharedPreferences myData = context.getSharedPreferences(GestureSPUtil.Preference_NAME, Context.MODE_PRIVATE);
	// Returns 0 when the counter was never set.
	if(myData.contains(KEY_LOCK_CHECK_NUM))
	{
		returnNum =myData.getInt(GestureSPUtil.KEY_LOCK_CHECK_NUM, 0);
	}
	return returnNum;
}
}
