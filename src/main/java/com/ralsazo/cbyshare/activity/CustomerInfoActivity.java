/*
 * Shows the signed-in user's profile (name, real name, sex, birthday, referral code and avatar)
 * from the AppAplication singleton, and lets the user change the avatar and the birthday. Changing
 * the avatar runs as a chain: modifyHeadImg picks camera or gallery, the permission checks run
 * first, and onActivityResult then writes a JPEG into the temp folder and hands it to
 * ClipImageActivity for cropping. The cropped path then goes to uploadImage, which uploads on a
 * worker thread and posts the reply to a Handler, and savaPhoto applies it. The camera branch
 * depends on takePhoto storing filePath before the camera returns. Birthday edits go from a
 * DatePicker dialog through editBirth to an HTTP request. The profile text is refreshed on each
 * resume, and a "close" broadcast finishes the screen.
 */
package com.ralsazo.cbyshare.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.avatarutil.ClipImageActivity;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.UploadUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerInfoActivity extends BaseActivity {
    private Button backButton;
    private TextView titleMuddleText;
    private TextView infoName;
    private TextView infoRealName;
    private TextView infoSex;
    private TextView infoBirthday;
    private TextView infoRefer;
    private ImageView customerImage;
    /**
     * Captured once in onCreate and never refreshed, so the "not in the future" birthday check
     * compares against the day the screen was opened.
     */
    private Calendar mCalendar;
    /**
     * A single builder reused by every showDate call; each call replaces its view and buttons
     * before showing it again.
     */
    private AlertDialog.Builder builder;
    private DatePicker datePicker;
    private ProgressDialog dialog;
    /**
     * Created in uploadImage on the thread that calls it (the main thread, via onActivityResult),
     * so handleMessage runs on that thread and may touch views.
     */
    private Handler handler;
    /**
     * Codes 1, 2 and 3 identify activity results; 11 and 12 identify permission requests, so
     * onRequestPermissionsResult can retry the action that asked.
     */
    private final static int REQUEST_CAMERA = 1;
    private final static int REQUEST_GALLERY = 2;
    private static final int REQUEST_OPENCAMERA = 11;
    private static final int REQUEST_OPENGALLERY = 12;
    private final int REQUEST_CROP = 3;
    private File folder = null;
    /**
     * Set by takePhoto to the file the camera is told to write, and read back in onActivityResult,
     * because the camera result itself is not used for the path.
     */
    private String filePath = "";
    private String imageUrl = "";
    /**
     * Holds the upload payload under the key "fileList"; each upload replaces that entry.
     */
    private Map<String, File> file = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_customer_info);
        titleMuddleText = (TextView) this.findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("个人信息");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        builder = new AlertDialog.Builder(this);
        mCalendar = Calendar.getInstance();
        infoName = (TextView) findViewById(R.id.name_info);
        infoRealName = (TextView) findViewById(R.id.real_name_info);
        infoSex = (TextView) findViewById(R.id.sex_info);
        infoBirthday = (TextView) findViewById(R.id.birth_info);
        infoRefer = (TextView) findViewById(R.id.tj_code_info);
        customerImage = (ImageView) findViewById(R.id.customer_image);
        // finish() does not stop this method, so the views are still filled and initActivityInfo
        // still runs after it.
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2()))
            finish();
        initActivityInfo(1);
        // The referral code is shown as-is from SystemUtil and is not refreshed in onResume.
        infoRefer.setText(SystemUtil.getValidateCode(this));
        folder = new File("/storage/emulated/0/cbyshare/temp");
        dialog = new ProgressDialog(this);
    }

    //检测相机权限
    private boolean checkCameraPermission() {
        boolean result = false;
        // Returns true only if the camera permission is granted and no rationale is pending; any
        // other state fires a request with REQUEST_OPENCAMERA and returns false, so the caller
        // must wait for onRequestPermissionsResult.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))) {
            result = true;
        } else {
            List<String> needRequestPermissonList = new ArrayList<String>(); //申请出错权限
            needRequestPermissonList.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), CustomerInfoActivity.REQUEST_OPENCAMERA);
        }
        return result;
    }

    /* 检测是否有读写外部存储权限 */
    private boolean checkStoragePermissions(int requestPermission) {
        boolean result = true;
        // 检测是否有[读写外部存储权限]的授权
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        List<String> needRequestPermissonList = new ArrayList<String>(); //申请出错权限
        // A permission is requested again if it is missing or if the system asks for a rationale;
        // the request code passed in is what later selects camera or gallery in
        // onRequestPermissionsResult.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                //申请没被允许的权限
                needRequestPermissonList.add(permission);
            } else { //是否需要提示用户为什么要此权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //提示用户为什么要此权限
                    needRequestPermissonList.add(permission);
                }
            }
        }
        // Any request means false, so takePhoto and selectFromGallery stop here and resume only
        // from onRequestPermissionsResult.
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), requestPermission);
            result = false;
        }
        return result;
    }


    /**
     * 更换图片
     */
    public void modifyHeadImg(View v) {
        final CharSequence[] items = {"相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("修改头像")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Index 1 is the second item (camera); index 0 and any other value go to
                        // the gallery.
                        if (item == 1) {
                            takePhoto();
                        } else {
                            selectFromGallery();
                        }
                    }
                }).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean tag = true;
        // All results must be granted. An empty grantResults leaves tag true, so the matching
        // action is retried and its own checks run again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                tag = false;
                break;
            }
        }
        if (tag) {
            switch (requestCode) {
                case REQUEST_OPENCAMERA: {
                    // takePhoto re-checks storage and then camera, so granting storage alone can
                    // trigger the camera request next.
                    takePhoto();
                }
                break;
                case REQUEST_OPENGALLERY: {
                    selectFromGallery();
                }
                break;
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "获得权限失败,请开启权限");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // An empty filePath means takePhoto never picked a target file, so there is
                    // nothing to crop.
                    if (!"".equals(filePath)) {
                        Intent intent = new Intent(this, ClipImageActivity.class);
                        intent.putExtra("path", filePath);
                        startActivityForResult(intent, REQUEST_CROP);
                    }
                    break;
                case REQUEST_GALLERY:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Resolves the picked URI to a file path through the MediaStore DATA column;
                    // without a cursor it falls back to the URI's own path.
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        filePath = cursor.getString(columnIndex);
                        cursor.close();
                    } else {
                        filePath = selectedImage.getPath();
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // A path that cannot be decoded (for example a missing file) ends the flow
                    // silently, with no message.
                    if (bitmap == null) {
                        break;
                    }
                    String fileName = getFileName() + ".jpg";
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File desFile = new File(folder, fileName);
                    try {
                        // Re-encodes the image as JPEG at quality 30 into the temp folder under a
                        // timestamp name, so cropping always works on a local copy, not the
                        // gallery original.
                        boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 30, new FileOutputStream(desFile.getAbsolutePath()));
                        if (compress) {
                            Intent intent = new Intent(this, ClipImageActivity.class);
                            intent.putExtra("path", desFile.getAbsolutePath());
                            startActivityForResult(intent, REQUEST_CROP);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                // REQUEST_CROP is used as a request code here. The cropped file's path comes
                // back in the "crop_image" extra.
                case REQUEST_CROP:
                    String path = data.getStringExtra("crop_image");
                    LogUtils.i("path", path);
                    // The cropped path is uploaded directly; savaPhoto then shows the server-side
                    // URL, not the local file.
                    uploadImage(path);
                    break;
                default:
                    break;
            }
        }
    }

    private void uploadImage(String path) {
        dialog.setMessage("上传头像...");
        dialog.setCancelable(true);
        dialog.show();
        // The user id is sent both as id and as oauthId, next to the access token, all in the
        // query string.
        String id = AppAplication.getInstance().getUserId_2();
        String token = AppAplication.getInstance().getToken().getAccess_token();
        final String url = "https://mobile.service.example:8443/user-uploadPhoto" + "?id=" + id + "&filename=face.jpg&" + "oauthId="
                + id + "&oauth_token=" + token;
        File f = new File(path);
        file.put("fileList", f);
        // Replaced on each upload; the newest Handler receives the reply, dismisses the progress
        // dialog and passes the response text to savaPhoto.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.dismiss();
                savaPhoto(msg.obj.toString());
            }
        };
        new Thread() {
            @Override
            public void run() {
                // doUpload blocks, which is why it runs on this thread rather than on the main
                // thread.
                String response = UploadUtil.doUpload(url, file);
                Message message = new Message();
                message.obj = response;
                handler.sendMessage(message);
            }
        }.start();
    }


    /**
     * @param msg 上传返回的JSON，response中包含photoUrl
     */
    private void savaPhoto(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Status 0 is taken as success: the new photoUrl is shown and saved into AppAplication
            // so that later screens and initActivityInfo see it. Any other status shows the
            // server's description.
            if (jsonObject.optInt("status") == 0) {
                String photoUrl = jsonObject.optJSONObject("response").optString("photoUrl");
                setCustomerImage(photoUrl);
                AppAplication.getInstance().setPhoto(photoUrl);
                ToastCenterUtil.sucessShowShort(this, "更新成功");
            } else {
                ToastCenterUtil.errorShowShort(this, jsonObject.optString("description"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON is only logged; the user sees no message.
            e.printStackTrace();
        }
    }

    //启动相机
    private void takePhoto() {
        // The && means the camera permission is checked only once storage is granted, and each
        // check may start a permission request instead of returning true.
        if (checkStoragePermissions(REQUEST_OPENCAMERA) && checkCameraPermission()) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = null;
                String photoName = getFileName() + ".jpg";
                if (!folder.exists()) {
                    boolean mkdirs = folder.mkdirs();
                    if (mkdirs) {
                        // listFiles returning null means the folder cannot be read as a directory;
                        // in that case no target file is set and the method returns without
                        // starting the camera.
                        File[] file1 = folder.listFiles();
                        if (file1 != null) {
                            file = new File(folder, photoName);
                            filePath = file.getPath();
                        }
                    }
                } else {
                    File[] file1 = folder.listFiles();
                    if (file1 != null) {
                        file = new File(folder, photoName);
                        filePath = file.getPath();
                    }
                }
                if (file == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.ralsazo.cbyshare.provider", file));
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                try {
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    // Failure to start the camera (such as a missing camera app or a blocked
                    // permission) is reported as a toast, not a crash.
                    ToastCenterUtil.warningShowShort(this, "相机权限被禁止，请设置后再试");
                    e.printStackTrace();
                }
            } else {
                ToastCenterUtil.warningShowShort(this, "请插入SD卡");
            }
        }
    }

    /**
     * 从相册选取
     */
    private void selectFromGallery() {
        // Only storage is needed for the gallery; a refused check resumes through
        // REQUEST_OPENGALLERY.
        if (checkStoragePermissions(REQUEST_OPENGALLERY)) {
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_GALLERY);
        }
    }


    /**
     * Builds a yyyyMMddHHmmss-style stamp from local time, zero-padding each field: month index 2
     * becomes "03" and hour 9 becomes "09". Two calls in the same second give the same name, so
     * the later file overwrites the earlier one.
     */
    private String getFileName() {
        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        int iMonth = calendar.get(Calendar.MONTH) + 1;
        String month = iMonth < 10 ? "0" + iMonth : iMonth + "";
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        String day = iDay < 10 ? "0" + iDay : iDay + "";
        int iHour = calendar.get(Calendar.HOUR_OF_DAY);
        String hour = iHour < 10 ? "0" + iHour : iHour + "";
        int iMinute = calendar.get(Calendar.MINUTE);
        String minute = iMinute < 10 ? "0" + iMinute : iMinute + "";
        int iSecond = calendar.get(Calendar.SECOND);
        String second = iSecond < 10 ? "0" + iSecond : iSecond + "";
        return year + month + day + hour + minute + second;
    }


    /**
     * Both name editors open the same activity and differ only in the "type" extra, 1 here and 2
     * for the nickname.
     */
    public void editRealName(View view) {
        startActivity(new Intent(this, CustomerNameEditActivity.class).putExtra("type", 1));
    }

    public void editNickName(View view) {
        startActivity(new Intent(this, CustomerNameEditActivity.class).putExtra("type", 2));
    }

    public void editGender(View view) {
        startActivity(new Intent(this, CustomerGenderEditActivity.class));
    }

    public void editBirthday(View view) {
        showDate();
    }

    private void showDate() {
        builder.setTitle("请选择日期");
        // A new DatePicker is created on each call because a view can be attached to only one
        // dialog.
        datePicker = new DatePicker(this);
        builder.setView(datePicker);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();
                int year = datePicker.getYear();
                // DatePicker months are zero-based, hence the +1 when formatting: month 0, day 5
                // gives "YYYY-01-05".
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                StringBuilder sb = new StringBuilder();
                sb.append(year);
                if (month + 1 < 10) {
                    sb.append("-0").append(month + 1);
                } else {
                    sb.append("-").append(month + 1);
                }
                if (day < 10) {
                    sb.append("-0").append(day);
                } else {
                    sb.append("-").append(day);
                }
                LogUtils.i("datePicker", sb.toString());
                // Only dates up to mCalendar's day are sent. For example, if mCalendar is month
                // index 5, day 10, then month 5 day 11 is dropped, while month 4 with any day is
                // accepted. Later dates are ignored without a message.
                if (year <= mCalendar.get(Calendar.YEAR)) {
                    if (year == mCalendar.get(Calendar.YEAR)) {
                        if (month <= mCalendar.get(Calendar.MONTH)) {
                            if (month == mCalendar.get(Calendar.MONTH)) {
                                if (day <= mCalendar.get(Calendar.DATE)) {
                                    editBirth(sb.toString());
                                }
                            } else {
                                editBirth(sb.toString());
                            }
                        }
                    } else {
                        editBirth(sb.toString());
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void editBirth(final String userBirth) {
        // Skips the request when the chosen date equals the stored birthday, so the same value is
        // never resent.
        if (AppAplication.getInstance().getBirthday().equals(userBirth)) {
            ToastCenterUtil.warningShowShort(this, "请修改信息");
            return;
        }
        //修改用户信息
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(this));
        params.addParameter("id", AppAplication.getInstance().getUserId_2());
        params.addParameter("birthday", userBirth);
        dialog.setMessage("更新...");
        dialog.setCancelable(true);
        dialog.show();
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://mobile.service.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
        httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                if (jsonObject.optInt("status") == 0) {
                    ToastCenterUtil.sucessShowShort(CustomerInfoActivity.this, jsonObject.optString("description"));
                    //保存客户信息
                    LoginUtil.saveCustomerInfo(CustomerInfoActivity.this, jsonObject.optJSONObject("response"), null);
                    infoBirthday.setText(userBirth);
                    dialog.dismiss();
                } else {
                    ToastCenterUtil.errorShowShort(CustomerInfoActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.warningShowShort(CustomerInfoActivity.this.getApplication(), "服务器出现异常");
            }
        });
    }

    public void myQRcode(View view) {
        if (!SystemUtil.isNetworkAvailable(getApplicationContext())) {
            ToastCenterUtil.warningShowShort(getApplicationContext(), "当前网络不可用");
        } else {
            String rec = SystemUtil.getValidateCode(this);
            // The QR screen opens only with a network connection and a non-empty referral code,
            // and receives the avatar URL loaded by initActivityInfo.
            if (!TextUtils.isEmpty(rec)) {
                Intent i = new Intent(this, CustomerQRCodeActivity.class);
                i.putExtra("imageUrl", imageUrl);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        // The receiver is registered on every resume; onDestroy unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);
        // Type 2 refreshes only the text fields, because returning from the edit screens changes
        // text; the avatar is updated by savaPhoto instead.
        initActivityInfo(2);
    }

    private void initActivityInfo(int type) {
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2()))
            finish();
        infoName.setText(AppAplication.getInstance().getUserName());
        infoRealName.setText(TextUtils.isEmpty(AppAplication.getInstance().getRealName()) ? "未设置" : AppAplication.getInstance().getRealName());
        // Sex code "0" shows male and "1" shows female; null or any other value shows the unset
        // label.
        infoSex.setText("0".equals(AppAplication.getInstance().getSex()) ? "男" : "1".equals(AppAplication.getInstance().getSex()) ? "女" : "未设置");
        infoBirthday.setText(AppAplication.getInstance().getBirthday());
        imageUrl = AppAplication.getInstance().getPhoto();
        if (2 != type)
            setCustomerImage(imageUrl);
    }

    private void setCustomerImage(String url) {
        // A null or empty URL leaves the ImageView unchanged.
        if (url != null && !"".equals(url)) {
            ImageLoadingListener listener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a successful load is shown, as a rounded-corner copy placed into the
                    // same view the loader used (customerImage); failure and cancel do nothing.
                    Bitmap roundedCornerBitmap = UploadUtil.getRoundedCornerBitmap(loadedImage);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(roundedCornerBitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            };
            ImageLoader.getInstance().displayImage(url, customerImage, VolleyUtil.iconOptions, listener);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; catching it lets the destroy still reach super.onDestroy.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the "close" action closes this screen, whatever the intent's
            // contents.
            finish();
        }
    };
}
