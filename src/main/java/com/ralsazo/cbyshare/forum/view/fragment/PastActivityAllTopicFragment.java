/*
 * Shows a pageable, pull-to-refresh list of the topics that belong to one past activity, fetched
 * as JSON over GET by activity id and page number. onCreateView builds the list and adapter, wires
 * the refresh, load-more and item-click listeners, reads the id from the arguments, then requests
 * page 1. Each successful response fills the shared topics list that the adapter renders and
 * advances the page counter p. On the first page it also passes the activity images and URLs to
 * the registered DataCallBack. The isLoading flag blocks overlapping requests, and seenTopics,
 * loaded from a SQLite helper and added to on click, lets the adapter mark visited topics.
 */
package com.ralsazo.cbyshare.forum.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.view.activity.TopicDetialActivity;
import com.ralsazo.cbyshare.forum.view.adapter.NewTopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过期活动的所有话题结果显示
 */
public class PastActivityAllTopicFragment extends Fragment {
    /**
     * Read from the arguments under the key "activtyId", the same key getInstance writes; it must
     * be set before the first request, since it is placed in the query string.
     */
    String activtyId;
    private View content;
    ImageView ivNoData;
    ProgressBar bar;
    CustomListView listView;
    String theme_img;
    String activityUrl;
    String shareUrl;
    String app_img;
    NewTopicAdapter adapter;
    /**
     * The adapter holds this same list and renders it; the fetch code changes it in place and then
     * notifies the adapter, so it must not be replaced with a new list.
     */
    ArrayList<Topic> topics = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it is incremented after every 200 response, including
     * empty ones, and reset to 1 on pull-to-refresh.
     */
    int p = 1;
    /**
     * Set while a request is pending so a refresh and a load-more cannot overlap; every completion
     * path clears it.
     */
    boolean isLoading = false;
    /**
     * Set by the first item click so repeated taps open only one detail screen; onResume resets
     * it.
     */
    boolean isItemClicked = false;
    DataCallBack dataCallBack;
    /**
     * The adapter holds this same list, so ids added here show as seen after notifyDataSetChanged.
     */
    ArrayList<String> seenTopics = new ArrayList<>();
    TopicSeenSqliteHelper helper;

    /**
     * Stores the id in the arguments bundle so it survives the system recreating the fragment;
     * onCreateView reads it back.
     */
    public static PastActivityAllTopicFragment getInstance(String activityId) {
        PastActivityAllTopicFragment pastActivityFragment = new PastActivityAllTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activtyId", activityId);
        pastActivityFragment.setArguments(bundle);
        return pastActivityFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.f_fragment_pastactivitytab, container, false);
        // setViews must run before setListeners and the fetch, because both use listView and the
        // adapter it creates.
        setViews();
        setListeners();
        activtyId = getArguments().getString("activtyId");
        getPastActivitAllTopics();
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        isItemClicked = false;
        // Redraws the list when the fragment returns to the foreground so that a topic just added
        // to seenTopics is drawn as seen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Register before the first page arrives; the activity data is sent only while p is 1.
     */
    public void setImgCallBack(DataCallBack dataCallBack) {
        this.dataCallBack = dataCallBack;
    }

