/*
 * Shows the logged-in user's forum profile screen and runs the daily qianDao action. onCreate
 * binds views and click listeners once. Each onResume shows a progress dialog and calls
 * requestData, which sends a POST for the profile detail and a GET for the unread count; each
 * callback fills its own views. The profile callback stores the parsed User in the user field, and
 * the avatar click later reads that field to open the image viewer. qianDao posts the user id and,
 * on a 200 code, switches the qiandao icon and label to the done state without reloading the
 * profile.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.User;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestManager;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONObject;

public class MySelfInfoActivity extends BaseActivity {
    RelativeLayout rlMycollect;
    RelativeLayout rlMytopic;
    RelativeLayout rlMymessage;
    RelativeLayout rlJifenPaihang_myselfinfo;
    RelativeLayout rlBangzhu_myselfinfo;
    LinearLayout llJinbi_myselfinfo;
    RelativeLayout rlQiandao_myselfinfo;
    ImageView ivReturn;
    CircleImageView ivAvatar;
    TextView tvMessage;
    TextView tvTopic;
    TextView tvCollect;
    TextView tvNickname;
    TextView tvScroe;
    ImageView ivGender;
    ImageView ivIsQiandao;
    TextView tvQiandao;
    TextView tvZhuceTime;


    /**
     * Set only by the profile callback. It stays null until that callback succeeds, and goes back
     * to null when a reply has no user object, so until then the avatar click does nothing.
     */
    User user;
    /**
     * Taken from the detail's mission flag on each profile load; it picks which qiandao icon and
     * label are shown.
     */
    private boolean qiandaoMisson;
    private int qiandaoGoldTotal;
    private int qiandaoSignTotal;
    /**
     * Kept as text. A missing or empty value is replaced by "0" before it is displayed.
     */
    private String topicCount;
    private String collectCount;
    private String sign_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_self_info);
        setViews();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so counts and the qiandao state are fetched again
        // after child screens close. Only the profile callback dismisses this dialog; the
        // unread-count request leaves it alone.
        ProgressDialogUtils.showDialog(this, "卖命加载中", true);
        requestData();
    }

    private void setViews() {
        rlMytopic = (RelativeLayout)findViewById(R.id.rlMyTopic_myselfinfo);
        rlMycollect = (RelativeLayout)findViewById(R.id.rlMyCollect_myselfinfo);
        rlMymessage = (RelativeLayout)findViewById(R.id.rlMyMessage_myselfinfo);
        rlJifenPaihang_myselfinfo =(RelativeLayout)findViewById(R.id.rlJifenPaihang_myselfinfo);
        rlBangzhu_myselfinfo = (RelativeLayout) findViewById(R.id.rlBangzhu_myselfinfo);
        llJinbi_myselfinfo = (LinearLayout)findViewById(R.id.llJinbi_myselfinfo);
        rlQiandao_myselfinfo = (RelativeLayout)findViewById(R.id.rlQiandao_myselfinfo);
        ivReturn = (ImageView)findViewById(R.id.ivReturn_mynotification);
        ivAvatar = (CircleImageView)findViewById(R.id.ivAvatar_myselfinfo);
        ivAvatar.setDefaultImageResId(R.mipmap.morentouxiang);
        ivAvatar.setErrorImageResId(R.mipmap.morentouxiang);
        ivIsQiandao = (ImageView)findViewById(R.id.ivIsQiandao);
        tvQiandao = (TextView)findViewById(R.id.tvQiandao);
        ivGender = (ImageView) findViewById(R.id.ivGender);

        tvNickname = (TextView)findViewById(R.id.tvNickName_myselfinfo);
        tvScroe = (TextView)findViewById(R.id.tvScore_myselfinfo);
        tvTopic = (TextView)findViewById(R.id.tvMyTopic_myselfinfo);
        tvCollect = (TextView)findViewById(R.id.tvMyCollect_myselfinfo);
        tvMessage = (TextView) findViewById(R.id.tvMyMessage_myselfinfo);
        tvZhuceTime =  (TextView) findViewById(R.id.tvZhuceTime);
    }

    private void setListeners() {
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlMycollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent infoIntent = new Intent(MySelfInfoActivity.this, MySelfTopicActivity.class);
                // false makes MySelfTopicActivity load the collect list; the topic row below
                // passes true so the same screen loads the user's own topics.
                infoIntent.putExtra("isMyNewTopic",false);
                startActivity(infoIntent);
            }
        });

        rlMytopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intenttopic = new Intent(MySelfInfoActivity.this, MySelfTopicActivity.class);
                intenttopic.putExtra("isMyNewTopic",true);
                startActivity(intenttopic);
            }
        });

        rlMymessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, MyMessagesActivity.class);
                startActivity(intent);
            }
        });

        rlJifenPaihang_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySelfInfoActivity.this, RankingJifenActivity.class));
            }
        });

        rlBangzhu_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MySelfInfoActivity.this, WebviewShowActivity.class);
                intent.putExtra("Title","帮助文档");
                String link = "http://forum.example/share/api/";
                // drop the trailing "api/" to get the site root
                link = link.substring(0,(link.length()- 4));
                // The help path and client query are added after the trimmed root, and the full
                // link reaches WebviewShowActivity under the ShowLink key.
                link=link+"mobile/help?client=androidApp&appName=share";
                LogUtils.i("link", link);
                intent.putExtra("ShowLink", link);
                startActivity(intent);
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before the profile has loaded or when the avatar field is empty.
                // The viewer gets a one-element url array and starts at index 0.
                if (user != null && !TextUtils.isEmpty(user.getAvatar())){
                    Intent intent = new Intent(MySelfInfoActivity.this, ViewPagerActivity.class);
                    intent.putExtra("urls", new String[]{user.getAvatar()});
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
            }
        });

        llJinbi_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MySelfInfoActivity.this,MyJinbiActivity.class));
            }
        });

        rlQiandao_myselfinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qianDao();
            }
        });

    }

    private void requestData() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams params = new RequestParams();

        // Each parameter is added only when its stored value is non-empty, so a missing token or
        // id just leaves that key out of the POST.
        if(!TextUtils.isEmpty(Tools.getToken(this))){
            params.addParameter("token",Tools.getToken(this));
        }


        if(!TextUtils.isEmpty(Tools.getId(this))){
            params.addParameter("id",Tools.getId(this));
        }

        httpVolleyUtils.sendPostRequest(this, "http://forum.example/share/api/user", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                // Any code other than 200, or a missing detail object, leaves every view
                // unchanged; the dialog was already dismissed above either way.
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonDetail = jsonObject.optJSONObject("detail");
                    if (jsonDetail != null) {
                        qiandaoMisson = jsonDetail.optBoolean("mission");
                        sign_total = jsonDetail.optString("sign_total");
                        collectCount = jsonDetail.optString("collectCount");
                        if(TextUtils.isEmpty(collectCount)){
                            collectCount ="0";
                        }
                        topicCount = jsonDetail.optString("topicCount");
                        if(TextUtils.isEmpty(topicCount)){
                            topicCount ="0";
                        }
                        JSONObject jsonUser = jsonDetail.optJSONObject("user");
                        // A reply without a user object clears the stored user, which also turns
                        // off the avatar click. The topic and collect counts below are still
                        // shown.
                        user = jsonUser != null ? userParse(jsonUser) : null;
                        if (user != null) {
                            ivAvatar.setImageUrl(user.getAvatar(), RequestManager.getImageLoader());
                            tvNickname.setText(user.getNickname());
                            // The int score is turned into text by concatenation; a score missing
                            // from the reply is parsed as 0 and shows "0".
                            tvScroe.setText(user.getScore()+"");
                            tvZhuceTime.setText(user.getIn_time());
                        }

                        tvTopic.setText(topicCount+"");
                        tvCollect.setText(collectCount + "");
                        // true shows the done icon and label, and false shows the actionable ones.
                        // A later qianDao success also sets the done state directly.
                        if(qiandaoMisson){
                            ivIsQiandao.setImageResource(R.mipmap.yiqian);
                            tvQiandao.setText("已签");
                        }else{
                            ivIsQiandao.setImageResource(R.mipmap.qiandao);
                            tvQiandao.setText("签到");
                        }

                    }
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
            }
        });

        // Runs alongside the profile POST, and its callbacks touch only tvMessage. detail is read
        // with optInt, so a missing or non-numeric value counts as 0 and clears the text.
        httpVolleyUtils.sendGETRequest(this, "http://forum.example/share/api/notification/countNotReadReplyAndSystemNotify?token=" + Tools.getToken(this), null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int unreadCount = jsonObject.optInt("detail");
                if (unreadCount > 0) {
                    // Example: a detail of 3 shows "3" followed by the fixed unread suffix. Zero
                    // or less falls to the else branch and empties the text.
                    tvMessage.setText(unreadCount + "条未读  ");
                } else {
                    tvMessage.setText("");
                }
            }

            @Override
            public void onFailure() {
                tvMessage.setText("");
            }


        });
    }

    /**
     * Copies each listed key with optString or optInt, so a missing string key becomes an empty
     * string and a missing score becomes 0. It never returns null, which is why the caller checks
     * jsonUser before calling it.
     */
    private User userParse(JSONObject jsonUser) {
        User user = new User();
        user.setIn_time(jsonUser.optString("in_time"));
        user.setNickname(jsonUser.optString("nickname"));
        user.setOpen_id(jsonUser.optString("open_id"));
        user.setThirdlogin_type(jsonUser.optString("thirdlogin_type"));
        user.setScore(jsonUser.optInt("score"));
        user.setExpire_time(jsonUser.optString("expire_time"));
        user.setAvatar(jsonUser.optString("avatar"));
        user.setPassword(jsonUser.optString("password"));
        user.setUrl(jsonUser.optString("url"));
        user.setId(jsonUser.optString("id"));
        user.setUsername(jsonUser.optString("username"));
        user.setEmail(jsonUser.optString("email"));
        user.setMission(jsonUser.optString("mission"));
        user.setToken(jsonUser.optString("token"));

        user.setAddress(jsonUser.optString("address"));
        user.setGender(jsonUser.optString("gender"));
        user.setSignature(jsonUser.optString("signature"));

        return user;
    }


    /**
     * Sends only the stored id. It shows its own dialog, which both callbacks dismiss before doing
     * anything else.
     */
    private void qianDao() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("id", Tools.getId(this));
        ProgressDialogUtils.showDialog(this, "签到中...", true);

        httpVolleyUtils.sendPostRequest(MySelfInfoActivity.this, "http://forum.example/share/api/mission/daily", requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                ProgressDialogUtils.dismssDialog();
                if (jsonObject.optInt("code") == 200) {
                    if (jsonObject.optJSONObject("detail") != null) {
                        // The success message is chosen in order: a non-empty description_gold
                        // opens GoldCollectActivity with that text, otherwise a non-empty
                        // description is shown as a toast, otherwise a fixed success text is
                        // shown.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description_gold"))) {
                            Intent intent = new Intent(MySelfInfoActivity.this, GoldCollectActivity.class);
                            intent.putExtra("golddetail", jsonObject.optJSONObject("detail").optString("description_gold"));
                            startActivity(intent);
                        } else if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("description"))) {
                            ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this, jsonObject.optJSONObject("detail").optString("description"));
                        } else {
                            ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this, "签到成功");
                        }

                        // A non-empty gold_total overwrites the text of the score view. Otherwise
                        // the score stays as last loaded until the next onResume.
                        if (!TextUtils.isEmpty(jsonObject.optJSONObject("detail").optString("gold_total"))) {
                            tvScroe.setText(jsonObject.optJSONObject("detail").optString("gold_total"));
                        }
                    } else {
                        ToastCenterUtil.sucessShowShort(MySelfInfoActivity.this, "签到成功");
                    }
                    // Reached for every 200 reply, with or without detail. qiandaoMisson is not
                    // updated here; the next profile load sets it again.
                    ivIsQiandao.setImageResource(R.mipmap.yiqian);
                    tvQiandao.setText("已签");

                } else {
                    // On failure the description is read from the top-level object, not from
                    // detail. When it is empty, a fixed failure text is shown instead.
                    if (!TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowShort(MySelfInfoActivity.this, jsonObject.optString("description"));
                    } else {
                        ToastCenterUtil.errorShowShort(MySelfInfoActivity.this, "签到失败");
                    }
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                ToastCenterUtil.errorShowShort(MySelfInfoActivity.this, "签到失败");

            }
        });
    }

}
