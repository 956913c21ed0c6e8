/*
 * Shows a form for reporting a forum topic or reply, and posts the report to the forum server.
 * onCreate reads the target ids, the nickname and the reported content from the launching Intent.
 * It then calls setViews, which fills the header and looks up the widgets, before setListeners,
 * which uses the widget fields that setViews assigns. The submit handler turns the checked reason
 * button into a reason string, builds the request and sends it. The isSubmiting flag is shared
 * between the click handler and the request callbacks, so a second submit is refused while one is
 * pending.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.HtmlImageUtils;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 举报界面
 *
 */
public class ReporytActivity extends BaseActivity {

    TextView tvNickName, tvReportedContent;

    ImageView ivReturn;

    /**
     * 举报原因
     */
    RadioButton rb1, rb2, rb3, rb4, rb5, rb6;

    /**
     * 填写举报内容的
     */
    EditText etContent;

    Button btSubmit;

    /**
     * Sent as touid and tid in the report request.
     */
    String reporteder_id, reportTopicId;

    String reportReplayId;

    String nick_name, reported_content;

    /**
     * Set to true just before the request is sent and reset in both callbacks.
     */
    boolean isSubmiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_reporyt);
        Intent intent = getIntent();
        reporteder_id = intent.getStringExtra("reporteder_id");
        reportTopicId = intent.getStringExtra("reportTopicId");
        reportReplayId = intent.getStringExtra("reportReplayId");

        // Turning null into "" lets setViews and the submit handler pick topic mode or reply mode
        // with a single TextUtils.isEmpty test.
        if (reportReplayId == null) reportReplayId = "";

        nick_name = intent.getStringExtra("nick_name");
        reported_content = intent.getStringExtra("reported_content");

        setViews();
        setListeners();
    }

    private void setViews() {
        tvNickName = (TextView) findViewById(R.id.tvNickName_report);
        tvNickName.setText(nick_name);
        tvReportedContent = (TextView) findViewById(R.id.tvContent_report);
        // Topic reports show the content as plain text, while reply content is treated as HTML.
        if (TextUtils.isEmpty(reportReplayId)) {
            tvReportedContent.setText("举报帖子：" + reported_content);
        } else {
            // When HtmlImageUtils finds an image in the reply content, a fixed placeholder is
            // shown instead of rendering the HTML.
            if (HtmlImageUtils.IsExistsImage(reported_content)) {
                tvReportedContent.setText("举报内容：内容无法显示");
            } else {
                // No image getter or tag handler is passed. Concatenating the Spanned with a
                // String uses its toString, so only the text is kept and the styling is dropped.
                Spanned sp = Html.fromHtml(reported_content, null, null);
                tvReportedContent.setText("举报内容：" + sp);
            }
        }

        tvReportedContent = (TextView) findViewById(R.id.tvContent_report);
        rb1 = (RadioButton) findViewById(R.id.radio1_report);
        rb2 = (RadioButton) findViewById(R.id.radio2_report);
        rb3 = (RadioButton) findViewById(R.id.radio3_report);
        rb4 = (RadioButton) findViewById(R.id.radio4_report);
        rb5 = (RadioButton) findViewById(R.id.radio5_report);
        rb6 = (RadioButton) findViewById(R.id.radio6_report);
        etContent = (EditText) findViewById(R.id.etContent_report);
        btSubmit = (Button) findViewById(R.id.btSubmit_report);
        ivReturn = (ImageView) findViewById(R.id.ivReturn_report);
    }

    private void setListeners() {
        ivReturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rb1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });

        rb2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });

        rb3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(true);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });

        rb4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(true);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });

        rb5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(true);
                rb6.setChecked(false);
            }
        });

        rb6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(true);
            }
        });


        btSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click while a request is in flight only shows a toast and sends nothing.
                if (isSubmiting) {
                    Toast.makeText(ReporytActivity.this, "正在举报中，请稍后...", Toast.LENGTH_SHORT).show();
                    return;
                }
                String contents = etContent.getText().toString();
                if (TextUtils.isEmpty(contents)) contents = "";
                String reportReason = "";
                if (rb1.isChecked()) reportReason = "垃圾广告";
                else if (rb2.isChecked()) reportReason = "虚假信息";
                else if (rb3.isChecked()) reportReason = "淫秽色情";
                else if (rb4.isChecked()) reportReason = "侵权抄袭";
                else if (rb5.isChecked()) reportReason = "敏感反动";
                else if (rb6.isChecked()) reportReason = "其他类型";

                isSubmiting = true;
                ProgressDialogUtils.showDialog(ReporytActivity.this, "请稍后...", true);
                RequestParams params = new RequestParams();
                params.addParameter("tid", reportTopicId);

                // rid is sent only for reply reports, so a topic report carries just tid.
                if (!TextUtils.isEmpty(reportReplayId)) {
                    params.addParameter("rid", reportReplayId);
                }

                params.addParameter("touid", reporteder_id);
                // The reporter is identified by whatever Tools.getId returns for this context.
                params.addParameter("fromuid", Tools.getId(ReporytActivity.this));

                try {
                    // The text is encoded with the platform default charset, and each byte is then
                    // read back as one ISO-8859-1 character. On Android, where the default is
                    // UTF-8, a Chinese character becomes three characters here. If this throws,
                    // the contents parameter is left out and the error is only logged.
                    String contents_iso = new String(contents.getBytes(), "iso-8859-1");
                    params.addParameter("contents", contents_iso);
                } catch (UnsupportedEncodingException e) {
                    LogUtils.i("ReporytActivity", "contents转成iso异常", e);
                }

                if (!TextUtils.isEmpty(reportReason)) {
                    try {
                        // The reason gets the same byte-to-ISO-8859-1 conversion. An exception is
                        // ignored, and the reason parameter is then left out.
                        String reason_iso = new String(reportReason.getBytes(), "iso-8859-1");
                        params.addParameter("reason", reason_iso);
                    } catch (UnsupportedEncodingException e) {

                    }
                }


                HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                httpVolleyUtils.sendPostRequest(ReporytActivity.this, "http://bbs.forum.example/share/api/topic/report", params, new ICallBack() {

                    @Override
                    public void onFailure() {
                        // Resetting the flag lets the user try again after a failure; the screen
                        // stays open.
                        isSubmiting = false;
                        ProgressDialogUtils.dismssDialog();
                        Toast.makeText(ReporytActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        isSubmiting = false;
                        ProgressDialogUtils.dismssDialog();
                        // optString returns "" when description is missing. Neither success test
                        // then matches, and the else branch shows an empty toast.
                        String result = jsonObject.optString("description");

                        // The report counts as accepted when description equals "success" ignoring
                        // case, or contains the Chinese word for success.
                        if (result.equalsIgnoreCase("success") || result.contains("成功")) {
                            Toast.makeText(ReporytActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ReporytActivity.this, result, Toast.LENGTH_SHORT).show();
                        }
                        // The screen closes after any server reply, whether it reported success or
                        // not.
                        ReporytActivity.this.onBackPressed();
                    }
                });
            }
        });
    }
}
