/*
 * Displays one forum topic with its replies and carries out the reader's actions on it. onCreate
 * reads the topic id and builds the views, then requestTopicContent fetches the detail, fills the
 * header (with an HTML body in a WebView) and chains into requestReplaies, which pages replies
 * into the list the adapter shows. The detail field stays null until that first response, so most
 * actions check it before doing anything. Collecting, liking, voting, deleting and applying for
 * featured status each send a GET request and update icons and counters from the reply. isLogin
 * gates most actions and sets isRefresh so that onResume reloads the topic after a login screen.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.activity.ThirdShareActivity;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.forum.controller.HtmlImageUtils;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.Module;
import com.ralsazo.cbyshare.forum.module.MyDrafts;
import com.ralsazo.cbyshare.forum.module.Reply;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.module.TopicDetail;
import com.ralsazo.cbyshare.forum.module.User;
import com.ralsazo.cbyshare.forum.view.adapter.TopicDetialAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：帖子详细信息
 */
@SuppressLint("SetJavaScriptEnabled")
public class TopicDetialActivity extends BaseActivity implements View.OnClickListener, TopicDetialAdapter.DeleteReplayCallBack {
    CircleImageView ivAvatar;
    TextView tvTitle;
    TextView tvModule;
    TextView tvNickName;
    TextView tvInTime;
    TextView tvReplayCount;
    WebView wvContent;
    ImageView ivCollect;

    /**
     * Starts true, so the collect button does nothing until requestTopicContent has loaded the
     * detail and cleared it. onClick sets it again before each collect request, so repeated taps
     * are ignored while one is waiting for its success callback.
     */
    boolean isCollecting = true;//正在收藏

    /**
     * Topic id from the launching intent; the detail, reply-page and apply-for-featured requests
     * all append it to their URLs as the topic parameter.
     */
    private String tid;//接收传递过来的topic的id
    View headView;
    CustomListView lvTopicDetial;

    /**
     * The same list reference is passed to the adapter when it is built. requestReplaies clears it
     * when loading page 1 and appends to it for later pages, then notifies the adapter.
     */
    List<Reply> replies = new ArrayList<Reply>();//帖子回复的评论
    TopicDetialAdapter adapter;
    TopicDetail detail;//详情
    /**
     * Guards requestReplaies so only one reply-page request runs at a time; both the success and
     * failure callbacks reset it.
     */
    private boolean isLoading = false;//正在加载数据
    /**
     * Filled from the detail response with module id and name, title and content, then handed to
     * the edit screen from the popup menu so it opens with the topic's current values.
     */
    MyDrafts myDrafts = new MyDrafts();
    /**
     * Number of the next reply page to request. Pull-to-refresh and a returned reply reset it to
     * 1, and each non-empty page response advances it by one.
     */
    private int page = 1;
    /**
     * 是否需要在登录后刷新
     */
    boolean isRefresh = false;

    /**
     * 点赞相关
     */
    private RelativeLayout rlToupiao;
    private RelativeLayout rlDianzan, rlShare;  // 点赞
    ImageView ivDianzan;
    TextView tvDianzanNum;
    /**
     * Like counter seeded from the topic's vote_count and moved by one after each like response,
     * so the label changes without reloading the topic.
     */
    int dianzanCount;//记录点赞数

    TextView tvToupiao;//投票数
    ImageView ivToupiao;//投票按钮
    /**
     * Vote counter seeded from ballot_count; each successful vote adds one, e.g. 12 becomes 13 and
     * the label reads 13票.
     */
    int toupiaoCount;//记录投票数

