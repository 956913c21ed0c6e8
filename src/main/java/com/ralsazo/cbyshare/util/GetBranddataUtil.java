/*
 * Caches brand lists as JSON text in the "Branddata" preferences file under three keys and parses
 * them back into JSONArray on read. Each getter returns null when its key is missing or empty, or
 * when the stored text fails to parse.
 */
package com.ralsazo.cbyshare.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取品牌的工具类
 * 
 */
public class GetBranddataUtil {

	/**
	 * Brand lists are stored as JSON text in the "Branddata" preferences file.
	 */
	public static void setBranddata(Context context,JSONArray jsonArray) {
		 SharedPreferences share = context.getSharedPreferences("Branddata", Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = share.edit();
		 edit.putString("branddata", jsonArray.toString());
		 edit.commit();
	}
	public static void setHubTyreBranddata(Context context,JSONArray jsonArrayHub,JSONArray jsonArrayTyre) {
		 SharedPreferences share = context.getSharedPreferences("Branddata", Context.MODE_PRIVATE);
		 SharedPreferences.Editor edit = share.edit();
		 edit.putString("branddataHub", jsonArrayHub.toString());
		 // Both keys are written in one commit, so the hub and tyre lists are replaced together.
		 edit.putString("branddataTyre",jsonArrayTyre.toString());
		 edit.commit();
	}
	public static JSONArray getBranddata(Context context) {
		 SharedPreferences share = context.getSharedPreferences("Branddata", Context.MODE_PRIVATE);
		 try {
			 // Skips the parse when nothing is stored, because new JSONArray("") would throw; the
			 // preference is read twice.
			 if(!"".equals(share.getString("branddata", "")))
			 {
				return new JSONArray(share.getString("branddata", ""));
			 }
			
		} catch (JSONException e) {
			// A parse failure is printed and falls through to null, so callers cannot tell bad
			// JSON from an empty cache.
			e.printStackTrace();
		}
		 return null;
	}
	public static JSONArray getHubBranddata(Context context) {
		 SharedPreferences share = context.getSharedPreferences("Branddata", Context.MODE_PRIVATE);
		 try {
			 if(!"".equals(share.getString("branddataHub", "")))
			 {
				 return new JSONArray(share.getString("branddataHub", ""));
			 }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
			 return null;
	}
	public static JSONArray getTyreBranddata(Context context) {
		 SharedPreferences share = context.getSharedPreferences("Branddata", Context.MODE_PRIVATE);
		 try {
			 if(!"".equals(share.getString("branddataTyre", "")))
			 {
				 return new JSONArray(share.getString("branddataTyre", ""));
			 }
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}
			 return null;
	}
	
}
