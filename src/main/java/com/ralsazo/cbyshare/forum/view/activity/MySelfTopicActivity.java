/*
 * Lists either the user's own topics or their collected topics, ten per page; the isMyNewTopic
 * extra picks one of the two at creation. requestData builds the URL from the current page and
 * user id and adds the parsed topics to the topics list the adapter renders. page moves forward
 * after each non-empty reply, and pull-to-refresh sets it back to 1 so the next non-empty reply
 * replaces the list. Tapping a row records the topic as seen and opens its detail screen for a
 * result; a 301 result removes that row. Every reply path ends the refresh and load-more
 * indicators through stopListview.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.Topic;
import com.ralsazo.cbyshare.forum.view.adapter.NewTopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MySelfTopicActivity
 * @Description: 我的发表帖子和我的收藏
 */
public class MySelfTopicActivity extends BaseActivity{
    List<Topic> topics = new ArrayList<Topic>();
    /**
     * Next page to request, counted from 1. It goes up only after a non-empty page has been added.
     */
    int page =1;
    ImageView ivReturn;
    TextView tvTitle;
    /**
     * Stops a second row tap from starting another detail screen; onResume clears it when this
     * screen comes back.
     */
    boolean isItemClicked =false;

    boolean isMyselftTopic;
    CustomListView lvTopic;
    NewTopicAdapter adapter;
    ProgressBar bar;
    ImageView ivNoData;

