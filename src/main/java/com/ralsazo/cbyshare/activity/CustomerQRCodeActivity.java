/*
 * Shows the signed-in customer's invitation QR code and lets the user save it to external storage.
 * onCreate builds a per-instance file path, wires the back and save buttons, then calls
 * requestData. When the server's answer passes every check, requestData stores the image URL in
 * imgUrl and loads it into iv_qr_code; saveImg later downloads that same URL to a fixed file. A
 * second route, init then getBitmap, fetches a referral link, crops a downloaded picture to a
 * centred square and passes it to QRCodeUtil with filePath. It then shows the written file and
 * rebinds the save button to saveImage. imgUrl and filePath are the state shared between these
 * steps.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.QRCodeUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CustomerQRCodeActivity  extends BaseActivity {

    private ImageView iv_qr_code;
    Bitmap bp;
    /**
     * Output file for the QR images built in getBitmap and the file read back for display and
     * saving; fixed once in onCreate as getFileRoot plus "qr_" plus the creation timestamp name.
     */
    private String filePath;
    private String fileName;
    private TextView tv_save;
    private TextView title_muddle_text;//标题
    private  ImageView image_back;//返回
    /**
     * Remote QR image URL from the last fully valid requestData response; it stays null until
     * then, so saveImg does nothing before a successful load.
     */
    private String imgUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_qr_code_activity);
        // The timestamp makes each activity instance use its own name, e.g. qr_<millis>.jpg, so
        // two instances do not share a generated file.
        fileName ="" + System.currentTimeMillis() + ".jpg";
        filePath = getFileRoot(this) + File.separator + "qr_" + fileName;
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("我的二维码");
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImg();
            }
        });
      // Called after all views are bound, because the success callback writes into iv_qr_code.
      requestData();
    }
    //获取二维码
    private void requestData(){
        //判断网络连接
        if (!SystemUtil.isNetworkAvailable(this)) {
            ToastCenterUtil.warningShowShort(CustomerQRCodeActivity.this, "无网络，请检查网络设置");
            return;
        }
        ProgressDialogUtils.showDialog(CustomerQRCodeActivity.this);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // The customer ID goes only in the query string; the null argument means no extra request
        // parameters are sent with this GET.
        httpUtils.sendMallGetSSLRequest(CustomerQRCodeActivity.this, "https://api.shop.example:8443/user-getMyInvitationQRCodessl?custid="+SystemUtil.getCustomerID(this), null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The dialog is closed before any check, so every early return below leaves it
                // dismissed.
                ProgressDialogUtils.dismssDialog();
                JSONObject response = jsonObject.optJSONObject("response");
                String description = jsonObject.optString("description");
                // A missing status defaults to 1 and counts as failure; this and each null or
                // empty check below falls to requestError with whatever description the server
                // sent.
                if (jsonObject.optInt("status", 1) != 0){
                    requestError(description);
                    return;
                }
                if (null==response){
                    requestError(description);
                    return;
                }
                JSONObject referrerQRImg = response.optJSONObject("referrerQRImg");
                if (null==referrerQRImg){
                    requestError(description);
                    return;
                }
                if (TextUtils.isEmpty(referrerQRImg.optString("originalQRImg"))){
                    requestError(description);
                    return;
                }
                // imgUrl is only assigned once the whole response->referrerQRImg->originalQRImg
                // chain is present and non-empty.
                imgUrl = referrerQRImg.optString("originalQRImg");
                ImageLoader.getInstance()
                        .displayImage(referrerQRImg.optString("originalQRImg"),
                                iv_qr_code, VolleyUtil.iconOptions);
            }
            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.warningShowShort(CustomerQRCodeActivity.this,"获取二维码失败，请稍后再试");
            }
        });

    }

    // 服务端无描述时显示默认提示
    private void requestError(String des){
        if (TextUtils.isEmpty(des)){
            ToastCenterUtil.warningShowShort(this,"获取二维码失败，请稍后再试");
        } else {
            ToastCenterUtil.warningShowShort(this, des);
        }
    }


    public void onClick(View view){
        finish();
    }

    private void saveImg(){
        // Empty or null URL means nothing has loaded yet or the request failed, so the click is
        // ignored without a message.
        if (TextUtils.isEmpty(imgUrl)){
            return;
        }
        File qrCodeDir = new File(Environment.getExternalStorageDirectory() + "/cbyshare/QRCode");
        if (!qrCodeDir.exists()) {
            qrCodeDir.mkdirs();
        }
        final File file = new File(qrCodeDir, "cbyshare_qr.jpg");
        // Every save targets the single name cbyshare_qr.jpg, so the old copy is removed and each
        // download replaces the previous one.
        if (file.exists()) {
            file.delete();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.download(imgUrl, file.getAbsolutePath(), true, false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The toast names the directory, not the file, because the file name never
                // changes.
                ToastCenterUtil.sucessShowShort(CustomerQRCodeActivity.this,"图片已保存至："+Environment.getExternalStorageDirectory()+"/cbyshare/QRCode/");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastCenterUtil.errorShowShort(CustomerQRCodeActivity.this,"下载失败");
            }
        });


    }



    /**
     * Writes the bitmap as a full-quality JPEG with a timestamp name, inserts a copy into the
     * media store, and asks the scanner to index the storage root. A failed write shows an error
     * toast and stops; media store errors are only printed.
     */
    public static void saveImage(final  Context context, Bitmap bmp) {

        // Same directory as saveImg, but the timestamp name below means repeated saves add new
        // files instead of overwriting.
        File appDir = new File( Environment.getExternalStorageDirectory()+"/cbyshare/", "QRCode");
        if(!appDir.exists() ){
            appDir.mkdirs();
        }
        String fileName =""+System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try{
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
            ToastCenterUtil.errorShowShort(context,"保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastCenterUtil.errorShowShort(context,"保存失败");
            return;
        }
        try {
            MediaStore. Images.Media. insertImage(context.getContentResolver(),
                    file.getAbsolutePath(),fileName,null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        ToastCenterUtil.sucessShowShort(context,"图片已保存至："+Environment.getExternalStorageDirectory()+"/cbyshare/QRCode/");
    }

    /**
     * Prefers the app-specific external directory when storage is mounted; getExternalFilesDir can
     * still return null, in which case the internal files directory is used.
     */
    private String getFileRoot(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
    /**
     * Posts the customer ID and OAuth token for a referral link, then builds the QR image on a
     * worker thread using url as the logo source.
     */
    private void init(final String url) {

        if (SystemUtil.isNetworkConnected(this)) {
            ProgressDialogUtils.showDialog(this);
           String oauthToken =  SystemUtil.getOauthToken(this);
            String custid =    SystemUtil.getCustomerID(this);
            RequestParams params = new RequestParams();
            params.addParameter("id", custid);
            params.addParameter("oauth_token",oauthToken);
            params.addParameter("oauthId",custid);
            params.addParameter("phoneType","android");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), "http://api.shop.example/user-getReferralCode", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    String status = response.optString("status");
                    // Success needs status exactly "0", StringUtil.isShow to accept it and no
                    // retcode key; any other reply shows the server description instead.
                    if (StringUtil.isShow(status) && "0".equals(status) && !response.has("retcode")) {
                        JSONObject json = response.optJSONObject("response");
                        final String urlPathCode = json.optString("url");
                        try {
                            LogUtils.i("urlPathCode",urlPathCode);
                            // getBitmap does blocking network I/O, so it runs off the UI thread;
                            // an exception there only closes the dialog.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        getBitmap(url,urlPathCode);
                                    } catch (Exception e) {
                                        ProgressDialogUtils.dismssDialog();
                                    }
                                }
                            }).start();

                        } catch (Exception e) {
                            ProgressDialogUtils.dismssDialog();
                        }
                    } else {
                        ToastCenterUtil.warningShowLong(CustomerQRCodeActivity.this, response.optString("description"));
                    }
                    // Runs right after the thread is started, so the dialog closes without waiting
                    // for QR generation to finish.
                    ProgressDialogUtils.dismssDialog();
                }

                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                    ToastCenterUtil.warningShowLong(CustomerQRCodeActivity.this, getResources().getString(R.string.server_error));
                }
            });
        } else {
            ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
        }
    }

    /**
     * 从网络获取图片资源
     * @param path 网络路径
     * @return 成功返回bitmap对象  失败返回null
     */
    public Bitmap getBitmap(String path,final String urlPath) {
        LogUtils.i("urlPathCode",urlPath);
        // A path containing "http" is downloaded and cropped; anything else goes straight to the
        // launcher icon as the logo.
        if (path.contains("http")) {
            URL url = null;
            try {
                url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(5 * 1000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();

                    // w is the shorter side; h = w * long / short therefore equals the longer
                    // side, so the scaled bitmap keeps its original size and orientation.
                    int w = 0;
                    int h = 0;
                    if (width>height) {
                        w = height;
                    } else {
                        w = width;
                    }
                    // Example: a 400x300 image gives w = 300 and h = 300 * 400 / 300 = 400, so it
                    // is scaled to 400x300, unchanged.
                    h = (w * Math.max(width, height)) / Math.min(width, height);

                    Bitmap scaledBitmap;

                    try {
                        scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                                width > height ? h : w,
                                width > height ? w : h,
                                true);
                    } catch (Exception e) {
                        return null;
                    }

                    int x = 0;
                    int y = 0;

                    // The offsets centre a w-by-w square on the longer axis; for 400x300, x = (400
                    // - 300) / 2 = 50 and y = (300 - 300) / 2 = 0.
                    x = ((width > height ? h : w) - w) / 2;
                    y = ((width > height ? w : h) - w) / 2;

                    Bitmap bm = null;
                    try {
                        // Crops the square; with the example this takes columns 50 to 349 and all
                        // 300 rows.
                        bm = Bitmap.createBitmap(scaledBitmap, x, y, w, w);
                    } catch (Exception e) {
                        return null;
                    }


                    final Bitmap finalBm = bm;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i("urlPath",urlPath + ";filePath"+filePath);
                            // The referral link, an 800 by 800 size, the cropped square (or the
                            // launcher icon if none) and filePath are handed to QRCodeUtil; only
                            // its boolean result decides whether the view is updated.
                            boolean success  = QRCodeUtil.createQRImage(urlPath, 800, 800, finalBm != null ? finalBm : BitmapFactory.decodeResource(getResources(), R.mipmap.laucher), filePath);
                            LogUtils.i("success", success + ";filePath:" + BitmapFactory.decodeFile(filePath));
                            if (success) {
                                // View changes must happen on the UI thread; the image is decoded
                                // again from filePath, so the display shows what was actually
                                // written.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_qr_code.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                        // Replaces the listener set in onCreate, so after
                                        // generation the save button writes this local image
                                        // through saveImage instead of downloading imgUrl.
                                        tv_save.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                saveImage(CustomerQRCodeActivity.this, BitmapFactory.decodeFile(filePath));
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    }).start();

                    // Returns the uncropped downloaded bitmap right away, before the generation
                    // thread has finished.
                    return bitmap;
                }
                else{
                    // Any non-200 reply falls back to the launcher icon as the logo, with the same
                    // display and save wiring as the success path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean success = false;
                            try {
                                LogUtils.i("urlPath",urlPath + ";filePath"+filePath);
                                Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.laucher);
                                success  = QRCodeUtil.createQRImage(urlPath, 800, 800,bitmap , filePath);
                                LogUtils.i("success", success + ";filePath:" + BitmapFactory.decodeFile(filePath));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (success) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_qr_code.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                        tv_save.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                saveImage(CustomerQRCodeActivity.this, BitmapFactory.decodeFile(filePath));
                                            }
                                        });
                                    }
                                });
                            }

                        }
                    }).start();
                }
            } catch (IOException e) {
            }
        } else {
            // Same fallback as the non-200 case, for paths that are not web URLs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    try {
                        LogUtils.i("urlPath",urlPath + ";filePath"+filePath);
                        Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.laucher);
                        success  = QRCodeUtil.createQRImage(urlPath, 800, 800,bitmap , filePath);
                        LogUtils.i("success", success + ";filePath:" + BitmapFactory.decodeFile(filePath));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_qr_code.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                tv_save.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveImage(CustomerQRCodeActivity.this, BitmapFactory.decodeFile(filePath));
                                    }
                                });
                            }
                        });
                    }

                }
            }).start();

        }
        // Both fallback paths and a caught IOException end here, so callers get null whenever no
        // downloaded bitmap was produced.
        return null;
    }
}
