/*
 * Lets the user grade and describe an order item, attach photos, and upload everything in one
 * request. onCreate shows the product picture from the imgUrl extra and wires the add-photo and
 * submit buttons. onActivityResult stores the picker's paths in imagePaths and draws a thumbnail
 * for each. submit checks the rating and text, builds a query string from the intent extras
 * through encode, and sends imagePaths as file parts with RequestByTask. A status 0 reply sends
 * the broadcast and closes the screen.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.muiselimg.activity.ImageChooseActivity;
import com.ralsazo.muiselimg.utils.RequestByTask;
import com.ralsazo.muiselimg.utils.ToolUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 评价: rate a rented product of order "orderId" (stars, text, up to 4 photos picked with
 * ImageChooseActivity) and submit; on success the order list is told through the "showAll"
 * broadcast.
 */
public class EvaluateActivity extends BaseActivity {

    /**
     * Request code that ties the picker result in onActivityResult to the launch from the
     * add-photo click.
     */
    private static final int REQUEST_IMAGES = 1;
    /**
     * Handed to the picker as MAX_IMAGE_SIZE; the paths kept are whatever the picker sends back.
     */
    private static final int MAX_IMAGES = 4;
    private RatingBar evaluateGrade;
    private EditText evaluateContent;
    private LinearLayout imageContainer;
    /**
     * Starts empty so submit works with no photos; each pick replaces the whole array.
     */
    private String[] imagePaths = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        ((TextView) findViewById(R.id.title_muddle_text)).setText("评价");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imgUrl"),
                (ImageView) findViewById(R.id.evaluate_product_img), VolleyUtil.options);
        evaluateGrade = (RatingBar) findViewById(R.id.evaluate_grade);
        evaluateContent = (EditText) findViewById(R.id.evaluate_content);
        imageContainer = (LinearLayout) findViewById(R.id.evaluate_images);
        findViewById(R.id.evaluate_add_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EvaluateActivity.this, ImageChooseActivity.class);
                intent.putExtra("MAX_IMAGE_SIZE", MAX_IMAGES);
                startActivityForResult(intent, REQUEST_IMAGES);
            }
        });
        findViewById(R.id.evaluate_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new pick replaces the earlier photos; the picker returns the paths joined with ";".
        if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
            String paths = data.getStringExtra(ToolUtils.key);
            // An empty or missing extra gives zero photos; "a.jpg;b.jpg" gives two paths.
            imagePaths = TextUtils.isEmpty(paths) ? new String[0] : paths.split(";");
            imageContainer.removeAllViews();
            // 72 dp converted to pixels: on a density-2.0 screen size is 144 px, and the gap after
            // each thumbnail is 144 / 8 = 18 px.
            int size = (int) (72 * getResources().getDisplayMetrics().density);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of each side, which is enough for a 72 dp thumbnail; a 4000x3000
            // photo becomes 500x375.
            options.inSampleSize = 8;
            for (String path : imagePaths) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setImageBitmap(BitmapFactory.decodeFile(path, options));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.rightMargin = size / 8;
                imageContainer.addView(iv, lp);
            }
        }
    }

    private void submit() {
        // The float rating is truncated, so 3.5 stars is sent as 3 and anything under one star
        // fails the check below.
        int grade = (int) evaluateGrade.getRating();
        String content = evaluateContent.getText().toString().trim();
        if (grade < 1) {
            ToastCenterUtil.warningShowShort(this, "请选择评分");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastCenterUtil.warningShowShort(this, "请输入评价内容");
            return;
        }
        Intent in = getIntent();
        // Every text value goes through encode, so a missing extra is sent as an empty value, and
        // Chinese text or "&" in the content cannot break the query; the grade is a plain int.
        String url = "http://api.carshop.example/appDetail/AppDetailPage!addEvaluate?custid="
                + encode(AppAplication.getInstance().getUserId_2()) + "&orderId=" + encode(in.getStringExtra("orderId"))
                + "&itemid=" + encode(in.getStringExtra("itemid")) + "&chitemid=" + encode(in.getStringExtra("chitemid"))
                + "&evaluateGrade=" + grade + "&evaluateContent=" + encode(content)
                + "&nickname=" + encode(in.getStringExtra("nickname"));
        Map<String, File> files = new HashMap<>();
        for (int i = 0; i < imagePaths.length; i++) {
            // Parts are named file1, file2 and so on, in pick order; with no photos the map is
            // empty.
            files.put("file" + (i + 1), new File(imagePaths[i]));
        }
        ProgressDialogUtils.showDialog(this, "正在提交,请稍后", true);
        new RequestByTask(url, files, new RequestByTask.CallBack() {
            @Override
            public void parserResult(String result) {
                // Dismissed before any branch, so the dialog closes whether the reply parses or
                // not.
                ProgressDialogUtils.dismssDialog();
                JSONObject json;
                // A reply that is not a JSON object, null included, is caught here and shown as a
                // failed evaluation.
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    ToastCenterUtil.errorShowShort(EvaluateActivity.this, "评价失败，请稍后再试");
                    return;
                }
                // A missing status reads as -1, so only an explicit 0 counts as success.
                if (json.optInt("status", -1) == 0) {
                    ToastCenterUtil.sucessShowShort(EvaluateActivity.this, "评价成功");
                    sendBroadcast(new Intent("showAll"));
                    finish();
                } else {
                    ToastCenterUtil.errorShowShort(EvaluateActivity.this, json.optString("description"));
                }
            }
        }).execute();
    }

    /**
     * A null value becomes an empty string; UTF-8 is a charset every Java runtime must support, so
     * the catch is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
