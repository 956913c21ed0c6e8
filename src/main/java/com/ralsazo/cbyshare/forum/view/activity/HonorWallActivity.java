/*
 * Lists ended activities that have awards and opens a detail screen for the one tapped.
 * requestActivityData fetches the list. On code "200" with a non-empty "detail" array it hides the
 * banner, adds a header row, sets a HonorWallAdapter and wires item clicks. jsonArray is shared
 * between the response handler and the click listener, which sends the tapped element as a JSON
 * string to HonorWall2Activity.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.view.adapter.HonorWallAdapter;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.request.HttpVolleyForumUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HonorWallActivity extends BaseActivity {

    private ListView listView;

    /**
     * Kept as a field so the click listener can find the entry for a tapped row after the response
     * has been handled.
     */
    private JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_honor_wall);

        findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView= (ListView) findViewById(R.id.listView);

        requestActivityData();
    }

    private void requestActivityData() {
        ProgressDialogUtils.showDialog(this);
        String url = "http://forum.example/share/api/activity/getAllEndedActivityAward";
        HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
        // No query parameters are sent; the endpoint returns all ended activities.
        httpVolleyUtils.sendGETRequest(getApplicationContext(),url, null,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            // optString turns a numeric 200 into "200" as well, so the code
                            // matches whether it arrives as a string or a number.
                            if (jsonObject.optString("code").equals("200")){
                                ProgressDialogUtils.dismssDialog();
                                jsonArray = jsonObject.optJSONArray("detail");
                                if (jsonArray!=null && jsonArray.length()>0){
                                    // The banner is hidden only when there are results to show.
                                    findViewById(R.id.banner).setVisibility(View.GONE);
                                    View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.f_item_honor_wall_first,null,true);
                                    // The header takes list position 0, so every adapter row sits
                                    // one position lower than its array index.
                                    listView.addHeaderView(v);
                                    listView.setAdapter(new HonorWallAdapter(getApplicationContext(),jsonArray));
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Position 0 is the header and is ignored; for
                                            // example, tapping position 3 opens jsonArray element
                                            // 2.
                                            if (position>0){
                                                Intent intent = new Intent(getApplicationContext(),HonorWall2Activity.class);
                                                intent.putExtra("honorWall",jsonArray.optJSONObject(position-1).toString());
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }else {
                                ProgressDialogUtils.dismssDialog();
                            }
                            // Attached after any handled response, so a failed code or an empty
                            // array leaves no adapter and the empty view shows.
                            listView.setEmptyView(findViewById(R.id.emptyView));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On a failed request only the dialog is closed; the empty view is not
                        // attached on this path.
                        ProgressDialogUtils.dismssDialog();
                    }
                });
    }
}
