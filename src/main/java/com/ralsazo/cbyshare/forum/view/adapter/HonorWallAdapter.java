/*
 * Adapts a JSONArray of activity objects to list rows, one row per array entry, reading term_name
 * and theme from each.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Honour wall: one row per ended activity with awards (term name and theme). HonorWallActivity
 * opens the winners of the tapped activity.
 */
public class HonorWallAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held as given; the row count follows its length.
     */
    private JSONArray array;

    public HonorWallAdapter(Context context, JSONArray array) {
        this.context = context;
        this.array = array;
    }

    @Override
    public int getCount() {
        return array.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry as a JSONObject, or null when it is missing or not an object.
        return array.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, and only its two texts are reset.
            convertView = LayoutInflater.from(context).inflate(R.layout.f_item_honor_wall, parent, false);
        }
        // optString turns a missing key into an empty string, so an entry without a theme shows as
        // 【】.
        JSONObject activity = array.optJSONObject(position);
        ((TextView) convertView.findViewById(R.id.tv_term_name)).setText(activity.optString("term_name"));
        ((TextView) convertView.findViewById(R.id.tv_theme)).setText("【" + activity.optString("theme") + "】");
        return convertView;
    }
}
