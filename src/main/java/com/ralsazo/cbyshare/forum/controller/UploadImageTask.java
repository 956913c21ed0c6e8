package com.ralsazo.cbyshare.forum.controller;

import android.content.Context;

import com.ralsazo.muiselimg.utils.RequestByTask;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.io.File;
import java.util.Map;

/**
 * Uploads files in the background (RequestByTask), with the text parameters in the URL's query;
 * the answer, or "" on failure, goes to the callback on the UI thread.
 */
public class UploadImageTask extends RequestByTask {

	public interface CallBack extends RequestByTask.CallBack {
	}

	public UploadImageTask(Context context, String url, Map<String, String> params,
			Map<String, File> files, CallBack callBack) {
		// The text parameters are turned into the URL's query before the super call, so the task
		// uploads to the finished URL.
		super(HttpVolleyChebyUtils.withQuery(url, HttpVolleyChebyUtils.pairs(params)), files, callBack);
	}
}
