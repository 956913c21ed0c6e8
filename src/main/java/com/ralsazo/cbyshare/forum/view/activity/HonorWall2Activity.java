/*
 * Shows the winner list for one ended activity. onCreate parses the activity record passed as the
 * "honorWall" extra, fills the title, the bracketed theme heading and the description from it, and
 * reads the displayWinnerPhoto flag. It then requests that activity's awards by its "id". On
 * success a HonorWall2Adapter is built over "detail.eventAwardlist" together with the flag; if no
 * rows arrive, the list's empty view stays visible.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.view.adapter.HonorWall2Adapter;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorWall2Activity extends BaseActivity {


    private ListView listView;

    /**
     * Activity record from the intent; its "id" field is the request parameter.
     */
    private JSONObject jsonObject;

    /**
     * Read in onCreate before the request starts, and passed to the adapter so it can decide
     * whether rows show winner photos.
     */
    private boolean displayWinnerPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_honor_wall2);

        findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // A parse failure is only logged by the stack trace; nothing is shown to the user.
            jsonObject = new JSONObject(getIntent().getStringExtra("honorWall"));
            LogUtils.i("honorWall","jsonObject-"+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView title = (TextView)findViewById(R.id.title);
        title.setText(jsonObject.optString("term_name"));

        TextView theme_title = (TextView)findViewById(R.id.theme_title);
        // The theme is wrapped in brackets ahead of the fixed winner-list heading text.
        theme_title.setText("【"+jsonObject.optString("theme")+"】主题征获奖名单");

        TextView info = (TextView)findViewById(R.id.info);
        info.setText(jsonObject.optString("activeHonorWallContent"));

        displayWinnerPhoto = jsonObject.optBoolean("displayWinnerPhoto");
        LogUtils.i("honorWalldisplayWinnerPhoto","displayWinnerPhoto:"+displayWinnerPhoto);

        listView= (ListView) findViewById(R.id.listView);
        // The empty view shows while the list has no adapter, or an empty one.
        listView.setEmptyView(findViewById(R.id.emptyView));

        requestActivityData();

    }

    private void requestActivityData() {
        ProgressDialogUtils.showDialog(this);
        String url = "http://forum.example/share/api/activity/getAllWinnerAndEventawardByActivityId";
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("activityId",jsonObject.optString("id"));
        httpVolleyUtils.sendGETRequest(getApplicationContext(),url, requestParams,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // The dialog is closed first so that it closes even if the parsing
                            // below throws.
                            ProgressDialogUtils.dismssDialog();
                            // If "detail" is absent, this throws a NullPointerException that the
                            // catch below swallows, leaving the empty view in place.
                            JSONArray jsonArray = jsonObject.optJSONObject("detail").optJSONArray("eventAwardlist");
                            LogUtils.i("HonorWall2Activity-eventAwardlist",jsonArray.toString());
                            // An adapter is set only for a non-empty array; otherwise the list
                            // keeps showing its empty view.
                            if (jsonArray!=null && jsonArray.length()>0){
                                listView.setAdapter(new HonorWall2Adapter(getApplicationContext(),jsonArray,displayWinnerPhoto));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                       // On a failed request only the dialog is closed; the list stays empty.
                       ProgressDialogUtils.dismssDialog();
                    }
                });
    }
}
