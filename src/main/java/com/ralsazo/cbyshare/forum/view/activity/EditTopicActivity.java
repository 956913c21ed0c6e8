/*
 * Lets the user edit an existing forum topic: it loads a draft's title and HTML into a rich-text
 * editor, keeps the toolbar icons in step with the formatting, and resubmits the topic. Submitting
 * runs newTopic for validation, then the pledge dialog for module 1, then releaseTopic.
 * releaseTopic collects local image paths and uploads them one at a time through UploadImageTask,
 * with this activity as the callback, so parserResult moves the chain forward. upData then posts
 * the rewritten HTML. isCommit, upLoadImgPostion, imgSrc and contentHtml are shared across that
 * asynchronous chain and are reset on each failure path, and the module picker can change the
 * module the topic is sent under.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.UploadImageTask;
import com.ralsazo.cbyshare.forum.module.Module;
import com.ralsazo.cbyshare.forum.module.MyDrafts;
import com.ralsazo.cbyshare.forum.view.custom.richtexteditor.RichEditor;
import com.ralsazo.cbyshare.forum.view.fragment.ActivityShowFragment;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑主题页面
 */
public class EditTopicActivity extends BaseActivity implements View.OnClickListener, UploadImageTask.CallBack {

    /**
     * Request code for the gallery pick started by the insert-image button; onActivityResult acts
     * only on results that carry this code.
     */
    private static final int REQUEST_GALLERY = 2;
    RichEditor mEditor;
    /**
     * HTML captured from the editor at submit time; the upload chain replaces local image paths in
     * it with server URLs before upData sends it.
     */
    private String contentHtml;
    private String title;
    Module module;
    /**
     * Read from the IsActivity extra; when true, showModuleList does nothing, so the module cannot
     * be changed.
     */
    private boolean IsActivity;
    /**
     * Sent as the topicId parameter in upData to name the topic being updated.
     */
    String topicId;
    EditText etTitle;
    ImageButton ibBold;
    ImageButton ibItalic;
    ImageButton ibUnderline;
    ImageButton ibLeft;
    ImageButton ibCenter;
    ImageButton ibRight;

    ImageButton ibH1;
    ImageButton ibH2;
    ImageButton ibH3;
    ImageButton ibH4;
    ImageButton ibH5;
    ImageButton ibH6;

    ImageButton ibStrikethrough;

