/*
 * Searches forum topics by keyword and shows the results in a paged list. An activity id from the
 * intent, when present, limits the search to that activity. Typing in the search box switches the
 * right-hand button between closing the screen and starting a fresh search. search4Key sends a GET
 * request with the keyword, the optional activity id and a page number. Its callback replaces or
 * extends the shared topics list, advances page and switches between the list and the empty view.
 * Topic ids already seen are loaded through TopicSeenSqliteHelper, given to the adapter, and
 * extended whenever a result is opened.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.view.adapter.NewTopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.forum.view.custom.CustomSearchView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.Utils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 *
 */
public class SearchTopicActivity extends BaseActivity {
    /**
     * Starts as a close button and is rewired by TextChangeListener on every text change, so its
     * label and action always follow whether the box is empty.
     */
    private Button search_btn;
    private TextView nodata;
    private CustomSearchView searchView;
    private CustomListView listView;
    private NewTopicAdapter adapter;
    private String TAG = "SearchTopicActivity";
    /**
     * Backing list handed to the adapter; the search callback clears and appends to it in place
     * and then notifies the adapter, so the reference must stay the same.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    /**
     * Passed to the adapter in initView while still empty and filled in onCreate afterwards, so
     * the adapter must read it as the same list object; item clicks append to it.
     */
    private List<String> seenTopicId = new ArrayList<String>();
    String activtyId;// 活动id，非空时只搜索该活动的帖子
    /**
     * Guards against opening several detail screens from rapid taps; set on the first tap and
     * cleared only in onResume.
     */
    boolean isItemClicked = false;
    /**
     * Next page to request; a value of 1 makes the next successful response replace the list
     * instead of extending it.
     */
    int page = 1;
    /**
     * Last keyword actually sent, already with spaces turned into %20; load-more reuses it so
     * later pages follow the original query even if the box text has changed since.
     */
    String demoContent;
    TopicSeenSqliteHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_topic_search);
        // Read before initView because the search hint there depends on whether an activity id was
        // given.
        activtyId = getIntent().getStringExtra("activtyId");
        initView();
        // Cleared before the stored ids are added so the list holds exactly what the helper
        // returns.
        seenTopicId.clear();
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(this);
        }
        seenTopicId.addAll(helper.getSeenTopics());

    }

    /**
     * 初始化view
     */
    private void initView() {
        search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        searchView = (CustomSearchView) findViewById(R.id.searchView);
        if (TextUtils.isEmpty(activtyId)) {
            searchView.setHint("请输入要搜索的内容");
        } else {
            searchView.setHint("搜索当前活动帖子编号、作者");
        }

        // From here on the button state is driven by the text, replacing the plain close action
        // set above.
        searchView.edit.addTextChangedListener(new TextChangeListener());

        listView = (CustomListView) findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        // Pull-to-refresh is off and only load-more is on; onLoadMore calls search4Key(true)
        // without resetting page, so it fetches the next page.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setDividerHeight(1);
        adapter = new NewTopicAdapter(this, topics, seenTopicId);
        listView.setAdapter(adapter);
        listView.setonListViewListener(new CustomListView.CustomListViewListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                search4Key(true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isItemClicked) {
                    isItemClicked = true;
                    // Reads the item through the list's own adapter, and a null item ends the
                    // click without opening anything, though isItemClicked stays set until
                    // onResume.
                    Topic topic = (Topic)parent.getAdapter().getItem(position);
                    if (topic != null) {
                        // Records the id both in memory for the adapter and in storage through the
                        // helper, so it stays marked as seen on later visits.
                        seenTopicId.add(topic.getId());
                        helper.insertSeenTopic(topic.getId());
                        Intent intent = new Intent(getApplicationContext(), TopicDetialActivity.class);
                        intent.putExtra("tid", topic.getId());
                        // Sends the list position minus one, e.g. a tap at position 1 is sent as
                        // 0.
                        intent.putExtra("topicPosition", position - 1);
                        startActivityForResult(intent, 102);
                    }
                }
            }
        });
        // The list stays hidden until a search returns at least one topic.
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Allows item clicks again once the user returns from the detail screen.
        isItemClicked = false;
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself hide the soft keyboard.
        SystemUtil.hideInput(this);
        return super.onTouchEvent(event);
    }

    /**
     * 根据关键字搜索
     *
     */
    private void search4Key(boolean IsNext) {
        // With IsNext true and a saved keyword, the saved keyword is reused; otherwise the current
        // box text is used. An empty keyword sends nothing. Without a network only a toast is
        // shown. Any exception thrown while building the request is logged.
        try {
            if (SystemUtil.isNetworkConnected(getApplicationContext())) {
                SystemUtil.hideInput(this);
                ProgressDialogUtils.showDialog(this, "卖命加载中", true);
                String key;
                if (IsNext && !TextUtils.isEmpty(demoContent)) {
                    key = demoContent;
                } else {
                    // Spaces become %20 before sending, e.g. "red car" is sent as "red%20car";
                    // other characters pass unchanged.
                    key = searchView.getText().replaceAll(" ", "%20");
                }

                if (!TextUtils.isEmpty(key)) {
                    String url = "http://bbs.forum.example/share/api/search/searchTopic";
                    RequestParams params = new RequestParams();
                    if (!TextUtils.isEmpty(activtyId)) {
                        params.addParameter("aid", activtyId);
                    }
                    params.addParameter("content", key);
                    // Saved only after the empty check, so load-more never falls back to an empty
                    // keyword once a search has run.
                    demoContent = key;// 保存上次请求的关键字
                    // Sends the current page as a string, e.g. "1" for a new search and "2" for
                    // the first load-more.
                    params.addParameter("p", page + "");// 当前页
                    HttpVolleyForumUtils httpUtils = new HttpVolleyForumUtils();
                    httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                ProgressDialogUtils.dismssDialog();
                                // A response for page 1 always clears old results first, even when
                                // the code is not "200", so an error on a new search empties the
                                // list.
                                if (topics != null && page == 1) {
                                    topics.clear();
                                }
                                // The response code is compared as the string "200"; any other
                                // value goes to the error branch below.
                                if (jsonObject.optString("code").equals("200")) {
                                    JSONObject detialJson = jsonObject.optJSONObject("detail");
                                    if (detialJson != null) {
                                        JSONObject pageJson = detialJson.optJSONObject("page");
                                        if (pageJson != null) {
                                            JSONArray jsonArray = pageJson.optJSONArray("list");
                                            // An empty or missing list means no more results: page
                                            // is not advanced and the list shows its no-more-data
                                            // state.
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject object = jsonArray.optJSONObject(i);
                                                    Topic topic = new Topic();
                                                    topic.setIn_time(object.optString("in_time"));
                                                    topic.setOriginal_url(object.optString("original_url"));
                                                    topic.setNickname(object.optString("nickname"));
                                                    topic.setReply_count(object.optInt("reply_count"));
                                                    topic.setTab(object.optString("tab"));
                                                    topic.setGood(object.optInt("good"));
                                                    topic.setSectionName(object.optString("sectionName"));
                                                    topic.setAvatar(object.optString("avatar"));
                                                    topic.setId(object.optString("id"));
                                                    topic.setTitle(object.optString("title"));
                                                    topic.setReposted(object.optInt("reposted"));
                                                    topic.setS_id(object.optInt("s_id"));
                                                    topic.setAuthor_id(object.optString("author_id"));
                                                    topic.setView(object.optInt("view"));
                                                    topic.setImageurl(object.optString("image"));
                                                    topic.setModify_time(object.optString("modify_time"));
                                                    topic.setShow_status(object.optInt("show_status"));
                                                    topic.setTop(object.optInt("top"));
                                                    topic.setVote_count(object.optInt("vote_count"));
                                                    topic.setDisplay_time(object.optString("display_time"));
                                                    topic.setActivit_id(object.optString("activit_id"));
                                                    topic.setSerial_number(object.optString("serial_number"));
                                                    // A missing or empty ballot_count is stored as "0",
                                                    // so the topic never holds an empty count.
                                                    if (TextUtils.isEmpty(object.optString("ballot_count"))) {
                                                        topic.setBallot_count("0");
                                                    } else {
                                                        topic.setBallot_count(object.optString("ballot_count"));
                                                    }

                                                    // Stays null when the response has no imageList or
                                                    // it is empty; otherwise every entry is copied as a
                                                    // string.
                                                    ArrayList<String> imageList = null;
                                                    JSONArray imageListArray = object.optJSONArray("imageList");
                                                    if (imageListArray != null && imageListArray.length() > 0) {
                                                        imageList = new ArrayList<>();
                                                        for (int j = 0; j < imageListArray.length(); j++) {
                                                            imageList.add(imageListArray.optString(j));
                                                        }
                                                    }
                                                    topic.setImageList(imageList);
                                                    topics.add(topic);
                                                }
                                                // Advanced only after a non-empty page, e.g. a new
                                                // search uses p=1, then the next load-more asks for
                                                // p=2.
                                                page++;
                                                stopListview(true, true);
                                            } else {
                                                stopListview(true, false);
                                            }
                                        }
                                    }
                                    // Runs even when detail or page is absent, so the views
                                    // reflect whatever the list now holds.
                                    adapter.notifyDataSetChanged();

                                    if (topics != null && topics.size() > 0) {
                                        nodata.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                    } else {
                                        nodata.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }

                                } else {
                                    // On an error code the existing results are kept unless the
                                    // list is already empty, and the server's description is shown
                                    // as a toast.
                                    adapter.notifyDataSetChanged();
                                    if (topics != null && topics.size() == 0) {
                                        nodata.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                    stopListview(false, true);
                                    ToastUtil.showShort(getApplicationContext(), jsonObject.optString("description"));
                                }

                            } catch (Exception e) {
                                // A parsing error stops the loading indicators; the progress
                                // dialog was already dismissed at the top of onSuccess.
                                stopListview(false, true);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // Network failure leaves the current results in place and only ends
                            // loading.
                            ProgressDialogUtils.dismssDialog();
                            ToastUtil.showShort(getApplicationContext(), "查询失败！");
                            stopListview(false, true);
                        }
                    });
                }
            } else {
                ToastUtil.showShort(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Error---" + e.toString());
        }
    }

    /**
     * 关闭刷新
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        // isSucess goes to stopRefresh; isHaveData picks between a normal load-more stop and the
        // no-more-data state.
        listView.stopRefresh(isSucess);
        listView.setRefreshTime(Tools.getCurrentTime());
        if (isHaveData) {
            listView.stopLoadMore();
        } else {
            listView.stopLoadMoreNoData();
        }
    }

    /**
     * 文本框内容改变监听器
     *
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows the clear icon and turns the button into a search that starts
            // again at page 1; empty text hides the icon and turns the button back into a close
            // action. Listeners are replaced on every change.
            if (s.length() != 0) {
                searchView.clear.setVisibility(View.VISIBLE);
                searchView.clear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Setting empty text fires onTextChanged again with length 0, which
                        // switches the button back to closing the screen.
                        searchView.edit.setText("");
                    }
                });
                search_btn.setText("搜索");
                search_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reset so the response replaces previous results instead of appending to
                        // them.
                        page = 1;
                        search4Key(false);
                    }
                });
            } else {
                searchView.clear.setVisibility(View.GONE);
                search_btn.setText("取消");
                search_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
