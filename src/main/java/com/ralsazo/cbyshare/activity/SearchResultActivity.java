/*
 * Searches car models by keyword and lets the user pick one. search posts the keyword and, on
 * status 0, refills two parallel collections: cars holds each JSON object and adapter holds its
 * display text, so one row position indexes both. pick then either asks, when the launching intent
 * has firstid, whether to view the model temporarily or save it before opening
 * RentProductActivity; otherwise it saves the model to the selectedCar preferences and closes this
 * screen and SelectCarTypeActivity.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型搜索: car models matching a keyword. Picking one does what picking a type in
 * SelectCarTypeActivity does (save it as my car, or view it temporarily when "firstid" came in).
 */
public class SearchResultActivity extends BaseActivity {

    private EditText keyword;
    /**
     * Kept index-aligned with the adapter rows; onItemClick depends on that through
     * cars.get(position).
     */
    private final List<JSONObject> cars = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        keyword = (EditText) findViewById(R.id.search_keyword);
        findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        ListView listView = (ListView) findViewById(R.id.search_result_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // Shown while the adapter has no rows, including before the first search.
        listView.setEmptyView(findViewById(R.id.search_result_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(cars.get(position));
            }
        });
    }

    private void search() {
        String text = keyword.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastCenterUtil.warningShowShort(this, "请输入车型关键字");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParameter("keyword", text);
        new HttpVolleyChebyUtils().sendPostRequest(this, "http://api.carrental.example/index-searchCarType", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A failed status leaves the previous results on screen.
                if (jsonObject.optInt("status") != 0) {
                    ToastCenterUtil.errorShowShort(SearchResultActivity.this, jsonObject.optString("description"));
                    return;
                }
                // Both lists are cleared together so positions stay aligned.
                cars.clear();
                adapter.clear();
                JSONArray list = jsonObject.optJSONObject("response").optJSONArray("list");
                // A missing list ends the loop at once, leaving both lists empty so the empty view
                // shows.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject car = list.optJSONObject(i);
                    cars.add(car);
                    // Row text is brand, series, year and model joined by spaces: fields "A", "B",
                    // "2015", "C" give "A B 2015 C".
                    adapter.add(car.optString("brandName") + " " + car.optString("serieName") + " "
                            + car.optString("year") + " " + car.optString("name"));
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.warningShowShort(SearchResultActivity.this, "服务器出现异常");
            }
        });
    }

    private void pick(final JSONObject car) {
        // showStatus "N" marks a model with no matching products; any other value, a missing one
        // included, goes on.
        if ("N".equals(car.optString("showStatus"))) {
            ToastCenterUtil.warningShowShort(this, "该车型无适配产品");
            return;
        }
        final Intent intent = new Intent(this, RentProductActivity.class);
        intent.putExtra("toMainActivity", true);
        if (getIntent().hasExtra("bandid")) {
            intent.putExtra("bandid", getIntent().getStringExtra("bandid"));
        }
        // firstid chooses the flow: with it, a dialog decides and RentProductActivity opens;
        // without it, nothing is opened from here.
        if (getIntent().hasExtra("firstid")) {
            intent.putExtra("firstid", getIntent().getStringExtra("firstid"));
            String[] items = {"临时查看", "添加到当前车型"};
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Item 0 passes the car only as temporary_ extras and leaves the preferences
                    // alone; item 1 overwrites the saved car first.
                    if (which == 0) {
                        intent.putExtra("temporary_carId", car.optString("carId"));
                        intent.putExtra("temporary_brandName", car.optString("brandName"));
                    } else {
                        saveCar(car);
                    }
                    // Both choices open the same intent, and this screen stays in the back stack.
                    startActivity(intent);
                }
            }).create().show();
        } else {
            // As in SelectCarTypeActivity, the car is saved and both pickers close, so the screen
            // that asked for a car reads the new one.
            saveCar(car);
            // Static reference to the other picker; when it is null only this screen closes.
            if (SelectCarTypeActivity.instance != null) {
                SelectCarTypeActivity.instance.finish();
            }
            finish();
        }
    }

    private void saveCar(JSONObject car) {
        // year is stored under selectedYear and name under carType; the other fields keep their
        // JSON names.
        SharedPreferences.Editor editor = getSharedPreferences("selectedCar", MODE_PRIVATE).edit();
        editor.putString("serieName", car.optString("serieName"));
        editor.putString("selectedYear", car.optString("year"));
        editor.putString("carType", car.optString("name"));
        editor.putString("carId", car.optString("carId"));
        editor.putString("imgpath", car.optString("imgpath"));
        editor.putString("brandName", car.optString("brandName"));
        // apply writes to disk in the background, but later reads of selectedCar in this process
        // see the new values at once.
        editor.apply();
    }
}