    TopicSeenSqliteHelper helper;
    /**
     * Passed to the adapter. It is loaded from the sqlite helper during setup and extended on each
     * tap alongside the stored record.
     */
    List<String> seenTopicIds =new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_self_topic);
        // Read before setViews and requestData, since both branch on it. A missing extra means the
        // collect list.
        isMyselftTopic = getIntent().getBooleanExtra("isMyNewTopic",false);
        setViews();
        setListeners();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isItemClicked =false;
    }

    private void setViews(){
        ivReturn  = (ImageView)findViewById(R.id.ivReturn);
        tvTitle = (TextView)findViewById(R.id.textview);
        lvTopic = (CustomListView) findViewById(R.id.lvTopic_myselftopic);
        lvTopic.setDivider(new ColorDrawable(Color.GRAY));
        lvTopic.setPullLoadEnable(true);
        lvTopic.setDividerHeight(1);

        if(helper==null){
            helper = new TopicSeenSqliteHelper(this);
        }
        seenTopicIds.clear();
        seenTopicIds.addAll(helper.getSeenTopics());
        adapter = new NewTopicAdapter(this, topics,seenTopicIds);
        lvTopic.setAdapter(adapter);
        bar = (ProgressBar)findViewById(R.id.progressBar);
        bar.setVisibility(View.VISIBLE);
        ivNoData = (ImageView)findViewById(R.id.ivNoData);
        ivNoData.setVisibility(View.GONE);
        if(isMyselftTopic){
            tvTitle.setText("我的帖子");
        }else{
            tvTitle.setText("我的收藏");
        }
    }

    private void setListeners(){
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvTopic.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // With page back at 1, the next non-empty reply clears topics before adding, so
                // the old rows stay visible until that reply arrives.
                page =1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Requests the current page, which already points one past the last page loaded.
                requestData();
            }
        });

        lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isItemClicked) {
                    isItemClicked = true;
                    Topic topic = (Topic)parent.getAdapter().getItem(position);
                    if(topic !=null) {
                        seenTopicIds.add(topic.getId());
                        helper.insertSeenTopic(topic.getId());
                        Intent intent = new Intent(MySelfTopicActivity.this, TopicDetialActivity.class);
                        intent.putExtra("tid", topic.getId());
                        // This index is expected back with result 301 so onActivityResult can
                        // remove the same row.
                        intent.putExtra("topicPosition",topics.indexOf(topic));
                        // onActivityResult does not check this request code, only the result code.
                        startActivityForResult(intent, 300);
                    }
                }
            }
        });

        ivNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void requestData() {
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        String url;
        if(isMyselftTopic){
            // Both URLs carry the current page, a fixed pageSize of 10 and the stored user id;
            // only the path differs between own topics and collects.
            url = "http://forum.example/share/api/topic/getTopicByUserIdPage?page="+page+"&pageSize=10&userId="+Tools.getId(this);
        }else{
            url = "http://forum.example/share/api/collect/getCollectByUserIdPage?page="+page+"&pageSize=10&userId="+Tools.getId(this);
        }
        httpVolleyUtils.sendGETRequest(this,url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(jsonObject.optInt("code")==200){
                    JSONObject jsonDetial = jsonObject.optJSONObject("detail");
                    if(jsonDetial != null){
                        JSONArray jsonList = jsonDetial.optJSONArray("list");
                        if(jsonList != null && jsonList.length()>0){
                            // The list is cleared only here, after a non-empty first page has
                            // arrived, so a failed or empty refresh keeps the rows already shown.
                            if(page ==1){
                                topics.clear();
                            }
                            for(int i =0; i<jsonList.length(); i++){
                                ivNoData.setVisibility(View.GONE);
                                bar.setVisibility(View.GONE);
                                lvTopic.setVisibility(View.VISIBLE);

                                JSONObject jsonTopic = jsonList.optJSONObject(i);
                                Topic topic =new Topic();
                                topic.setBallot_count(jsonTopic.optString("ballot_count"));
                                topic.setActivit_id(jsonTopic.optString("activit_id"));
                                topic.setTitle(jsonTopic.optString("title"));
                                topic.setGood(jsonTopic.optInt("good"));
                                topic.setSectionName(jsonTopic.optString("sectionName"));
                                topic.setNickname(jsonTopic.optString("nickname"));
                                topic.setS_id(jsonTopic.optInt("s_id"));
                                topic.setView(jsonTopic.optInt("view"));
                                topic.setTop(jsonTopic.optInt("top"));
                                topic.setTab(jsonTopic.optString("tab"));
                                topic.setId(jsonTopic.optString("id"));
                                topic.setShow_status(jsonTopic.optInt("show_status"));
                                topic.setDisplay_time(jsonTopic.optString("display_time"));
                                topic.setVote_count(jsonTopic.optInt("vote_count"));
                                topic.setImageurl(jsonTopic.optString("image"));
                                topic.setSerial_number(jsonTopic.optString("serial_number"));
                                topic.setAvatar(jsonTopic.optString("avatar"));
                                topic.setReply_count(jsonTopic.optInt("reply_count"));
                                topic.setIn_time(jsonTopic.optString("in_time"));
                                topic.setOriginal_url(jsonTopic.optString("original_url"));
                                topic.setAuthor_id(jsonTopic.optString("author_id"));
                                topic.setReposted(jsonTopic.optInt("reposted"));

                                ArrayList<String> imageList =null;

                                JSONArray imageListArray = jsonTopic.optJSONArray("imageList");
                                if(imageListArray !=null && imageListArray.length()>0){
                                    imageList = new ArrayList<String>();
                                    for(int j=0;j<imageListArray.length(); j++){
                                        imageList.add(imageListArray.optString(j));
                                    }
                                }

                                topic.setImageList(imageList);

                                topics.add(topic);
                            }


                            // Example: after the first page of 10 arrives, page becomes 2, so the
                            // next load-more asks for page=2.
                            page++;
                            adapter.notifyDataSetChanged();
                            stopListview(true,true);
                        }else {
                            // An empty first page shows the no-data image and hides the list. For
                            // any empty page the load-more footer is then marked as having no more
                            // data.
                            if(page ==1){
                                stopListview(true,true);
                                ivNoData.setVisibility(View.VISIBLE);
                                bar.setVisibility(View.GONE);
                                lvTopic.setVisibility(View.GONE);
                            }
                            stopListview(true,false);
                        }
                        return;
                    }
                }
                // A non-200 code or a missing detail object takes the same path as a network
                // failure.
                onFailure();
            }

            @Override
            public void onFailure() {
                stopListview(false,true);
                // The no-data image replaces the list only when nothing has been loaded, so
                // earlier pages stay visible after a failed load-more.
                if (adapter.getCount()== 0) {
                    ivNoData.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.GONE);
                    lvTopic.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 301 is acted on, whatever request started the child. The returned
        // position is checked against the current list size before removal.
        if(resultCode == 301){
            int position = data.getIntExtra("topicPosition",0);
            if(topics.size()>0 && position>=0 && position<topics.size()) {
                topics.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * isSucess is passed to stopRefresh, and isHaveData chooses between stopLoadMore and
     * stopLoadMoreNoData. Every call also stamps the refresh time with Tools.getCurrentTime.
     */
    private void stopListview(boolean isSucess, boolean isHaveData){
        lvTopic.stopRefresh(isSucess);
        lvTopic.setRefreshTime(Tools.getCurrentTime());
        if(isHaveData){
            lvTopic.stopLoadMore();
        }else{
            lvTopic.stopLoadMoreNoData();
        }
    }
}
