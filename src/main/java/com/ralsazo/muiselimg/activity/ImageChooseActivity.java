/*
 * Shows every image that ImageFetcher groups into buckets as one flat grid, with a camera tile in
 * front, and lets the user pick up to a limit the caller passes as MAX_IMAGE_SIZE. Selected source
 * paths are kept in selectedImgPaths in the order they were picked. The finish button joins them
 * with semicolons and returns them under ToolUtils.key. Tapping a thumbnail or the preview button
 * opens ImageZoomActivity with request code 3, and an OK result from it is passed straight back to
 * the caller. The camera tile takes a photo through ToolUtils, returns that single path under
 * request code 1, and has ToolUtils call back into the camera permission check.
 */
package com.ralsazo.muiselimg.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.muiselimg.R;
import com.ralsazo.muiselimg.model.ImageBucket;
import com.ralsazo.muiselimg.model.ImageItem;
import com.ralsazo.muiselimg.utils.ImageDisplayer;
import com.ralsazo.muiselimg.utils.ImageFetcher;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 这个界面主要是用来显示目录下的照片，可以多选，最多可选数量由调用方传入（默认四张）。
 */
@SuppressWarnings({"all"})
public class ImageChooseActivity extends Activity {

    private TextView title;
    private ImageFetcher mHelper;
    // Buckets as returned by ImageFetcher; only read in initView to build mDataList.
    private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
    // Flat list of every image across all buckets. Grid position p shows mDataList entry p - 1,
    // because position 0 is the camera tile.
    private List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private ImageGridAdapter mAdapter;

    // Upper bound on the size of selectedImgPaths, read once from the launching intent.
    private int availableSize;

    private Button finish_btn;  //完成按钮
    private Button review_btn;  //预览按钮
    private GridView mGridView;

    // Source paths in selection order. The click handlers add or remove a path together with
    // flipping the item's isSelected flag, which keeps the two in step.
    private List<String> selectedImgPaths=new ArrayList<>();
    /*当前选择的照片路径存储*/
    private String filePath;
    // Semicolon-joined form of the selection. It is rebuilt from selectedImgPaths right before
    // each use and sent as the result or preview payload.
    private String filePaths = "";

