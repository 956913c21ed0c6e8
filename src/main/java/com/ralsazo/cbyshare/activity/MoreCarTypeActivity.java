/*
 * Shows the car series that fit one child item. onCreate sets up the title bar and reads
 * "childItemId" from the launching intent. It sends that value as "chitemid" in a GET request.
 * When the reply's status is 0, it inflates one row per string in the "response" array into the
 * container. The Volley queue made here is stopped in onDestroy.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCarTypeActivity extends BaseActivity {

    /**
     * Created in onCreate and stopped in onDestroy, so the activity owns its lifetime.
     */
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_more_car_type);
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("更多适配车系");

        // 标题右侧隐藏起来
        findViewById(R.id.title_right_button).setVisibility(View.GONE);

        queue = Volley.newRequestQueue(this);
        // This is null if the intent lacks the extra; it is passed to the request unchanged.
        String childItemId = getIntent().getStringExtra("childItemId");
        RequestParams params = new RequestParams();
        params.addParameter("chitemid", childItemId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this,
                "http://ios.mobile.shop.example/appDetail/AppDetailPage!selectAllCarSerialByChildItemId", params,
                new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                // Only status 0 fills the list. Any other status, and the empty onFailure, leave
                // the container with no rows.
                if (status == 0) {
                    JSONArray array = jsonObject.optJSONArray("response");
                    LinearLayout carSerieCountainer = (LinearLayout) findViewById(R.id.carSerieCountainer);
                    View viewItem;
                    TextView carSerieView;
                    // Rows are appended in array order. optString turns a non-string entry into
                    // its text form rather than skipping it.
                    for (int i = 0; i < array.length(); i++) {
                        String carSerie = array.optString(i);
                        // Inflating against the container with attachToRoot false gives the row
                        // the container's layout params without adding it. addView below then adds
                        // it exactly once.
                        viewItem = getLayoutInflater().inflate(R.layout.view_more_car_type, carSerieCountainer, false);
                        carSerieView = (TextView) viewItem.findViewById(R.id.carSerie);
                        carSerieView.setText(carSerie);
                        carSerieCountainer.addView(viewItem);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads. The null guard covers onDestroy running
        // before onCreate assigned the field.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