    ImageView ivJingxuan;//精选
    ImageView ivLijicanjia;//立即参加
    PopupWindow popupWindow;
    TextView tvLiulanshu;
    TextView tv_apply;
    /**
     * List position passed in by the launching screen; it is sent back unchanged with result code
     * 301 after a successful delete.
     */
    private int topicPosition;//帖子的位置


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_topic_detial);
        tid = getIntent().getStringExtra("tid");
        // Defaults to 0 when the launching intent carries no position.
        topicPosition = getIntent().getIntExtra("topicPosition", 0);
        // setViews has to run before setListeners, because the listeners are attached to the list
        // and join button that setViews looks up.
        setViews();
        setListeners();
        // The dialog is closed again in requestTopicContent's success callback; on failure only a
        // toast is shown.
        ProgressDialogUtils.showDialog(this, "卖命加载中", true);
        requestTopicContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries the forum login on every resume; formLogin only sends a request when the app is
        // logged in but no forum token is stored yet.
        formLogin();
        // Closes a menu left open when one of its actions started another screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // isRefresh is set by isLogin when it sent the user to the login screen, so coming back
        // reloads the topic, now with a stored user id in the request. Clearing the flag keeps
        // later resumes from reloading again.
        if (isRefresh) {
            requestTopicContent();
            isRefresh = false;
        }
    }


    /**
     * 初始化ListView的headView
     */
    private void setViews() {
        //初始化顶部视图
        headView = View.inflate(this, R.layout.f_view_topic_detial_head, null);
        // The header controls are looked up in the inflated head view, which is added to the list
        // at the end of this method; ivLijicanjia and ivCollect are looked up in the activity
        // layout instead.
        rlToupiao = (RelativeLayout) headView.findViewById(R.id.rlToupiao);
        rlDianzan = (RelativeLayout) headView.findViewById(R.id.rlDianzan);
        rlShare = (RelativeLayout) headView.findViewById(R.id.rlShare);
        ivAvatar = (CircleImageView) headView.findViewById(R.id.ivAvatar_TopicDetialHead);
        tvTitle = (TextView) headView.findViewById(R.id.tvTitle_TopicDetialHead);
        tvReplayCount = (TextView) headView.findViewById(R.id.tvReplayCount_TopicDetialHead);
        tvModule = (TextView) headView.findViewById(R.id.tvModule_TopicDetialHead);
        tvNickName = (TextView) headView.findViewById(R.id.tvNickName_TopicDetialHead);
        tvInTime = (TextView) headView.findViewById(R.id.tvTime_TopicDetialHead);
        wvContent = (WebView) headView.findViewById(R.id.wvTopicContent_TopicDetialHead);
        ivToupiao = (ImageView) headView.findViewById(R.id.ivToupiao);
        tvToupiao = (TextView) headView.findViewById(R.id.tvToupiao);
        ivDianzan = (ImageView) headView.findViewById(R.id.ivDianzan);
        tvDianzanNum = (TextView) headView.findViewById(R.id.tvDianzanNum);
        tvLiulanshu = (TextView) headView.findViewById(R.id.tv_liulanshu);
        tv_apply = (TextView) headView.findViewById(R.id.tv_apply);
        ivJingxuan = (ImageView) headView.findViewById(R.id.ivJingxuan);
        ivLijicanjia = (ImageView) findViewById(R.id.ivLijicanjia);
        // Any link tapped inside the topic body is handed to the system as an ACTION_VIEW intent,
        // and returning true keeps the WebView itself from navigating to it.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // JavaScript is switched on as pages start and finish, so the script injected by
                // addImageClickListner can run against the loaded body.
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageFinished(view, url);

                // Called after the body HTML has loaded, because the injected script needs the img
                // elements to exist before it can attach click handlers.
                addImageClickListner();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.getSettings().setJavaScriptEnabled(true);
                super.onPageStarted(view, url, favicon);
            }
        });
        // Exposes this activity's @JavascriptInterface methods to page scripts as
        // window.imagelistner; openImage is the method the injected script calls.
        wvContent.addJavascriptInterface(this, "imagelistner");
        WebSettings webSettings = wvContent.getSettings();
        // With wide viewport support off, the page lays out to the WebView's own width rather than
        // to a desktop-sized viewport.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);

        ivCollect = (ImageView) findViewById(R.id.ivCollect_topicdetial);//收藏ImageView
        lvTopicDetial = (CustomListView) findViewById(R.id.lvTopicDetial_topicdetial);
        // Enables pull-up paging on the custom list, which is what fires onLoadMore below.
        lvTopicDetial.setPullLoadEnable(true);
        lvTopicDetial.setDivider(new ColorDrawable(Color.GRAY));
        lvTopicDetial.setDividerHeight(1);
        // The head view is added here, before any adapter is set, since ListView on older Android
        // releases only accepts headers before setAdapter.
        lvTopicDetial.addHeaderView(headView);
    }


    private void setListeners() {
        //ListView刷新监听
        lvTopicDetial.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                if (SystemUtil.isNetworkAvailable(TopicDetialActivity.this)) {
                    page = 1;
                    requestReplaies();
                } else {
                    ToastCenterUtil.warningShowShort(TopicDetialActivity.this, "当前网络不可用");
                    stopListview(false, true);
                }
            }

            @Override
            public void onLoadMore() {
                if (SystemUtil.isNetworkAvailable(TopicDetialActivity.this)) {
                    requestReplaies();
                } else {
                    ToastCenterUtil.warningShowShort(TopicDetialActivity.this, "当前网络不可用");
                    stopListview(false, true);
                }
            }
        });
        // Opens the new-topic screen in activity mode with a Module carrying the topic's section
        // id and name. It returns early while the detail is not loaded, and a failed isLogin has
        // already opened a login or bind screen.
        ivLijicanjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin()) {
                    Intent intent = new Intent(TopicDetialActivity.this, NewTopic1Activity.class);
                    Module module = new Module();
                    if (detail != null && detail.getTopic() != null) {
                        module.setId(detail.getTopic().getS_id());
                    } else {
                        return;
                    }
                    module.setName(detail.getS_name());
                    intent.putExtra("module", module);
                    intent.putExtra("IsActivity", true);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches by view id. The more, collect, avatar and reply branches call isLogin here,
        // and the like branch does so inside isDianzan; share, vote and apply run without a login
        // check.
        if (v.getId() == R.id.ivReturn_topicdetial) {
            onBackPressed();
        } else if (v.getId() == R.id.ivMore_topicdetial) {//更多按钮
            if (isLogin()) {
                showPopupWindow();
            }
        } else if (v.getId() == R.id.ivCollect_topicdetial) {//收藏按钮
            if (isLogin()) {
                // isCollecting blocks a second tap until the running collect request's success
                // callback clears it, and a missing detail makes the tap do nothing.
                if (detail != null && !isCollecting) {
                    isCollecting = true;
                    collectTopic();
                }
            }
        } else if (v.getId() == R.id.ivAvatar_TopicDetialHead) {//点击头像
            if (isLogin() && detail != null) {
                Intent intent;
                // The reader's own avatar opens the self profile screen; any other author's opens
                // the user info screen with that author's id.
                if (detail.getTopic().getAuthor_id().equals(Tools.getId(this))) {
                    //跳转到个人中心
                    intent = new Intent(this, MySelfInfoActivity.class);
                } else {
                    //跳转到他人个人信息界面
                    intent = new Intent(this, UserInfoActivity.class);
                    intent.putExtra("id", detail.getTopic().getAuthor_id());
                }
                startActivity(intent);
            }
        } else if (v.getId() == R.id.rl_ReplayTopic) {//点击回复帖子
            if (isLogin()) {
                if (detail != null) {
                    Intent intent = new Intent(this, ReplayActivity.class);
                    intent.putExtra("tid", detail.getTopic().getId());
                    // Request code 101; onActivityResult reloads the reply list when this screen
                    // comes back with result code 200.
                    startActivityForResult(intent, 101);
                }
            }
        } else if (v.getId() == R.id.ivDianzan) {//点赞
            isDianzan();
        } else if (v.getId() == R.id.ivFenxiang) {//分享
            share();
        } else if (v.getId() == R.id.ivToupiao) {//投票
            touPiao();
        } else if (v.getId() == R.id.tv_apply) {//申请精华
            HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
            // Sends the topic id and, when one is stored, the user id. A description of success
            // turns the button into a grey, unclickable 已申请 label, and the server's detail text is
            // toasted whether or not it succeeded.
            String url = "http://forum.example/share/api/topic/applyGoodTopic";
            url += "?topicId=" + tid;
            if (!TextUtils.isEmpty(Tools.getId(this))) {
                url += "&userId=" + Tools.getId(this);
            }
            httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("applyGoodTopic", jsonObject.toString());
                    String description = jsonObject.optString("description");
                    String detail = jsonObject.optString("detail");
                    if (description.equals("success")) {
                        tv_apply.setText("已申请");
                        tv_apply.setTextColor(Color.parseColor("#eeeeee"));
                        tv_apply.setBackgroundResource(R.drawable.text_corner_grayedge_forum);
                        tv_apply.setClickable(false);
                    }
                    ToastUtil.showShort(TopicDetialActivity.this, detail);
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "申请精华失败，请稍后再试");
                }
            });
        }
    }


    /**
     * 给帖子添加移除收藏
     */
    protected void collectTopic() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        // Without a loaded detail there is nothing to toggle, so only a wait message is shown.
        if (detail == null) {
            ToastCenterUtil.warningShowShort(this, "正在获取帖子详情，请稍后");
        } else {
            // The action follows the detail's iscollect text: true sends the remove-collect
            // request, false sends the add-collect request, each with the forum token and topic
            // id. On success each one flips the icon and the stored flag, so the next tap does the
            // opposite.
            if ("true".equalsIgnoreCase(detail.getIscollect())) {//取消收藏
                ProgressDialogUtils.showDialog(this, "取消收藏中...", true);
                httpVolleyUtils.sendGETRequest(this, "http://forum.example/share/api/collect/delete?token=" + Tools.getToken(this) +
                                "&tid=" + detail.getTopic().getId(),
                        null, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Clearing isCollecting here re-enables the collect button whether
                                // or not the server reported success.
                                isCollecting = false;
                                ProgressDialogUtils.dismssDialog();
                                String description = jsonObject.optString("description");
                                if ("success".equalsIgnoreCase(description)) {
                                    ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "成功取消帖子收藏");
                                    ivCollect.setImageResource(R.mipmap.f_uncollect);
                                    detail.setIscollect("false");
                                } else {
                                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "取消帖子收藏失败");
                                }
                            }

                            @Override
                            public void onFailure() {
                                ProgressDialogUtils.dismssDialog();
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常，请稍后再试");
                            }
                        });
            }

            if ("false".equalsIgnoreCase(detail.getIscollect())) {
                ProgressDialogUtils.showDialog(TopicDetialActivity.this, "收藏中...", true);
                httpVolleyUtils.sendGETRequest(this, "http://forum.example/share/api/collect?token=" + Tools.getToken(this) +
                                "&tid=" + detail.getTopic().getId(),
                        null, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                isCollecting = false;
                                ProgressDialogUtils.dismssDialog();
                                String description = jsonObject.optString("description");
                                if ("success".equalsIgnoreCase(description)) {
                                    ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "帖子收藏成功");
                                    ivCollect.setImageResource(R.mipmap.f_collect);
                                    detail.setIscollect("true");
                                } else {
                                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "帖子收藏失败");
                                }
                            }

                            @Override
                            public void onFailure() {
                                ProgressDialogUtils.dismssDialog();
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常，请稍后再试");
                            }
                        });
            }
        }
    }


    /**
     * 请求数据填充顶部视图
     */
    private void requestTopicContent() {
        // Sends the topic id plus the stored user id when there is one; a reader without a stored
        // id gets a request with the topic id only.
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        String url = "http://forum.example/share/api/client/topicDetail";
        url += "?tid=" + tid;
        if (!TextUtils.isEmpty(Tools.getId(this))) {
            url += "&id=" + Tools.getId(this);
        }
        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                // Only code 200 is parsed. Any other code shows the server's description, or a
                // generic message when that is empty.
                if (jsonObject.optInt("code") == 200) {
                    // A fresh TopicDetail replaces the previous one on each reload. The module id
                    // and name, title and content are also copied into myDrafts so the edit screen
                    // starts from them.
                    detail = new TopicDetail();
                    JSONObject jsonObjectDetail = jsonObject.optJSONObject("detail");
                    detail.setShareurl(jsonObjectDetail.optString("shareurl"));
                    detail.setAdmitJoin(jsonObjectDetail.optString("admitJoin"));
                    detail.setShareimgurl(jsonObjectDetail.optString("shareimgurl"));
                    detail.setSharecontent(jsonObjectDetail.optString("sharecontent"));
                    detail.setS_id(jsonObjectDetail.optString("s_id"));
                    myDrafts.setModuleId(jsonObjectDetail.optString("s_id"));
                    detail.setThumbsup(jsonObjectDetail.optString("thumbsup"));
                    detail.setIscollect(jsonObjectDetail.optString("iscollect"));
                    detail.setS_name(jsonObjectDetail.optString("s_name"));
                    myDrafts.setModuleName(jsonObjectDetail.optString("s_name"));
                    detail.setBallot(jsonObjectDetail.optString("ballot"));


                    // The nested topic object fills a Topic that is attached to the detail;
                    // counters such as reply_count, view, vote_count and good are read as ints.
                    JSONObject jsonTopic = jsonObjectDetail.optJSONObject("topic");
                    Topic topic = new Topic();
                    topic.setIn_time(jsonTopic.optString("in_time"));
                    topic.setOriginal_url(jsonTopic.optString("original_url"));
                    topic.setNickname(jsonTopic.optString("nickname"));
                    topic.setReply_count(jsonTopic.optInt("reply_count"));
                    topic.setTab(jsonTopic.optString("tab"));
                    topic.setGood(jsonTopic.optInt("good"));
                    topic.setSectionName(jsonTopic.optString("sectionName"));
                    topic.setAvatar(jsonTopic.optString("avatar"));
                    topic.setId(jsonTopic.optString("id"));
                    topic.setContent(jsonTopic.optString("content"));
                    myDrafts.setContent(jsonTopic.optString("content"));
                    topic.setTitle(jsonTopic.optString("title"));
                    myDrafts.setTitle(jsonTopic.optString("title"));
                    topic.setReposted(jsonTopic.optInt("reposted"));
                    topic.setS_id(jsonTopic.optInt("s_id"));
                    topic.setAuthor_id(jsonTopic.optString("author_id"));
                    topic.setView(jsonTopic.optInt("view"));
                    topic.setImageurl(jsonTopic.optString("image"));
                    topic.setModify_time(jsonTopic.optString("modify_time"));
                    topic.setShow_status(jsonTopic.optInt("show_status"));
                    topic.setVote_count(jsonTopic.optInt("vote_count"));
                    topic.setActivit_id(jsonTopic.optString("activit_id"));
                    topic.setSerial_number(jsonTopic.optString("serial_number"));
                    // An empty ballot_count is stored as 0, so the Integer.valueOf call for the
                    // vote counter further down has a number to parse.
                    if (TextUtils.isEmpty(jsonTopic.optString("ballot_count"))) {
                        topic.setBallot_count("0");
                    } else {
                        topic.setBallot_count(jsonTopic.optString("ballot_count"));
                    }
                    topic.setTop(jsonTopic.optInt("top"));
                    detail.setTopic(topic);


                    // Replies are requested as soon as the detail is parsed, using the current
                    // page value; the header fields below are filled while that request is
                    // pending.
                    requestReplaies();

                    // Collect and like icons are set from the iscollect and thumbsup texts;
                    // anything other than true, in any case, shows the not-yet-done icon.
                    if (jsonObjectDetail.optString("iscollect").equalsIgnoreCase("true")) {
                        ivCollect.setImageResource(R.mipmap.f_collect);
                    } else {
                        ivCollect.setImageResource(R.mipmap.f_uncollect);
                    }
                    if (jsonObjectDetail.optString("thumbsup").equalsIgnoreCase("true")) {
                        ivDianzan.setImageResource(R.mipmap.dianzanhou);
                    } else {
                        ivDianzan.setImageResource(R.mipmap.dianzanqian);
                    }
                    ivAvatar.setImageUrl(topic.getAvatar(), RequestManager.getImageLoader());
                    tvTitle.setText(topic.getTitle());
                    tvReplayCount.setText("" + topic.getReply_count());
                    tvModule.setText(topic.getSectionName());
                    tvNickName.setText(topic.getNickname());
                    tvInTime.setText(topic.getIn_time());
                    tvLiulanshu.setText("" + topic.getView());
                    // A good value of 1 shows the featured badge and hides the apply button.
                    // Otherwise the apply button stays only for the topic's author, greyed and
                    // unclickable when apply_good is 1 because an application was already sent.
                    if (topic.getGood() == 1) { //正式精华
                        ivJingxuan.setVisibility(View.VISIBLE);
                        tv_apply.setVisibility(View.GONE);
                    } else {
                        if (Tools.getId(TopicDetialActivity.this).equals(topic.getAuthor_id())) {
                            if (jsonTopic.optString("apply_good").equals("1")) {//有无申请精华，1申请过，0没申请过
                                tv_apply.setText("已申请");
                                tv_apply.setTextColor(Color.parseColor("#eeeeee"));
                                tv_apply.setBackgroundResource(R.drawable.text_corner_grayedge_forum);
                                tv_apply.setClickable(false);
                            }
                        } else {
                            tv_apply.setVisibility(View.GONE);
                        }

                        ivJingxuan.setVisibility(View.INVISIBLE);
                    }
                    // Stored before the vote-or-like branch, so the like counter has a starting
                    // value even when the vote panel is shown instead.
                    dianzanCount = topic.getVote_count();// 记录点赞数，以便点赞后的计算
                    //设置为投票
                    if (topic.getActivit_id() != null && !TextUtils.isEmpty(topic.getSerial_number()) && !topic.getSerial_number().equalsIgnoreCase("null")) {
                        rlToupiao.setVisibility(View.VISIBLE);
                        rlDianzan.setVisibility(View.GONE);
                        rlShare.setVisibility(View.GONE);
                        if (detail.getBallot().equals("false")) {
                            ivToupiao.setImageResource(R.mipmap.toupiaoqian);
                        } else {
                            ivToupiao.setImageResource(R.mipmap.toupiaohou);
                        }
                        tvToupiao.setText(topic.getBallot_count() + "票");
                        toupiaoCount = Integer.valueOf(topic.getBallot_count());
                    } else {
                        rlToupiao.setVisibility(View.GONE);
                        rlDianzan.setVisibility(View.VISIBLE);
                        rlShare.setVisibility(View.VISIBLE);
                        tvDianzanNum.setText("" + topic.getVote_count());
                    }

                    // The body is wrapped in a paragraph whose style breaks long words, passed
                    // with the screen width to HtmlImageUtils.HtmlImageLimit, then loaded as UTF-8
                    // HTML with no base URL.
                    int screenWidth = Tools.getWindowsWidth(TopicDetialActivity.this);
                    String beforeContent = "<p style=\"word-break:break-all\">" + topic.getContent() + "</p>";
                    String afterContent = HtmlImageUtils.HtmlImageLimit(beforeContent, screenWidth);
                    wvContent.loadDataWithBaseURL(null, afterContent, "text/html", "utf-8", null);
                    // The adapter is created once, by whichever of this method and requestReplaies
                    // finds a loaded detail first; later calls only notify it of changes.
                    if (adapter == null) {
                        adapter = new TopicDetialAdapter(TopicDetialActivity.this, replies, detail.getTopic().getId(), topic.getAuthor_id(), TopicDetialActivity.this);
                        lvTopicDetial.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();

                    // The join button is shown only when admitJoin is 1 and kept as invisible, not
                    // gone, otherwise.
                    if (detail.getAdmitJoin().equals("1")) {
                        ivLijicanjia.setVisibility(View.VISIBLE);
                    } else {
                        ivLijicanjia.setVisibility(View.INVISIBLE);
                    }

                    ProgressDialogUtils.dismssDialog();
                    // Enables the collect button now that the detail field is set.
                    isCollecting = false;
                } else {
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "请求数据错误，请返回重试");
                    } else {
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "获取帖子详情失败，请稍后再试");
            }
        });
    }

    /**
     * 请求数据填充Listview
     */
    private void requestReplaies() {
        // Returns at once while a request is pending, so a refresh or load-more started during
        // loading is dropped without stopping the list's animations.
        if (!isLoading) {
            isLoading = true;
            HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
            String url = "http://forum.example/share/api/reply/getAllReplyByTopicIdPage";
            url += "?tid=" + tid + "&page=" + page;
            httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject.optInt("code") == 200) {

                        // The replies sit under detail.list; a response without that array gives
                        // null here.
                        JSONArray listArray = jsonObject.optJSONObject("detail").optJSONArray("list");


                        //当前请求的是第一页则清空容器
                        if (page == 1) {
                            replies.clear();
                        }
                        // When listArray is null the loop body never runs and the paging check
                        // below treats the response as having no more data.
                        for (int i = 0; listArray != null && i < listArray.length(); i++) {
                            JSONObject jsonReply = listArray.optJSONObject(i);
                            Reply reply = new Reply();
                            reply.setQuote_content(jsonReply.optString("quote_content"));//引用评论的内容
                            reply.setContent(jsonReply.optString("content"));//评论内容
                            reply.setId(jsonReply.optString("id"));//评论ID
                            reply.setIn_time(jsonReply.optString("in_time"));//评论时间
                            reply.setNickname(jsonReply.optString("nickname"));//评论者昵称
                            reply.setQuote(jsonReply.optString("quote"));//引用评论者昵称
                            reply.setAuthor_id(jsonReply.optString("author_id"));//评论者ID
                            reply.setTid(jsonReply.optString("tid"));//帖子ID
                            reply.setAvatar(jsonReply.optString("avatar"));//评论者头像
                            ArrayList<String> list = new ArrayList<String>();
                            // imageurl is read as an array only when its text form is neither
                            // empty nor the literal null; replies without images leave no image
                            // list set on the Reply.
                            if (!TextUtils.isEmpty(jsonReply.optString("imageurl")) && !jsonReply.optString("imageurl").equals("null")) {
                                //评论者上传图片
                                JSONArray imageurlArray = jsonReply.optJSONArray("imageurl");
                                for (int j = 0; j < imageurlArray.length(); j++) {
                                    list.add(imageurlArray.optString(j));
                                }
                                reply.setImageurl(list);
                            }
                            // The quoted reply's images follow the same rule, in their own list.
                            if (!TextUtils.isEmpty(jsonReply.optString("quote_imageurl")) && !jsonReply.optString("quote_imageurl").equals("null")) {
                                ArrayList<String> list1 = new ArrayList<String>();
                                //评论者被上传的图片
                                JSONArray quoteImageurlArray = jsonReply.optJSONArray("quote_imageurl");
                                for (int j = 0; j < quoteImageurlArray.length(); j++) {
                                    list1.add(quoteImageurlArray.optString(j));
                                }
                                reply.setQuote_imageurl(list1);
                            }
                            reply.setQuote_author_nickname(jsonReply.optString("quote_author_nickname"));//评论者引用的评论者昵称
                            replies.add(reply);
                        }
                        // Builds the adapter here too when the detail has already loaded and
                        // requestTopicContent has not yet created one.
                        if (adapter == null && detail != null && detail.getTopic() != null) {
                            adapter = new TopicDetialAdapter(TopicDetialActivity.this, replies, detail.getTopic().getId(), detail.getTopic().getAuthor_id(), TopicDetialActivity.this);
                            lvTopicDetial.setAdapter(adapter);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        if (detail != null && "1".equals(detail.getAdmitJoin())) {
                            ivLijicanjia.setVisibility(View.VISIBLE);
                        } else {
                            ivLijicanjia.setVisibility(View.INVISIBLE);
                        }

                        // A non-empty page advances page to the next number; an empty one puts the
                        // list footer into its no-more-data state. Example: pages 1 and 2 return
                        // replies, so page becomes 3; page 3 returns none and load-more stops with
                        // no data.
                        if (listArray != null && listArray.length() > 0) {
                            stopListview(true, true);
                            page++;
                        } else {
                            stopListview(true, false);
                        }
                    }
                    // A response with a code other than 200 leaves the list and page unchanged but
                    // still releases the loading guard.
                    isLoading = false;
                }

                @Override
                public void onFailure() {
                    // A failed request marks the refresh as unsuccessful while keeping load-more
                    // available for another try.
                    stopListview(false, true);
                    isLoading = false;
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code 200 reloads replies from page 1 so a new reply shows up; the list is
        // scrolled to position 2 before the request goes out.
        if (resultCode == 200) {
            //请求当前帖子的回复列表数据
            page = 1;
            lvTopicDetial.setSelection(2);
            requestReplaies();
        }
    }


    /**
     * 显示更多的ZPopupWindow
     */
    private void showPopupWindow() {
        // Builds the more menu on each call from a fresh inflated layout, wires its buttons, picks
        // which of them to show, then dims the screen and shows the popup at the bottom.
        View view = View.inflate(this, R.layout.f_topicdetial_pop, null);
        view.findViewById(R.id.btShare_topicdetial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        view.findViewById(R.id.btEdit_topicdetial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit only runs with a loaded topic; it passes the topic id, a Module with the
                // section id and name, and myDrafts to the edit screen.
                if (detail != null && detail.getTopic() != null) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent i = new Intent(TopicDetialActivity.this, EditTopicActivity.class);
                    Module module = new Module();
                    if (detail != null && detail.getTopic() != null) {
                        module.setId(detail.getTopic().getS_id());
                    } else {
                        module.setId(1);
                    }
                    module.setName(detail.getS_name());
                    i.putExtra("topicId", tid);
                    i.putExtra("module", module);
                    Log.i("mds", myDrafts.toString());
                    i.putExtra("myDrafts", myDrafts);
                    startActivity(i);
                }
            }
        });
        view.findViewById(R.id.btDelete_topicdetial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteTopic only opens a confirmation dialog; the popup is closed right after.
                deleteTopic();
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });


        // Edit and delete show only when a stored user id equals the topic's author id; everyone
        // else sees the report button in their place.
        if (detail != null && detail.getTopic() != null && !TextUtils.isEmpty(Tools.getId(this)) &&
                detail.getTopic().getAuthor_id().equals(Tools.getId(this))) {
            view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btReport_topicdetial).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btDelete_topicdetial).setVisibility(View.GONE);
            view.findViewById(R.id.btEdit_topicdetial).setVisibility(View.GONE);
            view.findViewById(R.id.btReport_topicdetial).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.btReport_topicdetial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report needs a login and a loaded detail, and passes the author id, topic id,
                // author nickname and title to the report screen.
                if (isLogin()) {
                    if (detail != null) {
                        Intent intent = new Intent(TopicDetialActivity.this, ReporytActivity.class);
                        intent.putExtra("reporteder_id", detail.getTopic().getAuthor_id());
                        intent.putExtra("reportTopicId", detail.getTopic().getId());
                        intent.putExtra("nick_name", detail.getTopic().getNickname());
                        intent.putExtra("reported_content", detail.getTopic().getTitle());
                        startActivity(intent);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                }
            }
        });
        view.findViewById(R.id.btCancle_topicdetial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });


        // Being focusable and touchable outside, with a background drawable set, lets a tap
        // outside the popup or the back key dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取焦点
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);

        ColorDrawable dw = new ColorDrawable(Color.WHITE);

        //点击空白部分消失
        popupWindow.setBackgroundDrawable(dw);

        //设置边框视图，使其源视图变暗
        final WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        // The activity window is dimmed to 0.7 alpha while the menu is up; the dismiss listener
        // restores 1.0, so every way the popup closes, including the dismiss in onResume, undoes
        // the dimming.
        layoutParams.alpha = 0.7f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(layoutParams);
        //添加消失时的监听事件，当视图消失时设置源视图透明度为初始化状态
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //设置窗口显示的父视图
        popupWindow.showAtLocation((View) findViewById(R.id.container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /*
     * 停止ListView刷新
	 */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        // isSucess goes to the refresh header, isHaveData picks between a normal load-more stop
        // and the no-more-data state, and the refresh time is stamped with the current time either
        // way.
        lvTopicDetial.stopRefresh(isSucess);
        if (isHaveData) {
            lvTopicDetial.stopLoadMore();
        } else {
            lvTopicDetial.stopLoadMoreNoData();
        }
        lvTopicDetial.setRefreshTime(Tools.getCurrentTime());
    }

    /**
     * 判断用户是否已经第三方登录，如果没有先进行登录界面
     */
    private boolean isLogin() {
        // Three outcomes: not logged in to the app opens login and marks a reload; logged in
        // without a phone opens phone binding; logged in with a phone but no forum token starts
        // formLogin. Only a stored phone and token give true.
        if (Tools.isAppLogin(this)) {
            isRefresh = false;
            if (TextUtils.isEmpty(Tools.getPhone(this))) {
                ToastCenterUtil.warningShowShort(this, "请绑定手机号");
                Tools.openBindPhoneActivity(this);
                return false;
            } else {
                // A missing forum token starts formLogin and still returns false, so the user
                // repeats the action once the token has been stored.
                if (TextUtils.isEmpty(Tools.getToken(this))) {
                    ToastCenterUtil.warningShowShort(this, "用户未成功登录");
                    formLogin();
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            // Marks the screen for a topic reload in onResume after the login screen returns.
            isRefresh = true;
            Tools.openLonginActivity(this);
            return false;
        }
    }

    /**
     * 论坛登录
     */
    private void formLogin() {

        // Runs only when the app is logged in and no forum token is stored yet; otherwise it
        // returns without a request.
        if (Tools.isAppLogin(this)) {
            if (TextUtils.isEmpty(Tools.getToken(this))) {
                RequestParams params = new RequestParams();
                // The user id is sent as its SHA1 hash, with the stored phone as username and the
                // stored password.
                params.addParameter("userid", Tools.SHA1(Tools.getUserid(this)));
                params.addParameter("username", Tools.getPhone(this));
                params.addParameter("password", Tools.getPassword(this));
                if (!TextUtils.isEmpty(Tools.getNickName(this))) {
                    try {
                        // The nickname's bytes in the platform default charset are rewrapped as
                        // ISO-8859-1, one character per byte, before being added as a parameter;
                        // an encoding error just leaves the nickname out.
                        String nickname_iso = new String(Tools.getNickName(this).getBytes(), "ISO-8859-1");
                        params.addParameter("nickname", nickname_iso);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.i("UserLoginDataProcess", "测试UserLoginDataProcess转化iso异常", e);
                    }
                }

                if (!TextUtils.isEmpty(Tools.getAvatarUrl(this))) {
                    params.addParameter("avatar", Tools.getAvatarUrl(this));
                }
                HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                httpVolleyUtils.sendPostRequest(this, "http://forum.example/share/api/user/applogin", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        User user = new User();
                        try {
                            // detail arrives as a JSON string that is parsed a second time. The id
                            // and token written through Tools are what later requests read, and a
                            // parse failure leaves both as they were.
                            JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));
                            user.setIn_time(jsonDetail.optString("in_time"));
                            user.setNickname(jsonDetail.optString("nickname"));
                            user.setOpen_id(jsonDetail.optString("open_id"));
                            user.setThirdlogin_type(jsonDetail.optString("thirdlogin_type"));
                            user.setScore(jsonDetail.optInt("score"));
                            user.setExpire_time(jsonDetail.optString("expire_time"));
                            user.setAvatar(jsonDetail.optString("avatar"));
                            user.setPassword(jsonDetail.optString("password"));
                            user.setId(jsonDetail.optString("id"));
                            user.setUsername(jsonDetail.optString("username"));
                            user.setEmail(jsonDetail.optString("email"));
                            user.setMission(jsonDetail.optString("mission"));
                            user.setToken(jsonDetail.optString("token"));
                            user.setAddress(jsonDetail.optString("address"));
                            user.setGender(jsonDetail.optString("gender"));
                            user.setSignature(jsonDetail.optString("signature"));
                            Tools.setId(TopicDetialActivity.this, jsonDetail.optString("id"));
                            Tools.setToken(TopicDetialActivity.this, jsonDetail.optString("token"));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        }
    }

    /**
     * Like action: checks login and phone binding, then sends a like for a topic not yet liked and
     * updates the icon and counter from the response.
     */
    private void isDianzan() {
        if (isLogin()) {
            if (TextUtils.isEmpty(Tools.getPhone(this))) {
                ToastCenterUtil.warningShowShort(this, "请绑定手机号");
                Tools.openBindPhoneActivity(this);
            } else {
                if (detail != null) {

                    HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                    // A topic already liked only shows a message; no request is sent for it.
                    if (detail.getThumbsup().equalsIgnoreCase("true")) {
                        ToastCenterUtil.warningShowShort(this, "您已点赞过");
                    } else {
                        ProgressDialogUtils.showDialog(this, "操作中...", true);
                        String url;
                        if (detail.getThumbsup().equalsIgnoreCase("true")) {
                            url = "http://forum.example/share/api/thumbsup/delete?token=" + Tools.getToken(this) + "&bbs_id=" + detail.getTopic().getId();
                        } else {
                            url = "http://forum.example/share/api/thumbsup?token=" + Tools.getToken(this) + "&bbs_id=" + detail.getTopic().getId();
                        }
                        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                ProgressDialogUtils.dismssDialog();
                                LogUtils.i("codeall", jsonObject.toString());
                                LogUtils.i("code", jsonObject.optString("code"));
                                // The callback branches on the thumbs-up flag as it stands when
                                // the response arrives. When it reads true, a 200 code resets the
                                // icon, stores false and takes one off the counter.
                                if (detail.getThumbsup().equalsIgnoreCase("true")) {
                                    if (jsonObject.optInt("code") == 200) {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, "已取消点赞");
                                        ivDianzan.setImageResource(R.mipmap.dianzanqian);
                                        detail.setThumbsup("false");
                                        dianzanCount = dianzanCount - 1;
                                        tvDianzanNum.setText("" + dianzanCount);
                                    } else {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                                    }
                                } else {
                                    // In the like path a 200 code opens the gold reward screen
                                    // when detail.description_gold is present, else toasts
                                    // detail.description or a default line, then sets the liked
                                    // icon, stores true and adds one to the counter, e.g. 5
                                    // becomes 6.
                                    if (jsonObject.optInt("code") == 200) {
                                        if (jsonObject.optJSONObject("detail") != null) {
                                            if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                                                Intent intent = new Intent(TopicDetialActivity.this, GoldCollectActivity.class);
                                                intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                                startActivity(intent);
                                            } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                                            } else {
                                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "已成功点赞");
                                            }
                                        } else {
                                            ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "已成功点赞");
                                        }
                                        ivDianzan.setImageResource(R.mipmap.dianzanhou);
                                        detail.setThumbsup("true");
                                        dianzanCount = dianzanCount + 1;
                                        tvDianzanNum.setText("" + dianzanCount);
                                    } else {
                                        ToastCenterUtil.warningShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                ProgressDialogUtils.dismssDialog();
                                ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "操作失败");
                            }
                        });
                    }
                } else {
                    ToastCenterUtil.warningShowShort(this, "操作失败");
                }
            }
        }
    }

    /**
     * Share needs a loaded topic; until then only a wait message is shown.
     */
    private void share() {
        if (detail != null && detail.getTopic() != null) {
            // An empty share URL means the topic may not be shared. Otherwise the share screen
            // gets the URL, title, share image, and the share content or a default description
            // when that is empty.
            if (TextUtils.isEmpty(detail.getShareurl())) {
                ToastCenterUtil.warningShowShort(this, "此贴暂时不允许分享");
            } else {
                Intent shareIntent = new Intent(this, ThirdShareActivity.class);
                shareIntent.putExtra("shareType", "shareFriends");
                shareIntent.putExtra("webpageUrl", detail.getShareurl());
                shareIntent.putExtra("title", detail.getTopic().getTitle());
                shareIntent.putExtra("imagePath", detail.getShareimgurl());
                if (TextUtils.isEmpty(detail.getSharecontent())) {
                    shareIntent.putExtra("description", "我在毂辘辘圈子发现了一个不错的帖子");
                } else {
                    shareIntent.putExtra("description", detail.getSharecontent());
                }
                startActivity(shareIntent);
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "正在获取帖子详情，请稍后");
        }
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request with the
     * forum token and topic id, and the negative button just closes the dialog.
     */
    private void deleteTopic() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage("确认要删除？");
        ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ProgressDialogUtils.showDialog(TopicDetialActivity.this, "删除中", true);
                String url = "http://forum.example/share/api/topic/forappTopicDelete?token=" + Tools.getToken(TopicDetialActivity.this) + "&tid=" + detail.getTopic().getId();
                HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                httpVolleyUtils.sendGETRequest(TopicDetialActivity.this, url, null, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ProgressDialogUtils.dismssDialog();
                        // On code 200 this screen hands back result code 301 with the
                        // topicPosition it was started with and finishes. Otherwise the server's
                        // detail text is shown, or a generic failure message when it is empty.
                        if (jsonObject.optInt("code") == 200) {
                            ToastCenterUtil.sucessShowLong(TopicDetialActivity.this, "删除成功");
                            Intent intent = new Intent();
                            intent.putExtra("topicPosition", topicPosition);
                            TopicDetialActivity.this.setResult(301, intent);
                            finish();
                        } else {
                            if (TextUtils.isEmpty(jsonObject.optString("detail"))) {
                                ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "删除失败");
                            } else {
                                ToastCenterUtil.errorShowLong(TopicDetialActivity.this, jsonObject.optString("detail"));
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        ProgressDialogUtils.dismssDialog();
                        ToastCenterUtil.errorShowLong(TopicDetialActivity.this, "服务器异常删除失败，请稍后再试");
                    }
                });
            }
        });
        ad.setNegativeButton("取消", null);
        ad.create().show();
    }

    /**
     * 投票
     */
    private void touPiao() {
        // Does nothing until the detail has loaded. The vote goes through the SSL GET helper with
        // the topic id and the stored user id.
        if (detail != null && detail.getTopic() != null) {
            HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
            String url = "https://forum.example:8443/share/api/ballot/oneSafe?" + "tid=" + detail.getTopic().getId() + "&uid=" + Tools.getId(this);
            ProgressDialogUtils.showDialog(TopicDetialActivity.this, "投票中...", true);
            httpVolleyUtils.sendForumGetSSLRequest(this, url, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ProgressDialogUtils.dismssDialog();

                    // A 200 code opens the gold reward screen when detail.description_gold is
                    // present, else toasts detail.description or a default line; other codes show
                    // the server's description or a generic failure.
                    if (jsonObject.optInt("code") == 200) {
                        if (jsonObject.optJSONObject("detail") != null) {
                            if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                                Intent intent = new Intent(TopicDetialActivity.this, GoldCollectActivity.class);
                                intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                                startActivity(intent);
                            } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                            } else {
                                ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "投票成功");
                            }
                        } else {
                            ToastCenterUtil.sucessShowShort(TopicDetialActivity.this, "投票成功");
                        }
                        // The icon and counter are updated locally, e.g. 7 becomes 8票, without
                        // reloading the topic.
                        ivToupiao.setImageResource(R.mipmap.toupiaohou);
                        tvToupiao.setText(toupiaoCount + 1 + "票");
                        toupiaoCount = toupiaoCount + 1;
                    } else {
                        if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常投票失败");
                        } else {
                            ToastCenterUtil.errorShowShort(TopicDetialActivity.this, jsonObject.optString("description"));
                        }
                    }
                }

                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                    ToastCenterUtil.errorShowShort(TopicDetialActivity.this, "服务器异常投票失败");
                }
            });
        }
    }


    /**
     * 删除评论的回调
     */
    @Override
    public void onReplayDeleted() {
        // Only refreshes the list view after the adapter reports that a reply was deleted.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Tears the WebView down before super.onDestroy; wvContent is set to null afterwards, so
        // nothing may use it after this point.
        wvContent.removeJavascriptInterface("loadingJs");
        wvContent.freeMemory();
        wvContent.clearCache(true);
        wvContent.clearHistory();
        wvContent.removeAllViews();
        if (wvContent != null) {
            wvContent.destroy();
            wvContent = null;
        }
        super.onDestroy();
    }

    /**
     * 获取webview中图片的url
     */
    //得到WebView里的图片URL及顺序，并添加点击函数
    private void addImageClickListner() {
        // The injected script builds imgs as every img src followed by a semicolon, e.g.
        // a.png;b.png;, and makes each image's click pass that string and its own src to openImage
        // through the imagelistner bridge.
        wvContent.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\");" +
                "var imgs =\"\";" +
                "for(var i=0;i<objs.length;i++){" +
                "imgs=imgs+objs[i].src+\";\" ;" +
                "}" +
                "for(var i=0;i<objs.length;i++)" +
                "{"
                + "objs[i].onclick=function()" +
                "{"
                + "window.imagelistner.openImage(imgs,this.src);" +
                "}" +
                "}" +
                "})()");
    }

    //点击webview的图片需要进入到大图模式
    @JavascriptInterface
    public void openImage(String imgs, String img) {
        // Called from page script through the JavaScript bridge, which runs it on a WebView thread
        // rather than the main thread.
        LogUtils.i("imgs", imgs);
        LogUtils.i("img", img);
        try {
            int position = 0;
            // String.split drops the trailing empty entry, so a.png;b.png;c.png; gives three URLs.
            // Tapping b.png yields position 1, and a src not found in the list leaves position 0.
            String[] urls = imgs.split(";");
            for (int i = 0; i < urls.length; i++) {
                if (img.equals(urls[i])) {
                    position = i;
                    break;
                }
            }
            // The full URL array and the tapped index go to the image pager screen; any exception
            // while doing so is only printed.
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.putExtra("urls", urls);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
