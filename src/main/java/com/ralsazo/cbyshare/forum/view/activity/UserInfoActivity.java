/*
 * Shows one forum user's profile header above a paged list of that user's topics. onCreate reads
 * the "token" and "id" extras, binds the views and wires the listeners, then sends two independent
 * requests. One is a POST for the profile, which fills the header and sets `user`. The other is a
 * GET for topic page `page`, whose rows are added to `topics`, the same list the TopicAdapter was
 * built on. `page` is shared by pull-to-refresh (reset to 1), load-more and the response handler
 * (increment after each non-empty page). Opened topics are added to `seenTopicId` and saved
 * through the SQLite helper, so the adapter can mark them.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.activity.ViewPagerActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.module.User;
import com.ralsazo.cbyshare.forum.view.adapter.TopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {
    CustomListView lvUserInfo;
    ImageView ivReturn;
    ImageView ivNoData;
    ProgressBar bar;
    TopicAdapter adapter;
    TopicSeenSqliteHelper helper;
    CircleImageView ivAvatar;
    String UserToken;
    TextView tvTopicCount;
    TextView tvInTime;
    TextView tvFrom;
    TextView tvScore;
    TextView tvNickName;
    ImageView ivGender;
    LinearLayout llSixin;
    /**
     * Null until the profile response is parsed; the avatar and letter listeners do nothing while
     * it is null.
     */
    User user;
    /**
     * The same instance is handed to the adapter, so the response handler edits it in place and
     * then calls notifyDataSetChanged.
     */
    List<Topic> topics = new ArrayList<>();
    /**
     * Shared with the adapter and seeded from the database in setViews; item clicks append to it.
     */
    List<String> seenTopicId = new ArrayList<>();
    /**
     * The next 1-based page to request: it starts at 1, moves up by one after each non-empty page
     * and goes back to 1 on refresh.
     */
    int page = 1;
    String userId;
    /**
     * Filled from the profile response, defaulting to "0", but only topicCount is put on screen.
     */
    private String collectCount;
    private String topicCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_user_info);
        // Either extra may be absent: requestTopicsData skips empty values, while requestTopics
        // puts userId into the URL as it is.
        UserToken = getIntent().getStringExtra("token");
        userId = getIntent().getStringExtra("id");
        setViews();
        setListeners();
        // The two requests run independently, so the header and the list can fill in either order.
        requestTopicsData();
        requestTopics();

    }

    private void setViews() {
        lvUserInfo = (CustomListView) findViewById(R.id.lv_userinfo);
        lvUserInfo.setDivider(new ColorDrawable(Color.GRAY));
        lvUserInfo.setPullLoadEnable(true);
        lvUserInfo.setDividerHeight(1);

        ivReturn = (ImageView) findViewById(R.id.ivReturn_mynotification);
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(this);
        }
        // Seen IDs are loaded before the adapter is built so the first render already marks topics
        // that were read earlier.
        seenTopicId.addAll(helper.getSeenTopics());
        adapter = new TopicAdapter(this, topics, seenTopicId);
        lvUserInfo.setAdapter(adapter);
        ivAvatar = (CircleImageView) findViewById(R.id.ivAvatar_userinfohead);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // The spinner stays visible until the first non-empty topic page arrives or the no-data
        // image replaces it.
        bar.setVisibility(View.VISIBLE);

        ivNoData = (ImageView) findViewById(R.id.ivNoData);
        ivNoData.setVisibility(View.GONE);
        tvScore = (TextView) findViewById(R.id.tvScore_userinfohead);
        tvNickName = (TextView) findViewById(R.id.tvNickname_userinfohead);
        tvTopicCount = (TextView) findViewById(R.id.tvTopicCount_userinfohead);
        ivGender = (ImageView) findViewById(R.id.ivGender);
        tvFrom = (TextView) findViewById(R.id.tvFrom_userinfohead);
        tvInTime = (TextView) findViewById(R.id.tvTime_userinfohead);
        llSixin = (LinearLayout) findViewById(R.id.ll1);
    }

    private void setListeners() {

        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lvUserInfo.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the response handler clear the old topics before
                // adding the new ones.
                page = 1;
                requestTopics();

            }
            @Override
            public void onLoadMore() {
                requestTopics();
            }
        });
        lvUserInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the list's own adapter via getItem, and the null check skips
                // rows that hold no topic.
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                if (topic != null) {
                    Intent intent = new Intent(UserInfoActivity.this, TopicDetialActivity.class);
                    intent.putExtra("tid", topic.getId());
                    // The ID is recorded in memory for the current list and in SQLite so later
                    // launches also see it as read.
                    seenTopicId.add(topic.getId());
                    helper.insertSeenTopic(topic.getId());
                    startActivity(intent);

                }
            }
        });
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image viewer only once the profile has loaded with a non-empty avatar
                // URL, passed as a one-element array at index 0.
                if (user != null && !TextUtils.isEmpty(user.getAvatar())) {
                    Intent intent = new Intent(UserInfoActivity.this, ViewPagerActivity.class);
                    intent.putExtra("urls", new String[]{user.getAvatar()});
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }

            }
        });
        llSixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(UserInfoActivity.this, SendLetterActivity.class);
                    intent.putExtra("from_author_id", user.getId());
                    startActivity(intent);
                }
            }
        });

    }

    private void requestTopicsData() {

        RequestParams params = new RequestParams();
        // Only non-empty values are sent, so with no token the request carries just the id, and
        // with neither it carries no parameters.
        if (!TextUtils.isEmpty(UserToken)) {
            params.addParameter("token", UserToken);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.addParameter("id", userId);
        }

        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        httpVolleyUtils.sendPostRequest(this, "http://bbs.carshare.example/share/api/user", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only code 200 counts as success; any other code shows the server's description
                // or a fixed fallback message.
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonDetail = jsonObject.optJSONObject("detail");
                    if (jsonDetail != null) {

                        collectCount = jsonDetail.optString("collectCount");
                        // Missing or blank counts fall back to "0"; for example, a response
                        // without topicCount shows 0 in the header.
                        if (TextUtils.isEmpty(collectCount)) {
                            collectCount = "0";
                        }
                        topicCount = jsonDetail.optString("topicCount");
                        if (TextUtils.isEmpty(topicCount)) {
                            topicCount = "0";
                        }

                        JSONObject jsonUser = jsonDetail.optJSONObject("user");
                        user = userParse(jsonUser);
                        if (user != null) {
                            ivAvatar.setImageUrl(user.getAvatar(), RequestManager.getImageLoader());
                            tvNickName.setText(user.getNickname());
                            tvScore.setText(user.getScore() + "");
                            // Any gender other than this exact literal, empty included, gets the
                            // f_nan icon.
                            if (user.getGender().equals("女")) {
                                ivGender.setImageResource(R.mipmap.f_nv);
                            } else {
                                ivGender.setImageResource(R.mipmap.f_nan);
                            }
                            // optString returns the text "null" for a JSON null, so that value is
                            // treated like an empty address and the fixed placeholder is shown
                            // instead.
                            if (!TextUtils.isEmpty(user.getAddress()) && !"null".equals(user.getAddress())) {
                                tvFrom.setText(user.getAddress());
                            } else {
                                tvFrom.setText("未知");
                            }
                            tvInTime.setText(user.getIn_time());
                        }
                        // The topic count is shown even when the user object is missing from the
                        // detail.
                        tvTopicCount.setText(topicCount);
                    }
                } else {
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowShort(UserInfoActivity.this, "获取用户信息失败");
                    } else {
                        ToastCenterUtil.errorShowShort(UserInfoActivity.this, jsonObject.optString("description"));
                    }
                }
            }


            // A network failure leaves the header empty and shows no message.
            @Override
            public void onFailure() {

            }
        });

    }


    private void requestTopics() {

        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        // page and userId are joined straight into the query with a fixed page size of 10, e.g.
        // page=2&pageSize=10&userId=… after the first page.
        String url = "http://bbs.carshare.example/share/api/topic/getTopicByUserIdPage?page=" + page + "&pageSize=10&userId=" + userId;
        httpVolleyUtils.sendGETRequest(this, url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("code") == 200) {
                    JSONObject jsonDetial = jsonObject.optJSONObject("detail");
                    if (jsonDetial != null) {
                        JSONArray jsonList = jsonDetial.optJSONArray("list");
                        if (jsonList != null && jsonList.length() > 0) {
                            // Clearing only on page 1 makes refresh replace the list and load-more
                            // append to it; an empty refresh result skips this branch, so the old
                            // topics stay.
                            if (page == 1) {
                                topics.clear();
                            }

                            for (int i = 0; i < jsonList.length(); i++) {
                                // Visibility is reset on every row, which has the same effect as
                                // setting it once, so a list that was hidden after an earlier
                                // empty result comes back.
                                ivNoData.setVisibility(View.GONE);
                                bar.setVisibility(View.GONE);
                                lvUserInfo.setVisibility(View.VISIBLE);

                                // Each field is read with opt*, so a missing key becomes "" or 0
                                // instead of throwing.
                                JSONObject jsonTopic = jsonList.optJSONObject(i);
                                Topic topic = new Topic();
                                topic.setBallot_count(jsonTopic.optString("ballot_count"));
                                topic.setActivit_id(jsonTopic.optString("activit_id"));
                                topic.setTitle(jsonTopic.optString("title"));
                                topic.setGood(jsonTopic.optInt("good"));
                                topic.setSectionName(jsonTopic.optString("sectionName"));
                                topic.setS_id(jsonTopic.optInt("s_id"));
                                topic.setView(jsonTopic.optInt("view"));
                                topic.setTop(jsonTopic.optInt("top"));
                                topic.setTab(jsonTopic.optString("tab"));
                                topic.setId(jsonTopic.optString("id"));
                                topic.setShow_status(jsonTopic.optInt("show_status"));
                                topic.setVote_count(jsonTopic.optInt("vote_count"));
                                topic.setImageurl(jsonTopic.optString("image"));
                                topic.setSerial_number(jsonTopic.optString("serial_number"));
                                topic.setAvatar(jsonTopic.optString("avatar"));
                                topic.setReply_count(jsonTopic.optInt("reply_count"));
                                topic.setIn_time(jsonTopic.optString("in_time"));
                                topic.setOriginal_url(jsonTopic.optString("original_url"));
                                topic.setAuthor_id(jsonTopic.optString("author_id"));
                                topic.setReposted(jsonTopic.optInt("reposted"));

                                topics.add(topic);
                            }
                            // Advanced once per non-empty response; for example, after page 1
                            // returns 10 topics, the next load-more asks for page=2.
                            page++;
                            adapter.notifyDataSetChanged();
                            stopListview(true, true);
                        } else {//has no data
                            // An empty first page replaces the list with the no-data image; on
                            // later pages only the footer changes, to its no-more-data state.
                            if (page == 1) {
                                stopListview(true, true);
                                ivNoData.setVisibility(View.VISIBLE);
                                bar.setVisibility(View.GONE);
                                lvUserInfo.setVisibility(View.GONE);

                            }
                            // Also runs after the page-1 branch, so the footer ends in the
                            // no-more-data state in both cases.
                            stopListview(true, false);
                        }

                    } else {
                        // A missing detail object or a non-200 code is handled the same way as a
                        // network failure.
                        onFailure();
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                // Refresh is stopped as failed while load-more stays available for a retry; the
                // placeholder appears only if nothing is loaded, so a failed load-more keeps the
                // existing topics.
                stopListview(false, true);
                if (adapter.getCount() == 0) {
                    ivNoData.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                    lvUserInfo.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns null for a null object; otherwise every field is read with opt*, so missing keys
     * give "" or 0 and never throw.
     */
    private User userParse(JSONObject jsonUser) {
        if (jsonUser == null) {
            return null;
        }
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
     * isSucess goes to stopRefresh and the refresh time is stamped with the current time;
     * isHaveData chooses between the normal load-more stop and the no-more-data footer.
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        lvUserInfo.stopRefresh(isSucess);
        lvUserInfo.setRefreshTime(Tools.getCurrentTime());
        if (isHaveData) {
            lvUserInfo.stopLoadMore();
        } else {
            lvUserInfo.stopLoadMoreNoData();
        }
    }
}
