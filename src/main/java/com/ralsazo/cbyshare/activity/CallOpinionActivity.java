/*
 * Fetches customer service contacts once in onCreate and shows phone numbers and mail addresses in
 * two lists. The response's response object supplies a phoneList and a mailList array, each
 * wrapped in the same adapter class, whose tag only picks the row icon. Nothing is retried or
 * shown on request failure or a non-zero status.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallOpinionActivity extends BaseActivity {
    private Button backButton;
    private TextView titleMuddleText;
    private ListView telList, mailList;
    /**
     * Kept as fields once the response arrives; each list's adapter reads straight from its array.
     */
    private JSONArray telArray, mailArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opinion_call);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("联系客服");

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        telList = (ListView) findViewById(R.id.list_tel);
        mailList = (ListView) findViewById(R.id.list_mail);

        initData();
    }

    /**
     * Sends a GET with no parameters. A list whose array is null or empty gets no adapter and
     * stays blank.
     */
    public void initData() {
        HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
        request.sendGETRequest(CallOpinionActivity.this, "http://ios.mobile.carshare.example/index-getCustServiceContact", null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject.optInt("status") == 0) {
                    telArray = jsonObject.optJSONObject("response").optJSONArray("phoneList");
                    mailArray = jsonObject.optJSONObject("response").optJSONArray("mailList");
                    if (telArray != null && telArray.length() > 0) {
                        telList.setAdapter(new CallOpinionAdapter(telArray, 0));
                    }
                    if (mailArray != null && mailArray.length() > 0) {
                        mailList.setAdapter(new CallOpinionAdapter(mailArray, 1));
                    }
                }

            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Rows are the array's entries read as strings, one per row. The tag is 0 for the phone list
     * and 1 for the mail list.
     */
    private class CallOpinionAdapter extends BaseAdapter {
        private JSONArray array;

        /**
         * 0 selects the phone icon; any other value selects the mail icon.
         */
        private int tag;

        private CallOpinionAdapter(JSONArray array, int tag) {
            this.array = array;
            this.tag = tag;
        }

        @Override
        public int getCount() {
            return array.length();
        }

        @Override
        public Object getItem(int position) {
            // optString returns the entry's string form, so non-string entries still display as
            // text.
            return array.optString(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are simply positions, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated only when the list offers no recycled view.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.item_callopinion, null);
                }
                // recycled rows must be rebound to the current position
                ImageView imageView = (ImageView) convertView.findViewById(R.id.item_ico);
                TextView textView = (TextView) convertView.findViewById(R.id.item_text);
                // The icon is set on every call, so a recycled row never keeps an icon from the
                // other tag.
                if (tag == 0) {
                    imageView.setImageResource(R.mipmap.tel_ico);
                } else {
                    imageView.setImageResource(R.mipmap.email_ico);
                }
                textView.setText(array.optString(position));

            return convertView;
        }
    }
}
