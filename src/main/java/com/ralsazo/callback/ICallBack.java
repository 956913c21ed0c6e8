/*
 * Callback contract delivering a request's JSON result, or a failure without details.
 */
package com.ralsazo.callback;

import org.json.JSONObject;

/**
 * 不论请求的方式是get或是post，返回均是JSON格式
 *
 *
 */
public interface ICallBack {

    void onSuccess(JSONObject jsonObject);

    void onFailure();

}