    /**
     * Formatting toolbar, visible only while the editor has focus.
     */
    private HorizontalScrollView hsv_richeditor_tools;
    /**
     * Draft passed in by the caller; its title and content fill the form in onCreate.
     */
    MyDrafts myDrafts;
    TextView tvName_topicdetial;
    private RelativeLayout rl_selectModule;
    private TextView tv_module;
    TextView tvActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_new_topic1);
        // Views are bound before the extras are read because the code below writes into them.
        setViews();
        setListener();
        // The Intent must carry myDrafts and module extras; both are used below with no null
        // check.
        myDrafts = (MyDrafts) getIntent().getExtras().get("myDrafts");
        Log.i("mds",myDrafts.toString());
        topicId = getIntent().getStringExtra("topicId");
        module=(Module)getIntent().getSerializableExtra("module");
        IsActivity=getIntent().getBooleanExtra("IsActivity",false);
        // Module 1 with a non-empty Const.activityTheme shows the theme label and switches the
        // title hint; the picker's confirm handler repeats this rule, so the two must change
        // together.
        if (module.getId() == 1&&!TextUtils.isEmpty(Const.activityTheme)) {
            tvActivity.setVisibility(View.VISIBLE);
            tvActivity.setText(Const.activityTheme);
            etTitle.setHint("请续写帖子标题（最多30字）");
        } else {
            tvActivity.setVisibility(View.GONE);
            etTitle.setHint("请填写帖子标题（最多30字）");
        }
        tvName_topicdetial.setText("编辑");
        rl_selectModule.setVisibility(View.VISIBLE);
        tv_module.setText( module.getName());
        etTitle.setText(myDrafts.getTitle());
        String contentString=myDrafts.getContent();
        // Removes each copy of a fixed red subscript paragraph from the draft HTML before loading
        // it, so that paragraph does not show up in the editable content.
        while (contentString.contains("<p style='color:#d52c34;margin-top:4px'><sub>（该作者已承诺此作品为原创）</sub></p>")){
            Log.i("contentString",contentString);
            Log.i("contentString","contains");
            contentString=contentString.replace("<p style='color:#d52c34;margin-top:4px'><sub>（该作者已承诺此作品为原创）</sub></p>","");
            Log.i("contentString",contentString);
        }
        mEditor.setHtml(contentString);
        // Puts the cursor at the end of the title, using the draft title's length, which is the
        // text the field was just given.
        etTitle.setSelection(myDrafts.getTitle().length());
    }


    /**
     * Binds the views and sets up the editor (height 500, font size 16, black text, padding 10).
     */
    private void setViews() {
        etTitle = (EditText) findViewById(R.id.etTitle_newtopic);
        tvName_topicdetial = (TextView) findViewById(R.id.tvName_topicdetial);
        rl_selectModule = (RelativeLayout) findViewById(R.id.rl_selectModule);
        tv_module = (TextView) findViewById(R.id.tv_model);
        tvActivity = (TextView) findViewById(R.id.tvActivity);
        mEditor = (RichEditor) findViewById(R.id.editor);
        mEditor.setEditorHeight(500);
        mEditor.setEditorFontSize(16);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setPadding(10, 10, 10, 10);
        mEditor.setPlaceholder("请输入...");
        // The editor reports the formats at the cursor through this listener, and setButtonLight
        // mirrors them on the toolbar icons.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                setButtonLight(types);
            }
        });
        ibBold = (ImageButton) findViewById(R.id.action_bold);
        ibItalic = (ImageButton) findViewById(R.id.action_italic);
        ibUnderline = (ImageButton) findViewById(R.id.action_underline);
        ibLeft = (ImageButton) findViewById(R.id.action_align_left);
        ibCenter = (ImageButton) findViewById(R.id.action_align_center);
        ibRight = (ImageButton) findViewById(R.id.action_align_right);


        hsv_richeditor_tools = (HorizontalScrollView) findViewById(R.id.hsv_richeditor_tools);
        // Hidden at start; setListener shows it once the editor gains focus.
        hsv_richeditor_tools.setVisibility(View.GONE);
        ibH1 = (ImageButton) findViewById(R.id.action_h1);
        ibH2 = (ImageButton) findViewById(R.id.action_h2);
        ibH3 = (ImageButton) findViewById(R.id.action_h3);
        ibH4 = (ImageButton) findViewById(R.id.action_h4);
        ibH5 = (ImageButton) findViewById(R.id.action_h5);
        ibH6 = (ImageButton) findViewById(R.id.action_h6);

        ibStrikethrough = (ImageButton) findViewById(R.id.action_strikethrough);
    }

    private void setListener() {
        // Toolbar visibility follows editor focus: shown on focus, hidden when focus leaves.
        mEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hsv_richeditor_tools.setVisibility(View.VISIBLE);

                } else {
                    hsv_richeditor_tools.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sets each toggle button to its lit or unlit icon depending on whether its type is in the
     * list from the editor. A null list leaves every icon as it is. Alignment buttons are not
     * updated here, only in onClick.
     */
    private void setButtonLight(List<RichEditor.Type> types) {
        if (types != null) {
            for (RichEditor.Type type : types) {
                LogUtils.i("types", type.toString());
            }
            if (types.contains(RichEditor.Type.BOLD)) {
                ibBold.setImageResource(R.mipmap.bold);
            } else {
                ibBold.setImageResource(R.mipmap.unbold);
            }
            if (types.contains(RichEditor.Type.ITALIC)) {
                ibItalic.setImageResource(R.mipmap.italic);
            } else {
                ibItalic.setImageResource(R.mipmap.unitalic);
            }
            if (types.contains(RichEditor.Type.UNDERLINE)) {
                ibUnderline.setImageResource(R.mipmap.underline);
            } else {
                ibUnderline.setImageResource(R.mipmap.ununderline);
            }
            if (types.contains(RichEditor.Type.H1)) {
                ibH1.setImageResource(R.mipmap.h1);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
            }

            if (types.contains(RichEditor.Type.H2)) {
                ibH2.setImageResource(R.mipmap.h2);
            } else {
                ibH2.setImageResource(R.mipmap.unh2);
            }
            if (types.contains(RichEditor.Type.H3)) {
                ibH3.setImageResource(R.mipmap.h3);
            } else {
                ibH3.setImageResource(R.mipmap.unh3);
            }
            if (types.contains(RichEditor.Type.H4)) {
                ibH4.setImageResource(R.mipmap.h4);
            } else {
                ibH4.setImageResource(R.mipmap.unh4);
            }
            if (types.contains(RichEditor.Type.H5)) {
                ibH5.setImageResource(R.mipmap.h5);
            } else {
                ibH5.setImageResource(R.mipmap.unh5);
            }
            if (types.contains(RichEditor.Type.H6)) {
                ibH6.setImageResource(R.mipmap.h6);
            } else {
                ibH6.setImageResource(R.mipmap.unh6);
            }

            if (types.contains(RichEditor.Type.STRIKETHROUGH)) {
                ibStrikethrough.setImageResource(R.mipmap.strikethrough);
            } else {
                ibStrikethrough.setImageResource(R.mipmap.unstrikethrough);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        // Handles clicks by view id. For toggles, the editor command runs first and the icon is
        // then flipped on its own, without asking the editor.
        if (v.getId() == R.id.action_bold) {
            mEditor.setBold();
            // Icon state is read by comparing the button's current drawable constant state with
            // that of the lit resource. When they match, the button is switched to unlit,
            // otherwise to lit.
            if (ibBold.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.bold).getConstantState())) {
                ibBold.setImageResource(R.mipmap.unbold);
            } else {
                ibBold.setImageResource(R.mipmap.bold);
            }
        } else if (v.getId() == R.id.action_undo) {
            mEditor.undo();
        } else if (v.getId() == R.id.action_redo) {
            mEditor.redo();
        } else if (v.getId() == R.id.action_italic) {
            mEditor.setItalic();
            if (ibItalic.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.italic).getConstantState())) {
                ibItalic.setImageResource(R.mipmap.unitalic);
            } else {
                ibItalic.setImageResource(R.mipmap.italic);
            }
        } else if (v.getId() == R.id.action_insert_image) {
            // Opens the system image picker; the chosen image comes back in onActivityResult under
            // REQUEST_GALLERY.
            Intent i = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUEST_GALLERY);
        } else if (v.getId() == R.id.tvCancle_newtopic) {
            // Hides the soft keyboard before closing the screen.
            SystemUtil.hideInput(EditTopicActivity.this);
            finish();
        } else if (v.getId() == R.id.action_underline) {
            mEditor.setUnderline();
            if (ibUnderline.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.underline).getConstantState())) {
                ibUnderline.setImageResource(R.mipmap.ununderline);
            } else {
                ibUnderline.setImageResource(R.mipmap.underline);
            }
        } else if (v.getId() == R.id.action_align_left) {
            // The three alignment buttons are exclusive: the pressed one is lit and the other two
            // are unlit.
            ibLeft.setImageResource(R.mipmap.justify_left);
            ibCenter.setImageResource(R.mipmap.unjustify_center);
            ibRight.setImageResource(R.mipmap.unjustify_right);
            mEditor.setAlignLeft();
        } else if (v.getId() == R.id.action_align_center) {
            ibLeft.setImageResource(R.mipmap.unjustify_left);
            ibCenter.setImageResource(R.mipmap.justify_center);
            ibRight.setImageResource(R.mipmap.unjustify_right);
            mEditor.setAlignCenter();
        } else if (v.getId() == R.id.action_align_right) {
            ibLeft.setImageResource(R.mipmap.unjustify_left);
            ibCenter.setImageResource(R.mipmap.unjustify_center);
            ibRight.setImageResource(R.mipmap.justify_right);
            mEditor.setAlignRight();
        } else if (v.getId() == R.id.tvCommit_newtopic) {
            newTopic();
        } else if (v.getId() == R.id.rl_selectModule) {
            showModuleList();
        } else if (v.getId() == R.id.action_h1) {
            // Headings are exclusive. Tapping the lit heading unlights only that heading. Tapping
            // an unlit one lights it and unlights the other five. Example: with H2 lit, tapping H4
            // lights H4 and leaves H1 to H3, H5 and H6 unlit.
            mEditor.setHeading(1);
            if (ibH1.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h1).getConstantState())) {
                ibH1.setImageResource(R.mipmap.unh1);
            } else {
                ibH1.setImageResource(R.mipmap.h1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h2) {
            mEditor.setHeading(2);
            if (ibH2.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h2).getConstantState())) {
                ibH2.setImageResource(R.mipmap.unh2);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.h2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h3) {
            mEditor.setHeading(3);
            if (ibH3.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h3).getConstantState())) {
                ibH3.setImageResource(R.mipmap.unh3);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.h3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h4) {
            mEditor.setHeading(4);
            if (ibH4.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h4).getConstantState())) {
                ibH4.setImageResource(R.mipmap.unh4);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.h4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.unh6);
            }

        } else if (v.getId() == R.id.action_h5) {
            mEditor.setHeading(5);
            if (ibH5.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h5).getConstantState())) {
                ibH5.setImageResource(R.mipmap.unh5);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.h5);
                ibH6.setImageResource(R.mipmap.unh6);
            }
        } else if (v.getId() == R.id.action_h6) {
            mEditor.setHeading(6);
            if (ibH6.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.h6).getConstantState())) {
                ibH6.setImageResource(R.mipmap.unh6);
            } else {
                ibH1.setImageResource(R.mipmap.unh1);
                ibH2.setImageResource(R.mipmap.unh2);
                ibH3.setImageResource(R.mipmap.unh3);
                ibH4.setImageResource(R.mipmap.unh4);
                ibH5.setImageResource(R.mipmap.unh5);
                ibH6.setImageResource(R.mipmap.h6);
            }
        } else if (v.getId() == R.id.action_subscript) {
            mEditor.setSubscript();
        } else if (v.getId() == R.id.action_superscript) {
            mEditor.setSuperscript();
        } else if (v.getId() == R.id.action_strikethrough) {
            mEditor.setStrikeThrough();
            if (ibStrikethrough.getDrawable().getConstantState().equals(getResources().getDrawable(R.mipmap.strikethrough).getConstantState())) {
                ibStrikethrough.setImageResource(R.mipmap.unstrikethrough);
            } else {
                ibStrikethrough.setImageResource(R.mipmap.strikethrough);
            }
        }
    }


    @Override
    // 获取图片路径 响应startActivityForResult
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks and results for other request codes.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY) {
            // 获取返回的图片
            Uri selectedImage = data.getData();
            // Resolves the picked content Uri to a file path through MediaStore's DATA column.
            // That path becomes the img src, and getImgSrc later treats it as local because it has
            // no "http".
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                // Reads the first row only; the cursor is closed before the image is inserted.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                // The width is the window width minus 20, passed as a string: a 1080 px wide
                // window gives "1060".
                mEditor.insertImage(filePath, (Tools.getWindowsWidth(this) - 20) + "");
            }
        }
    }


    /**
     * Validates the form in a fixed order and stops at the first failure, each failure with its
     * own toast.
     */
    private void newTopic() {
        if (!SystemUtil.isNetworkAvailable(this)) {

        } else {
            // isCommit stays true while a submission is in progress, so a second tap only shows a
            // toast.
            if (isCommit) {
                ToastCenterUtil.warningShowLong(this, "正在发表中...");
            } else {
                SystemUtil.hideInput(this);
                title = etTitle.getText().toString();
                contentHtml = mEditor.getHtml();
                // Rejects a title that is empty or made only of newlines.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.replaceAll("\n", ""))) {
                    ToastCenterUtil.warningShowLong(this, "请输入标题");
                } else if (title.length() >= 30) {
                    ToastCenterUtil.warningShowLong(this, "标题超过30字");
                } else if (title.length() < 5) {
                    ToastCenterUtil.warningShowLong(this, "标题不能少于5个字");
                } else if (TextUtils.isEmpty(contentHtml)) {
                    ToastCenterUtil.warningShowLong(this, "请输入内容");
                } else {
                    // Matches code points U+1F000 to U+1F7FF (written as surrogate pairs) and
                    // U+2600 to U+27FF. A single match in the title or the content blocks the
                    // submit.
                    Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    Matcher emojiMatcherContent = emoji.matcher(contentHtml);
                    Matcher emojiMatcherTitle = emoji.matcher(title);
                    if (emojiMatcherContent.find() || emojiMatcherTitle.find()) {
                        ToastCenterUtil.warningShowLong(this, "暂时不支持emoji表情，请删除后重新提交");
                    } else {

                        // Module 1 goes through the pledge dialog, which calls releaseTopic only
                        // after its checkbox is ticked. Other modules submit directly.
                        if (module.getId() == 1) {
                            showYuanchuanDialog();
                        } else {
                            releaseTopic();
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the submit chain. It either uploads local images first or posts straight away.
     */
    private void releaseTopic() {
        // The progress dialog and isCommit are set before any network work. Every failure path
        // that resets isCommit also dismisses this dialog.
        ProgressDialogUtils.showDialog(this, "正在提交,请稍后", true);
        isCommit = true;
        // Refills imgSrc from the editor's current HTML.
        getImgSrc();
        if (imgSrc != null && imgSrc.size() > 0) {
            // Removes a style fragment whose max-width uses the same window-width-minus-20
            // expression as insertImage. Example: a 1080 px window removes the fragment ending in
            // "max-width:1060px;}". This runs only when local images exist.
            contentHtml = contentHtml.replace("<style type=\"text/css\"> img{width:auto;height:auto;max-width:" + (Tools.getWindowsWidth(this) - 20) + "px;}", "");
            // Uploading starts at upLoadImgPostion, which is 0 at first and after any failure
            // reset.
            upLoadImgOnebyOne();
        } else {
            upData();
        }
    }

    /**
     * Local image paths found in the editor HTML, in match order; upLoadImgPostion indexes the
     * next one to upload.
     */
    private ArrayList<String> imgSrc = new ArrayList<>();
    private int upLoadImgPostion = 0;

    /**
     * 逐张上传本地图片，全部上传完后提交帖子
     */
    private void upLoadImgOnebyOne() {
        // Each call uploads at most one image, and the next call comes from parserResult after a
        // success, so uploads run strictly one after another. Example with two paths: index 0
        // uploads, then index 1 uploads, then index 2 is past the end and upData runs.
        if (upLoadImgPostion < imgSrc.size()) {
            HashMap<String, String> map = new HashMap<>();
            map.clear();
            // Each upload sends the token as a form value and the file under the "fileList" key.
            map.put("token", Tools.getToken(this));
            Map<String, File> fileMap = new HashMap<>();
            File getFile = new File(imgSrc.get(upLoadImgPostion));
            if (getFile != null) {
                LogUtils.i("1111", "图片不是null" + imgSrc.get(upLoadImgPostion));
            } else {
                LogUtils.i("1111", "图片是null");
            }
            fileMap.clear();

            fileMap.put("fileList", getFile);
            // Passing this as the callback routes the server reply to parserResult.
            new UploadImageTask(this, "http://forum.example/share/api/topic/addPic", map, fileMap, this).execute();
        } else {
            // All images are uploaded, so contentHtml now holds server URLs and the topic is
            // posted.
            upData();
        }
    }

    /**
     * 获取文本框里面的图片
     */
    private void getImgSrc() {
        //获取html格式内容
        String content = mEditor.getHtml();
        String strSelected = "";

        // The outer pattern finds img tags. The inner loop then takes every src inside each match,
        // so a match that spans several tags still yields each path.
        String regex_image = "(<img.*src\\s*=\\s*(.*?)[^>]*?>)";
        Pattern p_image = Pattern.compile(regex_image, Pattern.CASE_INSENSITIVE);
        //匹配正则表达式
        Matcher m_image = p_image.matcher(content);
        //获取需要的内容
        while (m_image.find()) {
            //找出img标签
            String img = m_image.group();

            //匹配img标签中的src
            Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
            while (m.find()) {
                //获取网址 根据正则
                String tempSelected = m.group(1);
                if (TextUtils.isEmpty(tempSelected)) {
                    strSelected = tempSelected;
                } else {
                    strSelected += "," + tempSelected;
                }

                //拼接成src1,src2格式的对象

            }
        }
        //通过","分割各个src拼接成数组
        String urls[] = null;
        LogUtils.i("1111", strSelected);
        if (!"".equals(strSelected)) {
            urls = strSelected.split(",");
        }
        imgSrc.clear();
        if (urls == null) {
            LogUtils.i("NewTopic", "images==null");
        } else {

            for (String url : urls) {
                // Any value containing "http" counts as already on the server and is skipped, so
                // the example leaves only "/sdcard/a.jpg" in imgSrc.
                if (!TextUtils.isEmpty(url) && !url.contains("http")) {
                    imgSrc.add(url);
                    LogUtils.i("1111", url);
                }

            }
        }
    }


    /**
     * Where upData posts the topic: the edit request here, the create request in NewTopic1Activity.
     */
    String commitUrl = "http://forum.example/share/api/topic/update";

    /**
     * Posts the edited topic to commitUrl with the token, the module id as sid, the title, the
     * rewritten HTML and topicId.
     */
    private void upData() {
        RequestParams params = new RequestParams();
        params.addParameter("token", Tools.getToken(this));
        // Uses the current module, which the picker may have changed since the screen opened.
        params.addParameter("sid", module.getId() + "");
        params.addParameter("title", title);
        params.addParameter("content", contentHtml);
        params.addParameter("topicId", topicId);
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        httpVolleyUtils.sendPostRequest(this, commitUrl, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                if (jsonObject.optInt("code") == 200) {

                    //领取金币
                    ProgressDialogUtils.dismssDialog();
                    // Picks the success message: description_gold opens GoldCollectActivity with
                    // that text, else description is shown, else a default message.
                    if(jsonObject.optJSONObject("detail")!=null){
                        if(!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))){
                            Intent intent=new Intent(EditTopicActivity.this, GoldCollectActivity.class);
                            intent.putExtra("golddetail",jsonObject.optJSONObject("detail").optString("description_gold"));
                            startActivity(intent);
                        }else if(!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))){
                            ToastCenterUtil.sucessShowShort(EditTopicActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                        }else {
                            ToastCenterUtil.sucessShowShort(EditTopicActivity.this, "发表成功");
                        }
                    }else {
                        ToastCenterUtil.sucessShowShort(EditTopicActivity.this, "发表成功");
                    }

                    Intent intent = new Intent();
                    // Returns result code 200 to the caller. isCommitSuccess also makes onDestroy
                    // skip reading the form.
                    setResult(200, intent);
                    isCommitSuccess = true;
                    finish();
                } else {
                    // On a failure, a retry has to go back through newTopic, which re-reads the
                    // title and HTML from the editor, so uploads start again from the first image.
                    upLoadImgPostion = 0;
                    isCommit = false;
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowLong(EditTopicActivity.this, "发表失败");
                    } else {
                        ToastCenterUtil.errorShowLong(EditTopicActivity.this, jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {
                upLoadImgPostion = 0;
                isCommit = false;
                ToastCenterUtil.errorShowLong(EditTopicActivity.this, "发表失败");
                ProgressDialogUtils.dismssDialog();
            }
        });

    }

    Dialog showModuleDialog;
    BaseAdapter adapter;
    ListView lv_selectModule;
    List<Module> modules = new ArrayList<>();
    /**
     * Index into modules of the highlighted row; shared by the adapter, the row click handler and
     * the confirm handler.
     */
    private int modulePosition;

    private void showModuleList() {
        // Opens nothing when the topic came in with IsActivity set.
        if(!IsActivity){

            // The list is rebuilt on each open from ActivityShowFragment.modules, skipping
            // show_status 2; a null static list leaves it empty.
            modules.clear();
            if (ActivityShowFragment.modules != null) {
                for (int i = 0; i < ActivityShowFragment.modules.size(); i++) {
                    // 跳过show_status为2的模块
                    if (ActivityShowFragment.modules.get(i).getShow_status() != 2) {
                        modules.add(ActivityShowFragment.modules.get(i));
                    }
                }
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.dialog_selectmodule, null);
            showModuleDialog = new Dialog(this);
            showModuleDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            showModuleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showModuleDialog.setContentView(view);
            lv_selectModule= (ListView) view.findViewById(R.id.lv_selectModule);
            showModuleDialog.show();
            lv_selectModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a row only moves the highlight; module itself changes on confirm.
                    modulePosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            final TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
            TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
            lv_selectModule = (ListView) view.findViewById(R.id.lv_selectModule);
            // Preselects the current module by id. If it is not in the list, modulePosition keeps
            // its previous value, which is 0 on the first open.
            for (int i = 0; i < modules.size(); i++) {
                if (modules.get(i).getId() == module.getId()) {
                    //找出模块位置
                    modulePosition = i;
                    break;
                }
            }
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return modules.size();
                }

                @Override
                public Object getItem(int position) {
                    return modules.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row reuses the holder stored in its tag instead of looking up the
                    // text view again.
                    ViewHolder holder = null;
                    if (convertView == null) {
                        convertView = View.inflate(EditTopicActivity.this, R.layout.f_item_radiobutton_selectmodule, null);
                        holder = new ViewHolder();
                        holder.tv_selectModule = (TextView) convertView.findViewById(R.id.tv_selectModule);
                        convertView.setTag(holder);
                    }
                    holder = (ViewHolder) convertView.getTag();
                    holder.tv_selectModule.setText(modules.get(position).getName());
                    // Only the row at modulePosition gets the main color; every other row is drawn
                    // gray.
                    if (position == modulePosition) {
                        //选中的模块，高亮文字颜色
                        holder.tv_selectModule.setTextColor(getResources().getColor(R.color.maincolor));
                    } else {
                        holder.tv_selectModule.setTextColor(Color.parseColor("#666666"));
                    }
                    return convertView;
                }

            };
            lv_selectModule.setAdapter(adapter);
            lv_selectModule.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showModuleDialog.dismiss();
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm copies the highlighted module into module and applies the same theme
                    // label and hint rule as onCreate.
                    module=modules.get(modulePosition);
                    tv_module.setText(module.getName());
                    if (module.getId() == 1&&!TextUtils.isEmpty(Const.activityTheme)) {
                        tvActivity.setVisibility(View.VISIBLE);
                        tvActivity.setText(Const.activityTheme);
                        etTitle.setHint("请续写帖子标题（最多30字）");
                    } else {
                        tvActivity.setVisibility(View.GONE);
                        etTitle.setHint("请填写帖子标题（最多30字）");
                    }

                    showModuleDialog.dismiss();
                }
            });
            // Scrolls the list so the preselected row is in view.
            lv_selectModule.setSelection(modulePosition);
            lv_selectModule.setFocusable(true);

        }
    }

    /**
     * Holds the row text view, cached in the row's tag by the adapter.
     */
    private class ViewHolder {
        TextView tv_selectModule;
    }

    @Override
    public void parserResult(String resultJson) {
        // An empty reply counts as a failed upload and resets the chain.
        if (TextUtils.isEmpty(resultJson)) {
            upLoadImgPostion = 0;
            isCommit = false;
            ProgressDialogUtils.dismssDialog();
            ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                // Only code 200 moves the chain forward. Any other code resets isCommit and
                // upLoadImgPostion and dismisses the progress dialog.
                if (jsonObject.optInt("code") == 200) {
                    // The server URL of the uploaded image is read from the detail field.
                    String resultUrl = jsonObject.optString("detail");
                    // String.replace swaps every occurrence of the local path for the URL.
                    // Example: "/sdcard/a.jpg" becomes the returned URL in each img that used it,
                    // and then the next index uploads.
                    contentHtml = contentHtml.replace(imgSrc.get(upLoadImgPostion), resultUrl);
                    upLoadImgPostion++;
                    upLoadImgOnebyOne();
                } else {
                    upLoadImgPostion = 0;
                    isCommit = false;
                    ProgressDialogUtils.dismssDialog();
                    ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");
                }
            } catch (JSONException e) {
                upLoadImgPostion = 0;
                isCommit = false;
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.errorShowLong(this, "上传图片失败，请稍后再试");

                e.printStackTrace();
            }
        }
    }

    /**
     * Set in releaseTopic and cleared on every failure path; on success it stays set while the
     * activity finishes.
     */
    private boolean isCommit;//正在发表
    AlertDialog yuanchuanDialog;


    /**
     * 原创承诺
     */
    private void showYuanchuanDialog() {
        // Builds the pledge dialog; only a ticked checkbox lets the topic go out.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_yuanchuangtixing, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        final TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yuanchuanDialog != null) {
                    yuanchuanDialog.dismiss();
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm checks the checkbox itself as well as relying on the clickability set
                // below.
                if (yuanchuanDialog != null && checkBox.isChecked()) {
                    yuanchuanDialog.dismiss();
                    releaseTopic();

                }
            }
        });
        // Ticking shows the confirm button in red and makes it clickable; unticking grays it out.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_confirm.setBackgroundColor(Color.parseColor("#f53131"));
                    tv_confirm.setClickable(true);
                } else {
                    tv_confirm.setBackgroundColor(Color.parseColor("#cccccc"));
                    tv_confirm.setClickable(false);
                }
            }
        });

        yuanchuanDialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so only the cancel or confirm button closes it.
        yuanchuanDialog.setCancelable(false);
        yuanchuanDialog.show();
        // The custom view is set on the window after show(), once the dialog has built its own
        // content, so the layout replaces it.
        yuanchuanDialog.getWindow().setContentView(view);
    }

    /**
     * Set only after the server accepts the update with code 200.
     */
    boolean isCommitSuccess;

    @Override
    protected void onDestroy() {
        // When the topic was not submitted, reads the current title and HTML into the fields,
        // turning null or empty into "".
        if (!isCommitSuccess) {
            title = etTitle.getText().toString();
            contentHtml = mEditor.getHtml();
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
            if (TextUtils.isEmpty(contentHtml)) {
                contentHtml = "";
            }
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(contentHtml)) {
            }
        }
        super.onDestroy();
    }

    /**
     * Shrinks an image and writes it to filePath as PNG. JPEG at quality 100 is recompressed at 50
     * when it is over 1024 KB. The first decode uses sample size 4, so outWidth and outHeight are
     * the reduced sizes. Example: 4000x3000 decodes to 1000x750, so be = 1000/320 = 3, and the
     * full stream is decoded again with that value. A square image has be 1. On an exception it
     * logs and returns the last decoded bitmap, possibly null.
     */
    private static Bitmap ratio(String filePath, Bitmap image) {
        Bitmap bitmap = null;
        try {

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, os);
            if (os.toByteArray().length / 1024 > 1024) {
                os.reset();
                image.compress(Bitmap.CompressFormat.JPEG, 50, os);
            }
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inJustDecodeBounds = false;
            newOpts.inTempStorage = new byte[100 * 1024];
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565; // 减少内存使用
            newOpts.inSampleSize = 4; // 缩小为1/4的图片大小
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);

            int be = 1;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            float hh = 320f;
            float ww = 320f;
            if (w > h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            if (be <= 0) be = 1;
            newOpts.inSampleSize = be; // 设置采样率

            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(os.toByteArray()), null, newOpts);
            // 压缩图片后保存
            File file = new File(filePath);
            FileOutputStream filStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, filStream);
        } catch (Exception e) {
            LogUtils.e("Exception", e.toString());
        }
        return bitmap;

    }

}
