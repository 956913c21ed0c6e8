/*
 * Loads and shows one of three paged lists of forum notifications for the current user: replies,
 * private letters or system notifications, chosen by the "tab" argument. onCreateView builds the
 * views, reads the tab and calls initData, which sends one GET request for page p. On success, the
 * "detail.list" array is parsed by parseMyNotifications and added to the shared myNotifications
 * list that backs the adapter, p moves forward, and either the list or the empty image is shown.
 * Pull-to-refresh resets p to 1, while load-more reuses the current p.
 */
package com.ralsazo.cbyshare.forum.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.MyNotification;
import com.ralsazo.cbyshare.forum.module.OldMessagesAndNotifications;
import com.ralsazo.cbyshare.forum.view.adapter.MyNotificationAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息和通知的fragment-----Fragment
 */
public class MyMsgFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; setViews looks up every child view through it, so it
     * must be set first.
     */
    private View content;
    /**
     * Tab type: 0 is replies, 1 is private letters, 2 is system notifications. Each request method
     * also sets it again and passes it to the adapter.
     */
    private int index = 0;
    /**
     * One holder shared by all three requests; each success overwrites its unread list, and only
     * the reply request also fills its paging fields.
     */
    OldMessagesAndNotifications messagesAndNotifications = new OldMessagesAndNotifications();
    /**
     * The exact list given to the adapter. It is changed in place so that notifyDataSetChanged
     * shows the new rows.
     */
    List<MyNotification> myNotifications = new ArrayList<>();
    MyNotificationAdapter adapter;
    String token;
    /**
     * Next page to request, starting at 1. It goes up by one only after a successful response, so
     * after the first load p is 2 and load-more asks for page 2.
     */
    int p = 1;
    CustomListView listView;
    ImageView ivNoData;

    /**
     * 获取fragment实例方法
     *
     * @param index 根据传入的index参数来判断fragment的类型
     */
    public static MyMsgFragment newInstance(int index) {
        // The tab is kept in the arguments Bundle under "tab", so onCreateView can read it back
        // even after the system recreates the fragment.
        MyMsgFragment newFragment = new MyMsgFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("tab", index);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        content = inflater.inflate(R.layout.f_fragment_msgtab, container, false);
        token = Tools.getToken(getActivity());
        // Must run before initData, because the request callbacks use listView, adapter and
        // ivNoData.
        setViews();
        // getArguments() is null if the fragment was not created through newInstance, so this line
        // would then throw a NullPointerException.
        index = getArguments().getInt("tab");
        LogUtils.i("requestData", "index--" + index);
        initData();
        return content;
    }

    private void initData() {
        // Any index other than 0, 1 or 2 sends no request and leaves the list empty.
        switch (index) {
            case 0:
                requestAllReplyData();
                break;
            case 1:
                requestAllLetterData();
                break;
            case 2:
                requestAllSystemData();
                break;
        }

    }
    private void setViews() {
        ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
        listView = (CustomListView) content.findViewById(R.id.listView);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(1);
        // Turns on the load-more footer, which leads to onLoadMore below.
        listView.setPullLoadEnable(true);
        adapter = new MyNotificationAdapter(getActivity(), myNotifications);
        listView.setAdapter(adapter);
        listView.setonListViewListener(new CustomListView.CustomListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting p to 1 makes the success callback clear the old rows before adding the
                // first page, so a refresh replaces the list instead of adding to it.
                p = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                // p already points past the last page that loaded, so this fetches the next page;
                // after a failure it retries the same page.
                initData();
            }
        });

    }

    /**
     * 请求所有回复的方法
     */
    private void requestAllReplyData() {
        index = 0;
        LogUtils.i("requestData", "requestAllReplyData");
        // Query uses the user id from Tools, the page p and a fixed page size of 10; for example,
        // p=3 sends page=3&pagesize=10.
        String url = "http://bbs.forum.example/share/api/notification/getAllReplyNotificationByUserIdPage?userId=" + Tools.getId(getActivity()) + "&page=" + p + "&pagesize=" + 10;
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        httpVolleyUtils.sendGETRequest(getActivity(), url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    ProgressDialogUtils.dismssDialog();
                    // "detail" comes as a string and is parsed a second time. If it is missing,
                    // optString gives "" and parsing throws JSONException, which is caught below,
                    // so p and the list stay as they were.
                    JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));
                    // These paging values are only stored here; whether more data exists is judged
                    // below from the list size, not from lastPage.
                    messagesAndNotifications.setOldMesTotalRow(jsonDetail.getInt("totalRow"));
                    messagesAndNotifications.setOldMesPageNumber(jsonDetail.getInt("pageNumber"));
                    messagesAndNotifications.setOldMesFirstPage(jsonDetail.getBoolean("firstPage"));
                    messagesAndNotifications.setOldMesLastPage(jsonDetail.getBoolean("lastPage"));
                    messagesAndNotifications.setOldMesTotalPage(jsonDetail.getInt("totalPage"));
                    messagesAndNotifications.setOldMesPageSize(jsonDetail.getInt("pageSize"));
                    JSONArray jsonArrayNotification = new JSONArray(jsonDetail.optString("list"));
                    messagesAndNotifications.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
                    List<MyNotification> unReadNotification = messagesAndNotifications.getUnReadnotifications();
                    // Clear only when loading page 1, so later pages are appended to earlier ones.
                    if(p == 1){
                        myNotifications.clear();
                    }
                    for (MyNotification myNotification : unReadNotification) {
                        myNotifications.add(myNotification);
                    }
                    // The adapter gets the tab type before it redraws, so it can render rows for
                    // this kind of notification.
                    adapter.setIndex(index);
                    adapter.notifyDataSetChanged();
                    // Advanced only after a successful parse; onFailure leaves p alone.
                    p++;
                    //判断是否有数据
                    if (myNotifications.size() == 0) {
                        stopListview(true, false);
                        listView.setVisibility(View.GONE);
                        ivNoData.setVisibility(View.VISIBLE);
                    } else {
                        stopListview(true, true);
                        listView.setVisibility(View.VISIBLE);
                        ivNoData.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A parse error leaves the list, p and the visibility unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                // Marks the refresh as failed but keeps the normal load-more footer, so the user
                // can try again.
                stopListview(false, true);
            }
        });
    }

    /**
     * 请求所有私信的方法
     */
    private void requestAllLetterData() {
        // Same flow as the reply request, but it skips the paging fields and logs the raw
        // response.
        index = 1;
        LogUtils.i("requestData", "requestAllLetterData");
        // Same paging query as the reply request, sent to the private-notification endpoint.
        String url = "http://bbs.forum.example/share/api/notification/getAllPrivateNotificationByUserIdPage?userId=" + Tools.getId(getActivity()) + "&page=" + p + "&pagesize=" + 10;
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        httpVolleyUtils.sendGETRequest(getActivity(), url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    ProgressDialogUtils.dismssDialog();
                    LogUtils.i("私信列表", jsonObject.toString());
                    JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));
                    JSONArray jsonArrayNotification = new JSONArray(jsonDetail.optString("list"));
                    messagesAndNotifications.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
                    List<MyNotification> unReadNotification = messagesAndNotifications.getUnReadnotifications();
                    if(p == 1){
                        myNotifications.clear();
                    }
                    for (MyNotification myNotification : unReadNotification) {
                        myNotifications.add(myNotification);
                    }
                    adapter.setIndex(index);
                    adapter.notifyDataSetChanged();
                    p++;
                    //判断是否有数据
                    if (myNotifications.size() == 0) {
                        stopListview(true, false);
                        listView.setVisibility(View.GONE);
                        ivNoData.setVisibility(View.VISIBLE);
                    } else {

                        stopListview(true, true);
                        listView.setVisibility(View.VISIBLE);
                        ivNoData.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                stopListview(false, true);
            }
        });
    }

    /**
     * 请求所有通知的方法
     */
    private void requestAllSystemData() {
        // Same flow as the private-letter request, sent to the system-notification endpoint.
        index = 2;
        LogUtils.i("requestData", "requestAllSystemData");
        String url = "http://bbs.forum.example/share/api/notification/getAllSystemNotificationByUserIdPage?userId=" + Tools.getId(getActivity()) + "&page=" + p + "&pagesize=" + 10;
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        httpVolleyUtils.sendGETRequest(getActivity(), url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    ProgressDialogUtils.dismssDialog();
                    JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));
                    JSONArray jsonArrayNotification = new JSONArray(jsonDetail.optString("list"));
                    messagesAndNotifications.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
                    List<MyNotification> unReadNotification = messagesAndNotifications.getUnReadnotifications();
                    if(p == 1){
                        myNotifications.clear();
                    }
                    for (MyNotification myNotification : unReadNotification) {
                        myNotifications.add(myNotification);
                    }
                    adapter.setIndex(index);
                    adapter.notifyDataSetChanged();
                    p++;
                    //判断是否有数据
                    if (myNotifications.size() == 0) {
                        stopListview(true, false);
                        listView.setVisibility(View.GONE);
                        ivNoData.setVisibility(View.VISIBLE);
                    } else {

                        stopListview(true, true);
                        listView.setVisibility(View.VISIBLE);
                        ivNoData.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ProgressDialogUtils.dismssDialog();
                stopListview(false, true);
            }
        });
    }

    /**
     * 停止刷新/加载方法
     */
    private void stopListview(boolean isSucess,boolean isHaveData){
        // The success flag goes straight to the list view's refresh header, and the refresh time
        // is set to now on both success and failure.
        listView.stopRefresh(isSucess);
        listView.setRefreshTime(Tools.getCurrentTime());
        // With data, load-more ends normally; with no data, the list shows its no-data state
        // instead.
        if (isHaveData) {
            listView.stopLoadMore();
        } else {
            listView.stopLoadMoreNoData();
        }
    }

    /**
     * 解析通知列表的方法
     */
    private List<MyNotification> parseMyNotifications(JSONArray jsonArrayNotification) throws JSONException {
        // Builds a new list for each page. An empty array gives an empty list, which the caller
        // treats as "no rows added".
        List<MyNotification> notifications = new ArrayList<>();
        for (int i = 0; i < jsonArrayNotification.length(); i++) {
            // getJSONObject, getInt and getString throw JSONException when a key is missing or of
            // the wrong type. One bad element therefore drops the whole page, because the
            // exception reaches the caller's catch.
            JSONObject jsonObjNotification = jsonArrayNotification.getJSONObject(i);
            MyNotification notification = new MyNotification();
            // "read" is the only field parsed as a number; all the others are kept as strings, ids
            // included.
            notification.setRead(jsonObjNotification.getInt("read"));
            notification.setIn_time(jsonObjNotification.getString("in_time"));
            notification.setContent(jsonObjNotification.getString("content"));
            notification.setQuote_content(jsonObjNotification.getString("quote_content"));
            notification.setAvatar(jsonObjNotification.getString("avatar"));
            notification.setFrom_author_id(jsonObjNotification.getString("from_author_id"));
            notification.setNickname(jsonObjNotification.getString("nickname"));
            notification.setId(jsonObjNotification.getString("id"));
            notification.setMessage(jsonObjNotification.getString("message"));
            notification.setAuthor_id(jsonObjNotification.getString("author_id"));
            notification.setRid(jsonObjNotification.getString("rid"));
            notification.setTitle(jsonObjNotification.getString("title"));
            notification.setTid(jsonObjNotification.getString("tid"));
            notifications.add(notification);
        }
        return notifications;
    }
}