    /*权限*/
    private static final int PERMISSON_REQUESTCODE = 0;
    // Only the camera permission is requested, and only after ToolUtils.takePhoto invokes its
    // callback.
    protected String[] needPermissions = { android.Manifest.permission.CAMERA };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // filePath holds the path ToolUtils.takePhoto returned. It is restored here because the
        // activity can be recreated while the camera app is in front, and the request code 1
        // branch of onActivityResult needs it.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
        }
        setContentView(R.layout.mui_act_image_choose);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending photo path under the same key that onCreate reads back.
        outState.putString("filePath", filePath);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        title.setText("所有照片");
        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mHelper = ImageFetcher.getInstance(getApplicationContext());
        // 获取最多可选择的照片数量
        availableSize = getIntent().getIntExtra("MAX_IMAGE_SIZE", 4);
        // The limit is 4 when the MAX_IMAGE_SIZE extra is missing. A value of 0 or less makes
        // every new selection hit the limit check.
        mBucketList = mHelper.getImagesBucketList();

        review_btn = (Button) findViewById(R.id.review_btn);
        finish_btn = (Button) findViewById(R.id.finish_btn);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Flattens the buckets in list order, so the grid shows all of the first bucket's images,
        // then the second bucket's, and so on.
        mDataList.clear();
        for (int i =0; i< mBucketList.size(); i++) {
            mDataList.addAll(mBucketList.get(i).imageList);
        }
        LogUtils.i("mDataList", mDataList.size() + "");

        // Starts every item unselected to match the empty selectedImgPaths; the adapter draws the
        // tag from isSelected alone.
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setIsSelected(false);
        }
        mAdapter = new ImageGridAdapter( ImageChooseActivity.this, mDataList);
        mGridView.setAdapter(mAdapter);

        // The initial label reads 确定(0/4) with the default limit. The click handlers later relabel
        // it 完成 with the new count.
        finish_btn.setText("确定(" + selectedImgPaths.size() + "/" + availableSize +")");
        mAdapter.notifyDataSetChanged();

        finish_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i("chooseImg-finish_btn", "选择图片" + selectedImgPaths.toString());

                // Joins with a trailing separator, then strips it: [/a.jpg, /b.jpg] gives
                // /a.jpg;/b.jpg; and then /a.jpg;/b.jpg. With nothing selected the result is an
                // empty string, still returned with RESULT_OK.
                filePaths = "";
                for(int i=0; i<selectedImgPaths.size(); i++) {
                    filePaths = filePaths + selectedImgPaths.get(i)+";";
                }

                if (filePaths.endsWith(";")) {
                    filePaths = filePaths.substring(0,filePaths.length()-1);
                }

                Intent intent=new Intent();
                intent.putExtra(ToolUtils.key,filePaths);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the camera tile, which its own click listener handles.
                if (position == 0) {
                    return;
                }
                final ImageItem item = mDataList.get(position - 1);
                if (item.isSelected) {
                    item.isSelected = false;
                    // List.remove(Object) drops the first equal path string.
                    selectedImgPaths.remove(item.sourcePath);
                } else {
                    // 判断是否超过最大文件数
                    if (selectedImgPaths.size() >= availableSize) {
                        // At the limit the tap is ignored and returns before the label or preview
                        // button is touched.
                        ToolUtils.showToast(getApplicationContext(),"最多选择" + availableSize + "张图片");
                        return;
                    }
                    item.isSelected = true;
                    selectedImgPaths.add(item.sourcePath);
                }

                // Refreshes the counter and redraws the grid so the tag icons follow isSelected.
                finish_btn.setText("完成(" + selectedImgPaths.size() + "/" + availableSize +")");
                mAdapter.notifyDataSetChanged();

                // 有选中的图片时才启用预览按钮
                if(selectedImgPaths.size() > 0) {
                    review_btn.setTextColor( Color.BLACK);
                    // A new listener is attached on every change. It joins the selection when
                    // clicked, not when attached, so it includes the selection as it stands at
                    // that moment. It passes 0 as EXTRA_CURRENT_IMG_POSITION.
                    review_btn.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            filePaths = "";
                            Intent intent = new Intent(getApplicationContext(), ImageZoomActivity.class);
                            for(int i=0; i<selectedImgPaths.size(); i++) {
                                filePaths = filePaths + selectedImgPaths.get(i)+";";
                            }
                            if (filePaths.endsWith(";")) {
                                filePaths = filePaths.substring(0,filePaths.length()-1);
                            }
                            // 传当前所选择的路径
                            intent.putExtra(ToolUtils.key,filePaths);
                            intent.putExtra("EXTRA_CURRENT_IMG_POSITION", 0);
                            startActivityForResult(intent,3);
                        }
                    });
                }else {
                    review_btn.setTextColor(Color.GRAY);
                    // With no selection the button is greyed and its listener removed, so taps on
                    // it do nothing.
                    review_btn.setOnClickListener(null);
                }

            }
        });
    }

    /**
     * 请求权限
     */
    @SuppressLint("NewApi")
    private void checkPermissions(String... permissions) {
        // Requests only the permissions findDeniedPermissions returns, in one batch under
        // PERMISSON_REQUESTCODE. An empty list sends no request.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList && needRequestPermissonList.size() > 0) {
            String[] ss = new String[needRequestPermissonList.size()];
            for (int i = 0; i < needRequestPermissonList.size(); i++) {
                ss[i] = needRequestPermissonList.get(i);
            }
            ActivityCompat.requestPermissions(this, ss, PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    @SuppressLint("NewApi")
    private List<String> findDeniedPermissions(String[] permissions) {
        // Collects each permission not yet granted, plus any granted one for which
        // shouldShowRequestPermissionRationale returns true.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                    needRequestPermissonList.add(perm);
                }
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array passes as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for PERMISSON_REQUESTCODE are handled, and any single denial opens the
        // settings dialog.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("设置");
        builder.setMessage("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"-打开所需权限。");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI built from this app's package name opens its detail page in
                // system settings.
                intent.setData(Uri.parse( "package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("忽略", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the zoom screen, launched from the preview button or from a thumbnail.
        // The path string it returns is forwarded unchanged to this activity's caller, replacing
        // the grid selection.
        if (resultCode == RESULT_OK && requestCode == 3) {
            filePaths = data.getStringExtra(ToolUtils.key);
            LogUtils.i("chooseImg-onActivityResult", "选择图片" + filePaths);

            Intent intent = new Intent();
            intent.putExtra(ToolUtils.key,filePaths);
            setResult(RESULT_OK,intent);
            finish();
        }
        /*REQUEST_CAMERA*/
        if (requestCode == 1) {
            // Request code 1 is handled whatever the resultCode. If the photo file exists, its
            // path is returned as an OK result; otherwise no result is set. Either way the
            // activity finishes.
            File imageFile = new File(filePath);
            if (imageFile.exists()) {
                // Returns only the captured path, so it comes back in the same
                // form as a one-item selection.
                filePaths = filePath;
                LogUtils.i("chooseImg-onActivityResult:REQUEST_CAMERA", "选择图片" + filePath);

                Intent intent = new Intent();
                intent.putExtra(ToolUtils.key, filePaths);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    // Adapter over mDataList with one extra leading cell for the camera; getView at any position p
    // above 0 reads item p - 1. Clicks on a cell's views change the outer activity's selection,
    // label and preview button directly.
    public  class ImageGridAdapter extends BaseAdapter {
	    private Context mContext;

        private List<ImageItem> mDataList;

        public ImageGridAdapter(Context context, List<ImageItem> list) {
            mContext = context;
    	    mDataList = list;
        }

        @Override
        public int getCount() {
            // Size plus one for the camera tile, so 10 images give 11 cells; a null list gives
            // none.
            return (mDataList == null) ? 0 : mDataList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Recycled views carry their ViewHolder as the tag. Because any cell may be reused at
            // any position, both branches below set the scale type, tag visibility and image
            // listener again.
            if ( convertView == null ) {
                convertView = View.inflate(mContext, R.layout.mui_item_image, null);
                mHolder = new ViewHolder();
                mHolder.imageIv = (ImageView) convertView.findViewById(R.id.image);
                mHolder.selectedIv = (ImageView) convertView.findViewById(R.id.selected_tag);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            if ( position == 0 ) {
                mHolder.imageIv.setImageResource(R.drawable.camera);
                mHolder.imageIv.setScaleType(ScaleType.CENTER_INSIDE);
                mHolder.imageIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path takePhoto returns is stored in filePath before the camera
                        // result arrives under request code 1. Its callback runs the camera
                        // permission check.
                        filePath = ToolUtils.takePhoto(ImageChooseActivity.this, new ToolUtils.onCallback() {
                            @Override
                            public void onCallback() {
                                checkPermissions(needPermissions);
                            }
                        });
                    }
                });
                // The selection tag is hidden on the camera tile, since that tile cannot be
                // selected.
                mHolder.selectedIv.setVisibility(View.GONE);
            } else {
                final ImageItem item = mDataList.get(position - 1);
                mHolder.imageIv.setScaleType(ScaleType.CENTER_CROP);
                /** 加载缩略图 */
                ImageDisplayer.getInstance(mContext).displayBmp(mHolder.imageIv, item.thumbnailPath, item.sourcePath);
                mHolder.selectedIv.setVisibility(View.VISIBLE);
                if (item.isSelected) {
                    mHolder.selectedIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mui_tag_selected));
                } else {
                    mHolder.selectedIv.setImageDrawable( mContext.getResources().getDrawable(R.drawable.mui_tag_unselect));
                }

                // Same toggle as the grid's item click, except that at the limit it shows the
                // toast and still falls through to refresh the label and preview button, which
                // then show the unchanged count.
                mHolder.selectedIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.isSelected) {
                            item.isSelected = false;
                            selectedImgPaths.remove(item.sourcePath);
                        } else {
                            // 判断是否超过最大文件数
                            if (selectedImgPaths.size() >= availableSize) {
                                ToolUtils.showToast(getApplicationContext(),"最多选择" + availableSize + "张图片");
                            }else {
                                item.isSelected = true;
                                selectedImgPaths.add(item.sourcePath);
                            }

                        }
                        finish_btn.setText("完成(" + selectedImgPaths.size() + "/" + availableSize +")");
                        mAdapter.notifyDataSetChanged();
                        if(selectedImgPaths.size() > 0) {
                            review_btn.setTextColor( Color.BLACK);
                            review_btn.setOnClickListener( new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    filePaths = "";

                                    Intent intent = new Intent(getApplicationContext(), ImageZoomActivity.class);
                                    for(int i=0; i<selectedImgPaths.size(); i++) {
                                        filePaths = filePaths + selectedImgPaths.get(i)+";";
                                    }
                                    if (filePaths.endsWith(";")) {
                                        filePaths = filePaths.substring(0,filePaths.length()-1);
                                    }
                                    // 传当前所选择的路径
                                    intent.putExtra(ToolUtils.key,filePaths);
                                    intent.putExtra("EXTRA_CURRENT_IMG_POSITION", 0);
                                    startActivityForResult(intent,3);
                                }
                            });
                        }else {
                            review_btn.setTextColor(Color.GRAY);
                            review_btn.setOnClickListener(null);
                        }
                    }
                });
                mHolder.imageIv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ImageZoomActivity.class);
                        // Opens the zoom screen at this image's index in mDataList, with the
                        // current joined selection and the limit. The same availableSize value
                        // goes under both isAll and availableSize.
                        intent.putExtra("EXTRA_CURRENT_IMG_POSITION", position - 1);
                        LogUtils.i("selectedImgPaths", "选择图片" + selectedImgPaths.size());
                        filePaths = "";
                        for(int i=0; i<selectedImgPaths.size(); i++) {
                            filePaths = filePaths + selectedImgPaths.get(i)+";";
                        }
                        if (filePaths.endsWith(";")) {
                            filePaths = filePaths.substring(0,filePaths.length()-1);
                        }
                        intent.putExtra(ToolUtils.key, filePaths);
                        intent.putExtra("isAll", availableSize);
                        intent.putExtra("availableSize",availableSize);
                        startActivityForResult(intent,3);
                    }
                });
            }
            return convertView;
        }

    	/**
    	 * Holds a cell's two image views so a recycled view can skip findViewById.
    	 */
    	class ViewHolder {
            private ImageView imageIv;
            private ImageView selectedIv;
        }
    }
}
