/*
 * Sends a private message to the user whose id comes from the from_author_id extra. The send
 * button checks that the text is not empty and calls sendLetter. sendLetter posts with a null
 * body, carrying sender id, recipient id and content as URL-encoded query parameters. A "200" code
 * shows the server's detail text and closes the screen; other codes show the description or a
 * fixed error.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发私信
 *
 */
public class SendLetterActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_send_letter);
		
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Final so the click listener below can capture it.
		final String from_author_id = getIntent().getStringExtra("from_author_id");
		LogUtils.i("from_author_id", from_author_id);
		
		final EditText edit_letter = (EditText) findViewById(R.id.edit_letter);
		edit_letter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter key events are consumed by returning true; editor actions that come
				// without a key event return false and keep their default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					//监听回车键
					return true;
				}
				return false; 
			}
		});
		
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String letter = edit_letter.getText().toString();
				// Only empty text is rejected; text made only of spaces is still sent.
				if (!TextUtils.isEmpty(letter)) {
					sendLetter(from_author_id, letter);
				} else {
					ToastCenterUtil.warningShowLong(getApplicationContext(), "请输入私信内容");
				}
			}
		});
	}
	/**
	 * 发送私信
	 * @param from_author_id
	 * @param letterContent
	 */
	private void sendLetter(String from_author_id,String letterContent){
		// Dismissed in both callbacks, so the dialog closes on success and on failure alike.
		ProgressDialogUtils.showDialog(this,"操作中...",true);
		String url = "http://bbs.forum.example/share/api/reply/createPrivateMessage"+"?userId="+encodeParam(String.valueOf(Tools.getId(this)))+
				"&toUserId="+encodeParam(String.valueOf(from_author_id))+"&sendcontent="+encodeParam(letterContent);
		HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
		httpVolleyUtils.sendPostRequest(this, url, null, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				ProgressDialogUtils.dismssDialog();
				LogUtils.i("发送私信",String.valueOf(jsonObject));
				// A null response closes the dialog but shows nothing and keeps the screen open.
				if (jsonObject != null) {
					if (jsonObject.optString("code").equals("200")) {
						ToastCenterUtil.sucessShowShort(getApplicationContext(), jsonObject.optString("detail"));
						
						finish();
					} else{
						if(TextUtils.isEmpty(jsonObject.optString("description"))){
							ToastCenterUtil.errorShowLong(getApplicationContext(), "服务器异常，发送失败");
						}else{
							ToastCenterUtil.errorShowLong(getApplicationContext(), jsonObject.optString("description"));
						}
				}
			}
			}
			
			@Override
			public void onFailure() {
				ProgressDialogUtils.dismssDialog();
			}
		});
	}

	/**
	 * URLEncoder form-encodes spaces as "+", which is then turned into "%20"; a literal plus is
	 * already "%2B", so only spaces change, e.g. "a b&c" becomes "a%20b%26c". On encoding failure
	 * the raw value is returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

}
