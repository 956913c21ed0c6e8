/*
 * Shows one membership card from a JSON object: its image, name, number, remaining exchange count
 * and expiry. The object comes in through setJson and is written to the saved state as a string.
 * On recreation, onCreateView rebuilds it from that string when the field is empty.
 */
package com.ralsazo.cbyshare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡包页面
 */
public class MyVipCarFragment extends Fragment {
    /**
     * Must be set with setJson before the view is first created; it is kept in the saved state
     * for recreation, and a null object throws.
     */
    JSONObject object;
    TextView tvCardName, tvCardNum;
    TextView tvDuihuancishu, tvYouxiaoqi;
    ImageView ivImage;

    @Nullable
            @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
            View view = inflater.inflate(R.layout.fragment_vip_card, null);
        ivImage = (ImageView)view.findViewById(R.id.ivImage);
        tvCardName = (TextView)view.findViewById(R.id.tvCardName);
        tvCardNum = (TextView)view.findViewById(R.id.tvCardNum);
        tvDuihuancishu = (TextView)view.findViewById(R.id.tvDuihuancishu);
        tvYouxiaoqi = (TextView)view.findViewById(R.id.tvYouxiaoqi);
        // Saved state is used only while the field is still null, so a value passed to setJson
        // takes precedence. An unparsable saved string yields an empty object.
        if (object == null && savedInstanceState != null && savedInstanceState.getString("json") != null) {
            try {
                object = new JSONObject(savedInstanceState.getString("json"));
            } catch (JSONException e) {
                object = new JSONObject();
            }
        }

        // optString returns an empty string for a missing key, so each label then shows with no
        // value and the image URL is empty.
        ImageLoader.getInstance().displayImage(object.optString("cardImg"), ivImage, VolleyUtil.iconOptions);
        tvCardName.setText(object.optString("cardName"));
        tvCardNum.setText("卡号："+object.optString("cardNumber"));
        tvDuihuancishu.setText("剩余兑换次数："+object.optString("changeNewNum"));
        tvYouxiaoqi.setText("有效期："+object.optString("endTime"));
        return view;

    }
    /**
     * Keeps the given object itself. Changes made after the view exists appear only when the view
     * is next created.
     */
    public void setJson (JSONObject object){
        this.object = object;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no object was set.
        if (object != null) {
            outState.putString("json", object.toString());
        }
    }

}