    private void setViews() {
        ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
        bar = (ProgressBar) content.findViewById(R.id.bar);
        listView = (CustomListView) content.findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        listView.setPullLoadEnable(true);
        adapter = new NewTopicAdapter(getActivity(), topics, seenTopics);
        listView.setAdapter(adapter);
        // The helper is created once per fragment instance, so when the view is recreated
        // seenTopics is not reloaded from the database and keeps its in-memory contents.
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(getActivity());
            seenTopics.clear();
            seenTopics.addAll(helper.getSeenTopics());
        }
    }

    private void setListeners() {
        listView.setonListViewListener(new CustomListView.CustomListViewListener() {

            @Override
            public void onRefresh() {
                // Starting again from page 1 makes the next successful response replace the list
                // instead of appending to it.
                p = 1;
                getPastActivitAllTopics();
            }

            @Override
            public void onLoadMore() {
                getPastActivitAllTopics();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Topic topic = (Topic) parent.getAdapter().getItem(position);
                if (topic != null) {
                    if (!isItemClicked) {
                        isItemClicked = true;
                        // The visit is recorded both in the database and in the in-memory list, so
                        // the adapter can mark it without reloading.
                        helper.insertSeenTopic(topic.getId());
                        seenTopics.add(topic.getId());
                        Intent intent = new Intent(getActivity(),TopicDetialActivity.class);
                        intent.putExtra("tid",topic.getId());
                        intent.putExtra("IsActivity",true);
                        intent.putExtra("activityStatus",false);
                        // Passes the position minus one; a click at list position 3 sends
                        // topicPosition 2.
                        intent.putExtra("topicPosition",position - 1);
                        startActivity(intent);
                    }
                }
            }
        });


    }

    private void getPastActivitAllTopics() {
        // Calls made while a request is pending are dropped, not queued.
        if (!isLoading) {
            isLoading = true;
            HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
            // With p = 2 and activity id 7, the query asks for id 7, page 2.
            httpVolleyUtils.sendGETRequest(getActivity(), "http://bbs.forum.example/share/api/activity?id=" + activtyId + "&p=" + p, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Hides the initial progress bar on any response; nothing here shows it again.
                    bar.setVisibility(View.GONE);
                    // Any code other than 200 is handled like a network failure: p is unchanged,
                    // so the next load requests the same page again.
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject detialObject = jsonObject.optJSONObject("detail");
                        // Activity-level fields are read only from the first page and forwarded
                        // once per refresh.
                        if (p == 1) {
                            theme_img = detialObject.optString("activtyimg");
                            activityUrl = detialObject.optString("activityurl");
                            shareUrl = detialObject.optString("shareUrl");
                            app_img = detialObject.optString("app_img");
                            if (dataCallBack != null) {
                                dataCallBack.dataBack(theme_img, activityUrl, shareUrl, app_img);
                            }
                        }

                        // On a 200 reply, detail and pagetopic are expected to be present; only
                        // the list inside them may be missing or empty.
                        JSONArray listArray = detialObject.optJSONObject("pagetopic").optJSONArray("list");
                        if (listArray != null && listArray.length() > 0) {
                            // Clears only when page 1 returns entries; an empty page 1 hides the
                            // list and shows the no-data image instead of clearing the list.
                            if (p == 1) {
                                topics.clear();
                            }
                            Topic topic = null;
                            JSONArray imageListArray;
                            ArrayList<String> imageList;
                            for (int i = 0; i < listArray.length(); i++) {
                                JSONObject object = listArray.optJSONObject(i);
                                // Only entries with show_status 1 become topics, so a page can add
                                // fewer rows than its array holds, or none at all.
                                if (object.optInt("show_status") == 1) {
                                    topic = new Topic();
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
                                    // When ballot_count is missing, optString returns an empty
                                    // string, which is stored as "0".
                                    if (TextUtils.isEmpty(object.optString("ballot_count"))) {
                                        //ballot_count为空时默认为0
                                        topic.setBallot_count("0");
                                    } else {
                                        topic.setBallot_count(object.optString("ballot_count"));
                                    }
                                    // Reset for each entry so that a topic without images gets
                                    // null rather than the previous topic's list.
                                    imageList = null;
                                    imageListArray = object.optJSONArray("imageList");
                                    if (imageListArray != null && imageListArray.length() > 0) {
                                        imageList = new ArrayList<String>();
                                        for (int j = 0; j < imageListArray.length(); j++) {
                                            imageList.add(imageListArray.optString(j));
                                        }
                                    }
                                    topic.setImageList(imageList);
                                    topics.add(topic);
                                }
                            }
                            listView.setVisibility(View.VISIBLE);
                            ivNoData.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            // The page had entries, so load-more stays available.
                            stopListview(true, true);
                        } else {
                            // An empty first page shows the no-data image; an empty later page
                            // keeps the current list visible and ends load-more in its no-data
                            // state.
                            if (p == 1) {
                                listView.setVisibility(View.INVISIBLE);
                                ivNoData.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                ivNoData.setVisibility(View.GONE);

                            }
                            stopListview(true, false);

                        }
                        // Advanced even when the page was empty.
                        p++;
                        isLoading = false;
                    } else {
                        isLoading = false;
                        stopListview(false, true);
                    }
                }

                @Override
                public void onFailure() {
                    // On a network failure p is kept, so the next load-more asks for the same page
                    // again.
                    bar.setVisibility(View.GONE);
                    isLoading = false;
                    stopListview(false, true);
                }
            });
        }
    }

    /**
     * 停止刷新/加载方法
     */
    private void stopListview(boolean isSucess, boolean isHaveData) {
        // Called on every completion path so the list's refresh and load-more indicators stop; the
        // refresh time is updated even after a failure.
        listView.stopRefresh(isSucess);
        listView.setRefreshTime(Tools.getCurrentTime());
        if (isHaveData) {
            listView.stopLoadMore();
        } else {
            listView.stopLoadMoreNoData();
        }
    }

    /**
     * 将结果回调给activity的接口
     */
    public interface DataCallBack {
        /**
         * Receives the activity image, activity URL, share URL and app image from the first page,
         * in that order; a field that is absent arrives as an empty string.
         */
        void dataBack(String theme_img, String activityUrl, String shareUrl, String app_img);
    }

}
