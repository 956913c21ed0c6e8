/*
 * Shows an about screen that asks a server for the latest app version and, when an update applies,
 * lets the user download, verify and install it. onCreate calls getVersion, whose success callback
 * fills version, newversionUrl and the dialog builder and sets isupdate. A click on the version
 * row then either reuses an APK already saved for that version or calls downLoadNewApk, which
 * streams the file on a background thread. Both paths end in install, which posts to the main
 * thread and shows the prepared dialog; its install button launches the installer only if
 * isSignedLikeThisApp accepts the file.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于毂辘辘
 */
public class APPInfoActivity extends BaseActivity {
	private TextView titleMuddleText;
	private Button backButton;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the download
	 * thread uses it for dialog work.
	 */
	private Handler handler = new Handler();
	private String newversionUrl;
	/**
	 * Set by the click handler before downLoadNewApk or install runs; both of them and the install
	 * button read it.
	 */
	private File updateFile;
	private String version;

	// 检查新版本
	private TextView version_num;
	private ProgressDialog pBar;
	private AlertDialog.Builder builder;
	/**
	 * Stays false until the version check reports a newer version, so clicks before that do
	 * nothing.
	 */
	private boolean isupdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_info);

		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("关于毂辘辘");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		version_num = (TextView) findViewById(R.id.info_versionnum);
		version_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isupdate) {
					File fileInstallDir = new File("/storage/emulated/0/cbyshare");
					if (!fileInstallDir.exists()) fileInstallDir.mkdirs(); // 路径不存在先创建  

					// The name carries the server version, e.g. version "2.1" gives
					// cbyshare2.1.apk, so each version gets its own file.
					updateFile = new File(fileInstallDir, "cbyshare" + version + ".apk");

					// A non-empty file from an earlier download is reused and no download starts.
					if (updateFile.exists() && updateFile.length() > 0) {
						install();
					} else {
						downLoadNewApk(newversionUrl);
					}
				}
			}
		});

		builder = new AlertDialog.Builder(this);
		getVersion();
	}

	/** 获取更新信息 */
	private void getVersion() {
		RequestParams params = new RequestParams();
		// 当前版本
		params.addParameter("currentVersion", SystemUtil.getVersion(getApplicationContext()));
		params.addParameter("type", "androidshare");

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(this, "http://ios.mobile.example/appversion-getAppVersion", params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							if (jsonObject.has("latestVersion"))
								version = jsonObject.optString("latestVersion");
							if (jsonObject.has("url"))
								newversionUrl = jsonObject.optString("url");

							String desc = "";
							if (jsonObject.has("functions")) {
								JSONArray array = jsonObject.optJSONArray("functions");
								for (int i = 0; i < array.length(); i++) {
									// Each entry is trimmed and ends with a newline, e.g. ["a ",
									// "b"] gives "a\nb\n".
									desc += array.opt(i).toString().trim() + "\n";
								}
							}
							
							// optInt gives 0 when "must" is absent, so an update is offered unless
							// "must" is -1; e.g. installed 1.0, latest 1.1, no "must" leads to the
							// update branch.
							if (version != null && !version.equals(SystemUtil.getVersion(APPInfoActivity.this)) && -1 != jsonObject.optInt("must")) {
								// The built dialog is discarded; the builder keeps this title and
								// message, and install adds the button and shows it.
								builder.setTitle("版本更新 " + version)
										.setMessage(desc).setCancelable(false)
										.create();

								isupdate = true; // 有新版本
								version_num.setTextColor(getResources().getColor(R.color.red));
								version_num.setText("最新版本为" + version + ", 点此更新版本");
							} else {
								version_num.setText("已是最新版本 V" + SystemUtil.getVersion(getApplicationContext()) + SystemUtil.testVersion);
								isupdate = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure() {
						
					}
				});

	}

	/**
	 * 下载最新版本
	 * 
	 * @param apkUri
	 */
	private void downLoadNewApk(final String apkUri) {
		pBar = new ProgressDialog(this);
		pBar.setTitle("正在下载更新");
		pBar.setMessage("请稍候...");
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.show();

		new Thread() {
			public void run() {
				super.run();
				try {
					URL url = new URL(apkUri);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect(); // 链接服务器
					InputStream in = conn.getInputStream();

					long len = conn.getContentLength();
					LogUtils.i("len", ""+len);
					
					byte[] buffer = new byte[8 * 1024 * 1024];
					FileOutputStream out = new FileOutputStream(updateFile);
					int temp = 0;
					int l = 0;
					while ((l = in.read(buffer)) != -1) {
						out.write(buffer, 0, l); // 把内容写入文件
						
						// Percentage from bytes on disk over the reported length, e.g. 5 MB of 20
						// MB gives 25.
						int num = (int) (updateFile.length() * 100 / len); // 计算下载进度，更新进度条
						// The bar moves only on a changed value divisible by 10, 4 or 7, so 25 is
						// skipped and 28 is shown.
						if (temp != num && (num % 10 == 0 || num % 4 == 0 || num % 7 == 0)) {
							temp = num;
							pBar.setProgress(temp);
						}
					}
					out.flush();
					out.close();
					in.close();
					// Safe to call from this thread, because install posts its UI work to the
					// handler.
					install();
				} catch (IOException e) {
					e.printStackTrace();
					// Removing the partial file matters because the click handler reuses any
					// non-empty file instead of downloading.
					updateFile.delete(); // 删除未下载完成的安装包
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (pBar != null && pBar.isShowing()) // 取消下载进度条
								pBar.cancel();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 下载成功后 安装apk
	 */
	private void install() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (pBar != null && pBar.isShowing()) // 取消下载进度条
					pBar.cancel();
				
				// Adds the install button to the builder prepared by getVersion; the dialog cannot
				// be cancelled, so this button or the empty negative button closes it.
				builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (updateFile.exists() && 0 != updateFile.length()) {
							// A file that fails the check is deleted, so the next click downloads
							// it again.
							if (!isSignedLikeThisApp(updateFile)) {
								updateFile.delete();
								return;
							}
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
							startActivity(intent);
						}
					}
				}).setNegativeButton("", null).create();
				builder.show();
			}
		});
	}

	/**
	 * 校验安装包与当前应用的包名和签名是否一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		// True only when the archive can be parsed, has signatures, uses this app's package name
		// and has the same signature set as the installed app; any exception gives false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || !getPackageName().equals(archive.packageName))
				return false;
			// Comparing as sets ignores the order and duplicates of signatures.
			return new HashSet<>(Arrays.asList(archive.signatures))
					.equals(new HashSet<>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
