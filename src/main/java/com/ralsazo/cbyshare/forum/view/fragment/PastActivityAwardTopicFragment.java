/*
 * Shows the award-winning topics of one past activity as a flat list. getInstance stores the
 * activity id in the arguments. onCreateView binds the views, builds the adapter over the
 * awardTopics and seenTopics lists, reads the id back and starts one GET request. The response
 * nests categories, then awards, then topics. The success callback flattens that into one
 * AwardTopic per topic, giving the category only to the first row of each category and the award
 * only to the first row of each award. After parsing, either the list or the no-data image is
 * shown and the adapter is told to redraw.
 */
package com.ralsazo.cbyshare.forum.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.module.AwardTopic;
import com.ralsazo.cbyshare.forum.view.adapter.AwardTopicAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastActivityAwardTopicFragment extends Fragment {
     CustomListView listView;
    AwardTopicAdapter adapter;
    private View content;
    TopicSeenSqliteHelper helper;
    ArrayList<String> seenTopics = new ArrayList<>(); //已经看过的帖子ID集合
    /**
     * Rows for the list, one per topic in the response. The same list object handed to the adapter
     * in setViews is cleared and refilled on each successful load, never replaced.
     */
    private ArrayList<AwardTopic> awardTopics = new ArrayList<>();
    /**
     * Activity id read from the arguments in onCreateView and appended to the request URL as the
     * aid parameter.
     */
    String activtyId;

    boolean isLoading = false;
    boolean isItemClicked = false;
   ProgressBar bar;
    ImageView ivNoData;

    /**
     * Stores the id under the "activtyId" key that onCreateView reads back. A fragment created any
     * other way has null arguments, and onCreateView then throws.
     */
    public static PastActivityAwardTopicFragment getInstance (String  activtyId) {

        PastActivityAwardTopicFragment pastActivityFragment = new PastActivityAwardTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activtyId", activtyId);
        pastActivityFragment.setArguments(bundle);
        return pastActivityFragment;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        content = inflater.inflate(R.layout.f_fragment_pastactivitytab, container, false);

        // Views and adapter must exist before the request starts, because its callbacks use bar,
        // listView, ivNoData and adapter.
        setViews();
        activtyId = getArguments().getString("activtyId");
        getPastActivitAllTopics();

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        isItemClicked = false;
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private void setViews() {
        ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
        bar = (ProgressBar) content.findViewById(R.id.bar);
        listView = (CustomListView) content.findViewById(R.id.listView);//list列表
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);//分割线

        listView.setPullLoadEnable(false);//CustemListView  上拉加载
        listView.setPullRefreshEnable(false);//下提刷新

        adapter = new AwardTopicAdapter(getActivity(), awardTopics, seenTopics, helper);
        listView.setAdapter(adapter);

        // The helper is created once per fragment instance, and seen ids are loaded from it only
        // then. The list is cleared first so the ids never appear twice. Later view recreations
        // keep the helper and the list already in memory.
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(getActivity());
            seenTopics.clear();
            seenTopics.addAll(helper.getSeenTopics());
        }
    }

    private void setListeners() {
    }



    private void getPastActivitAllTopics(){

        // The isLoading guard drops repeat calls while a request is in flight; both callbacks
        // reset it.
        if (!isLoading) {
            isLoading = true;
            HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
                    httpVolleyUtils.sendGETRequest(getActivity(),"http://forum.example/share/api/activity/getWinner?aid="+activtyId, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The progress bar is hidden on every response, whatever its code.
                    bar.setVisibility(View.GONE);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200 leaves the previous rows and visibility as they were
                    // and only releases the loading guard.
                    if (code == 200) {
                        JSONArray detialArray = jsonObject.optJSONArray("detail");
                        awardTopics.clear();

                        if (detialArray!=null){
                            for (int i =0; i<detialArray.length(); i ++){
                                JSONObject jsonObject1 = detialArray.optJSONObject(i);

                                String catagory = jsonObject1.optString("catagory");
                                // Reset for each category, so only its first topic carries the
                                // category, even when that topic sits under a later award because
                                // earlier awards had no topics.
                                boolean isSetCatgory = false;
                                JSONArray awardListArray = jsonObject1.optJSONArray("awardList");
                                if (awardListArray!=null){
                                    for (int x =0; x<awardListArray.length(); x ++){
                                        JSONObject awardObject = awardListArray.optJSONObject(x);
                                        String award = awardObject.optString("award");
                                        JSONArray topicListArray = awardObject.optJSONArray("topicList");
                                        if (topicListArray!=null){
                                            for (int k =0; k<topicListArray.length(); k ++){
                                                AwardTopic awardTopic = new AwardTopic();
                                                JSONObject topicObject = topicListArray.optJSONObject(k);
                                                // Example: a category with award A (two topics) and
                                                // award B (one topic) yields three rows. The first
                                                // carries the category and A, the second neither,
                                                // the third only B. An award whose topicList is
                                                // empty or missing adds no row, so its name is never
                                                // shown.
                                                if (k ==0){
                                                    awardTopic.setAward(award);
                                                }
                                                if (!isSetCatgory){
                                                    awardTopic.setCatagory(catagory);
                                                    isSetCatgory = true;
                                                }

                                                // Every topic field is read with optString, so a
                                                // missing key becomes an empty string rather than an
                                                // error.
                                                awardTopic.setImage(topicObject.optString("image"));
                                                awardTopic.setView(topicObject.optString("view"));
                                                awardTopic.setTop(topicObject.optString("top"));
                                                awardTopic.setBallot_count(topicObject.optString("ballot_count"));
                                                awardTopic.setId(topicObject.optString("id"));
                                                awardTopic.setReply_count(topicObject.optString("reply_count"));
                                                awardTopic.setTitle(topicObject.optString("title"));
                                                awardTopic.setGood(topicObject.optString("good"));
                                                awardTopic.setDisplay_time(topicObject.optString("display_time"));
                                                awardTopics.add(awardTopic);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        isLoading = false;
                        // With no topics, including a missing detail array, the no-data image
                        // replaces the list.
                        if (awardTopics !=null && awardTopics.size()>0){
                            listView.setVisibility(View.VISIBLE);
                            ivNoData.setVisibility(View.GONE);
                        }else{
                            ivNoData.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure() {
                    bar.setVisibility(View.GONE);
                    isLoading = false;
                }
            });

        }
    }
}
