/*
 * Static helpers for the forum screens: whole-file read and write on external storage, the app
 * version, screen width, a timestamp string, login and forum values in the default
 * SharedPreferences, a SHA-1 hex digest, and intents that open the login and phone-binding
 * screens. Nothing is cached. Every preference call fetches the default SharedPreferences for the
 * given Context, so a value written by setId or setToken is seen by the next getter. File I/O and
 * hashing failures are logged or swallowed rather than thrown, and show up as null, an unwritten
 * file or an empty string.
 */
package com.ralsazo.cbyshare.forum.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ralsazo.cbyshare.activity.BindPhoneActivity;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	
	/**
	 * Sizes the buffer from available() and fills it with a single read. If the file cannot be
	 * opened, the exception is logged and null is returned, so callers must check for null.
	 */
	public static byte[] readFileFromSdcard(String filePath){
		byte[] data = null;
		FileInputStream in = null;
		try{
			in = new FileInputStream(new File(filePath));
			int size = in.available();
			data = new byte[size];
			in.read(data);
		}catch(Exception e){
			LogUtils.i("Tools", "测试readFileFromSdcard异常", e);
		}
		return data;
	}
	/**
	 * 写入数据到SD卡文件
	 */
	public static void writeToSdcard(Context ctx,String Path,String Filename,byte[] Photo){
		 FileOutputStream fos=null;
		 try{
			 // Writes only when external storage reports MEDIA_MOUNTED; otherwise it returns
			 // without writing and without reporting anything to the caller.
			 String storageState=Environment.getExternalStorageState();
				if(Environment.MEDIA_MOUNTED.equals(storageState)){
					File file=new File(Path);
					if(!file.exists()){
						// mkdirs also creates missing parent folders. If the folder still cannot
						// be made, opening the stream throws and the catch below logs it.
						file.mkdirs();
					}
			        file=new File(Path,Filename);
			        if(file.exists()){
			        	// Any existing file with the same name is deleted first, so the new bytes
			        	// replace it entirely instead of being appended.
			        	file.delete();
			        }
				    fos=new FileOutputStream(file);
			         fos.write(Photo);
			         fos.flush();
				}else{
					return;
				}
		 }catch(Exception e){
		      LogUtils.i("Tools", "测试writeToSdcard异常",e);
		 }finally{
			 // Closing in finally releases the stream on both the success path and the exception
			 // path; an error while closing is ignored.
			 if(fos!=null){
				   try{
			           fos.close();
				   }catch(Exception e){
					   
				   }
		   }
		     
	     }
	}
	/**
	 * 获取版本号
	 * @return 当前应用的版本号
	 */
	public static String getCurrentVersion(Context context) throws PackageManager.NameNotFoundException { 
	       PackageManager manager = context.getPackageManager(); 
	       String packageName = context.getPackageName();
	       // Flag 0 asks for no extra package data. An unknown package name throws
	       // NameNotFoundException, which goes to the caller.
	       PackageInfo info = manager.getPackageInfo(packageName, 0); 
	       String version = info.versionName; 
	       return version; 
	}
	
	/**
	 * 获取屏幕的宽度（dip）
	 * @param activity
	 * @return
	 */
	public static final int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		float density = dm.density;
		// Converts pixels to density-independent units and rounds half up. For example, 1080 px at
		// density 2.75 gives 392.7; adding 0.5 gives 393.2, which truncates to 393.
		return (int) (width / density + 0.5F);
	}
	/**
	 * 获取屏幕的宽度
	 * @param activity
	 * @return
	 */
	public static final int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Unlike getWindowsWidth, this returns raw pixels with no density conversion.
		return  width;
	}
	/**
	 * 添加帖子时间
	 * @return
	 */
    public static String getCurrentTime() {
        // "HH" is the 24-hour clock, so 1 pm and 1 am format differently. The
        // default locale and time zone are used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String dateStr = sdf.format(date);
        return dateStr;
    }
    
    
    /**
	 * 获取本地的登陆信息（CBY）
	 */
	public static String getUserid(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key yields the empty string. isAppLogin reads the same key and treats an empty
		// value as logged out.
		String user_id = prefs.getString("user_id", "");
		return user_id;
	}
	
	public static String getPhone(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String phone = prefs.getString("phone_num", "");
        String authPhone = prefs.getString("auth_phone_num", "");
        // phone_num wins when it is set. When it is missing or empty, the auth_phone_num value is
        // used instead, and that value may itself be empty.
        if(TextUtils.isEmpty(phone)){
          phone = authPhone;
        }
        return phone;
	}
	
	public static String getPassword(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Returned exactly as stored; this class does not hash or transform it.
		String password = prefs.getString("password", "");
		return password;
	}

	public static String getNickName(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String nickName = prefs.getString("user_name", "");
        return nickName;
	}
	
	/**
	 * 获取头像图片URL
	 * @param ctx
	 * @return
	 */
	public static String getAvatarUrl(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString("photo", "");
	}

	/**
	 * 获取本地的登陆信息（论坛）
	 */
	public static void setId(Context ctx, String id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		// setId and getId share the key forum_avatar. commit writes synchronously before
		// returning.
		edit.putString("forum_avatar", id);
		edit.commit();
	}	
	public static String getId(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString("forum_avatar", "");
	}
	public static void setToken(Context ctx, String token) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		// Stored under forum_token; getToken returns an empty string when nothing has been stored.
		edit.putString("forum_token", token);
		edit.commit();
	}	
	public static String getToken(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getString("forum_token", "");
	}
		
	public static boolean isAppLogin(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String userid = prefs.getString("user_id", "");
		if(!TextUtils.isEmpty(userid)){
			return true;
		}
		return false;
	}
	
	/**
	 * 根据登陆的类型返回是否是第三方登陆
	 * @param ctx
	 * @return
	 */
	public static boolean isThiredLogin(Context ctx){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key defaults to ralsazo, so an unset login type returns false. An empty stored
		// value also returns false; any other value returns true.
		String login_type = prefs.getString("login_type", "ralsazo");
		if(!TextUtils.isEmpty(login_type)&&!"ralsazo".equals(login_type)){
			LogUtils.i("Tools", "第三方登陆");
			return true;
		}else{
			return false;
		}
	}	
	
	/**
	 * SHA-1摘要算法
	 * @param decript
	 * @return
	 */
    public static String SHA1(String decript) {
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("SHA-1");
            // getBytes uses the platform default charset, so the same text can hash differently
            // under a different charset. A null argument throws NullPointerException, which is not
            // caught here.
            digest.update(decript.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // 字节数组转换为 十六进制 数
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps a negative byte to 0..255 before the hex conversion. For
                // example, byte -1 becomes ff instead of ffffffff.
                String shaHex = Integer.toHexString(messageDigest[i] & 0xFF);
                // toHexString drops leading zeros, so one-digit values get a 0 prefix: 0x0A
                // becomes 0a. The 20 digest bytes therefore always give 40 lowercase hex
                // characters.
                if (shaHex.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(shaHex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable; callers then get an empty string instead of a
        // digest.
        return "";
    }
    /**
     * 打开登陆界面
     * @param context
     */
    public static void openLonginActivity(Context context){
    	// Starts LoginActivity from the given Context with no extra flags or data.
    	Intent intent=new Intent(context, LoginActivity.class);
    	context.startActivity(intent);
    }
    
    /**
     * 打开绑定界面
     * @param context
     */
    
    public static void openBindPhoneActivity(Context context){
    	// Same pattern as openLonginActivity, targeting BindPhoneActivity.
    	Intent intent=new Intent(context, BindPhoneActivity.class);
    	context.startActivity(intent);
    }
}
