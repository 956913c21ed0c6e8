/*
 * Shows a single text box and a send button. The send click checks the input and the login token
 * before sendReplay posts the reply, and the screen closes with result 200 only when the server
 * answers code 200.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONObject;

/**
 * 回复帖子: answers topic "tid", or the reply "replyid" within it. Result 200 after a reply is
 * posted, so the topic screen reloads its replies.
 */
public class ReplayActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_replay);
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText edit_replay = (EditText) findViewById(R.id.edit_replay);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edit_replay.getText().toString();
				// Blank or whitespace-only text is refused first, so no request goes out; the text
				// sent later is the untrimmed original.
				if (TextUtils.isEmpty(content.trim())) {
					ToastCenterUtil.warningShowLong(getApplicationContext(), "请输入回复内容");
				} else if (TextUtils.isEmpty(Tools.getToken(ReplayActivity.this))) {
					ToastCenterUtil.warningShowLong(getApplicationContext(), "用户未成功登录");
				} else {
					sendReplay(content);
				}
			}
		});
	}

	/**
	 * 发表回复
	 */
	private void sendReplay(String content) {
		// The dialog is dismissed in both callbacks, before any toast or screen change.
		ProgressDialogUtils.showDialog(this, "正在提交,请稍后", true);
		RequestParams params = new RequestParams();
		params.addParameter("token", Tools.getToken(this));
		params.addParameter("tid", getIntent().getStringExtra("tid"));
		params.addParameter("content", content);
		// replyid is sent only when the extra is non-empty, so an empty string is treated like no
		// extra.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("replyid"))) {
			params.addParameter("replyid", getIntent().getStringExtra("replyid"));
		}
		new HttpVolleyForumUtils().sendPostRequest(this, Const.MAINADDRESS + "reply/create", params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				ProgressDialogUtils.dismssDialog();
				// Any other code counts as failure and keeps the screen open; a missing code also
				// fails, since optInt reads it as 0.
				if (jsonObject.optInt("code") == 200) {
					JSONObject detail = jsonObject.optJSONObject("detail");
					// A gold message wins over a plain description: with description_gold the
					// award screen opens instead of a toast, and this screen still finishes below.
					if (detail != null && !TextUtils.isEmpty(detail.optString("description_gold"))) {
						Intent intent = new Intent(ReplayActivity.this, GoldCollectActivity.class);
						intent.putExtra("golddetail", detail.optString("description_gold"));
						startActivity(intent);
					} else if (detail != null && !TextUtils.isEmpty(detail.optString("description"))) {
						ToastCenterUtil.sucessShowShort(getApplicationContext(), detail.optString("description"));
					} else {
						ToastCenterUtil.sucessShowShort(getApplicationContext(), "回复成功");
					}
					// Every successful branch ends here, so the caller sees 200 whichever message
					// was shown.
					setResult(200);
					finish();
				} else if (TextUtils.isEmpty(jsonObject.optString("description"))) {
					ToastCenterUtil.errorShowLong(getApplicationContext(), "回复失败");
				} else {
					ToastCenterUtil.errorShowLong(getApplicationContext(), jsonObject.optString("description"));
				}
			}

			@Override
			public void onFailure() {
				ProgressDialogUtils.dismssDialog();
				// A network or request failure keeps the screen open with its text, so the user
				// can send again.
				ToastCenterUtil.errorShowLong(getApplicationContext(), "回复失败");
			}
		});
	}
}
