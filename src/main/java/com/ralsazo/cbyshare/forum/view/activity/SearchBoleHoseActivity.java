/*
 * Looks up one entry by its number within the activity whose id is Const.activityid, and shows it
 * as a single row in a list. A TextWatcher on the search field switches the right-hand button
 * between two actions. With empty text the button cancels and finishes the screen, and with any
 * text it runs search4Key. search4Key sends a GET request. Its callback refills the boleEntities
 * list, which the BolejiangAdapter made in initView displays, and shows either the list or the
 * no-data view. Touches that no child view consumes hide the soft keyboard.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.module.BoleEntity;
import com.ralsazo.cbyshare.forum.view.adapter.BolejiangAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomSearchView;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.Utils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchBoleHoseActivity extends BaseActivity {
    private CustomSearchView searchView;
    private Button search_btn;
    private ListView listView;
    private TextView nodata;
    BolejiangAdapter adapter;
    private String TAG = "SearchBoleHoseActivity";
    /**
     * This same list instance is handed to the adapter, so results are cleared and added in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    ArrayList<BoleEntity> boleEntities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_bolehorse_search);
        initView();
    }

    private void initView(){
        adapter = new BolejiangAdapter(this,boleEntities);
        search_btn = (Button) findViewById(R.id.search_btn);
        // Before any text is typed, the button only closes the screen. The TextWatcher replaces
        // this listener as the text changes.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nodata = (TextView) findViewById(R.id.nodata);
        searchView = (CustomSearchView) findViewById(R.id.searchView);
        searchView.setHint("请输入编号");

        // On every text change, both the clear icon's listener and the button's label and listener
        // are reassigned, so the button's action always follows whether the field is empty.
        searchView.edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    searchView.clear.setVisibility(View.VISIBLE);
                    searchView.clear.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            searchView.edit.setText("");
                        }
                    });
                    search_btn.setText("搜索");
                    search_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search4Key();
                        }
                    });
                } else {
                    // When the field becomes empty, the clear icon is hidden and the button goes
                    // back to cancelling.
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
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    /**
     * Only delegates; nothing is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void search4Key() {
        try {
            // With no network, only a toast is shown; the keyboard, dialog and request are
            // skipped.
            if (SystemUtil.isNetworkConnected(getApplicationContext())) {
                SystemUtil.hideInput(this);
                ProgressDialogUtils.showDialog(SearchBoleHoseActivity.this,"卖命查询中",true);
                // Spaces become %20 before the key is sent, so "12 34" is sent as "12%2034". The
                // emptiness check runs on the replaced string.
                String key = searchView.getText().replaceAll(" ", "%20");
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                String url ="http://bbs.forum.example/share/api/bole/topicByNum";

                /**
                 num:编号
                 aid:活动ID
                 * */
                RequestParams params = new RequestParams();
                params.addParameter("aid", Const.activityid);
                params.addParameter("num",key);
                HttpVolleyForumUtils httpUtils = new HttpVolleyForumUtils();
                // The request and its toasts use the application context, not the activity.
                httpUtils.sendGETRequest(getApplicationContext(), url,params, new ICallBack() {
                    @Override
                    public void onFailure() {
                        ProgressDialogUtils.dismssDialog();
                        ToastUtil.showShort(getApplicationContext(), "查询失败！");
                    }

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        ProgressDialogUtils.dismssDialog();
                        // Only code 200 is handled as a result. detail is read as a single object,
                        // so the list never holds more than one row.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject jsonBole = jsonObject.optJSONObject("detail");
                            if(jsonBole!=null){
                                    nodata.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    // Clearing first keeps only the latest match in the list.
                                    boleEntities.clear();
                                    // Every field is copied with optString, so a missing field
                                    // becomes "" rather than null.
                                    BoleEntity boleEntity = new BoleEntity();
                                    boleEntity.setActivit_id(jsonBole.optString("activit_id"));
                                    boleEntity.setTitle(jsonBole.optString("title"));
                                    boleEntity.setS_id(jsonBole.optString("s_id"));
                                    boleEntity.setNickname(jsonBole.optString("nickname"));
                                    boleEntity.setId(jsonBole.optString("id"));
                                    boleEntity.setImage(jsonBole.optString("image"));
                                    boleEntity.setAvatar(jsonBole.optString("avatar"));
                                    boleEntity.setBole_count(jsonBole.optString("bole_count"));
                                    boleEntity.setOne_img(jsonBole.optString("one_img"));
                                    boleEntity.setAuthor_id(jsonBole.optString("author_id"));
                                    boleEntity.setBole_flag(jsonBole.optString("bole_flag"));
                                    boleEntities.add(boleEntity);
                                    adapter.notifyDataSetChanged();
                            }else{
                                nodata.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            // The server's description is shown when present; otherwise a generic
                            // failure message appears.
                            if(!TextUtils.isEmpty(jsonObject.optString("description"))){
                                ToastCenterUtil.errorShowShort(SearchBoleHoseActivity.this, jsonObject.optString("description"));
                            }else{
                                ToastCenterUtil.errorShowShort(SearchBoleHoseActivity.this, "查询失败！");
                            }
                        }
                    }
                });

            } else {
                ToastUtil.showShort(getApplicationContext(), "当前网络不可用！");
            }
        } catch (Exception e) {
            // Any exception thrown while the request is built or sent is only logged, and the user
            // sees nothing.
            LogUtils.e(TAG, "Error---" + e.toString());
        }
    }

    /**
     * Runs only for touches that no child view consumed, such as taps on empty space. It hides the
     * keyboard and then passes the event on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SystemUtil.hideInput(this);
        return super.onTouchEvent(event);
    }
}
