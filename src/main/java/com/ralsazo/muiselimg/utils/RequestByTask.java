/*
 * Uploads the files in fileMap to url on a background thread through ToolUtils.doUpload, then
 * passes the response text to the callback on the main thread.
 */
package com.ralsazo.muiselimg.utils;

import android.os.AsyncTask;

import com.ralsazo.dataprocess.LogUtils;

import java.io.File;
import java.util.Map;

public class RequestByTask extends AsyncTask<String, Integer, String> {
	private String url;
	private Map<String,File> fileMap;
	/**
	 * Picks the doUpload overload; the three-argument constructor leaves it false.
	 */
	private boolean isChat;
	private CallBack callBack;
	public interface CallBack{
		void parserResult(String result);
	}
	public RequestByTask(String url, Map<String, File> fileMap, CallBack callBack) {
		this.url=url;
		this.fileMap=fileMap;
		this.setCallBack(callBack);
	}
	public RequestByTask(boolean isChat, String url, Map<String, File> fileMap, CallBack callBack) {
		this.isChat=isChat;
		this.url=url;
		this.fileMap=fileMap;
		this.setCallBack(callBack);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		LogUtils.i("请求的url", url);
		String result = "";
		try {
			if (isChat) {
				result= ToolUtils.doUpload(true, url, fileMap);
			}else {
				result= ToolUtils.doUpload(url, fileMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	protected void onPostExecute(String result) {
		LogUtils.i("返回的数据", result);
		// Without a callback, the result is only logged.
		if (callBack!=null) {
			callBack.parserResult(result);
		}
	}
	private void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
