/*
 * Binds JSON product objects to view_hub_tyre rows and looks up each child view on every bind
 * rather than caching them. Each row shows the name, fitting car title, sale price, a lease price
 * with its amount enlarged, an icon, and a status label that appears only when leaseNum is not
 * positive. Tapping the message area opens DetailPageActivity with the object's productId.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.DetailPageActivity;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class ByHubAdapter extends BaseAdapter {

    private Context context;
    private List<JSONObject> list;

    public ByHubAdapter(Context context, List<JSONObject> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject hub = list.get(position);
        if (convertView == null) {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row, leaving attachment to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.view_hub_tyre, parent, false);
        }
        TextView chitemTitle = (TextView) convertView.findViewById(R.id.chitem_title);
        chitemTitle.setText(hub.optString("name"));

        TextView productCarTitle = (TextView) convertView.findViewById(R.id.chitem_cartype);
        // optString never returns null, so only the empty check matters; an empty value clears the
        // recycled row's previous car title.
        if (hub.optString("productCarTitle") != null && !"".equals(hub.optString("productCarTitle"))) {
            productCarTitle.setText(hub.optString("productCarTitle"));
        } else {
            productCarTitle.setText("");
        }
        // 售价
        TextView chitem_price = (TextView) convertView.findViewById(R.id.chitem_price);
        // "暂无报价" and empty prices both show "¥暂无报价", while any other value is prefixed with
        // "售价:¥".
        if ("暂无报价".equals(hub.optString("price")) || TextUtils.isEmpty(hub.optString("price")))
            chitem_price.setText("¥暂无报价");
        else {
            chitem_price.setText("售价:¥" + hub.optString("price"));
        }

        TextView chitemstatus = (TextView) convertView.findViewById(R.id.item_chitemstatus);
        // A missing or non-numeric leaseNum reads as 0, so the label stays visible. Both branches
        // are set because rows are recycled.
        if (hub.optInt("leaseNum",0) > 0) {
            chitemstatus.setVisibility(View.GONE);
        } else {
            chitemstatus.setVisibility(View.VISIBLE);
        }

        TextView sharepricetxt = (TextView) convertView.findViewById(R.id.chitem_shareprice);

        String leasePrice = hub.optString("leasePrice");

        if ("暂无报价".equals(leasePrice) || TextUtils.isEmpty(leasePrice))
            leasePrice = "¥ 暂无报价";
        else {
            leasePrice = "¥" + hub.optString("leasePrice");
        }
        Spannable span = new SpannableString(leasePrice);
        // The amount between the ¥ sign and the last slash is scaled 1.25 times. For "¥30/月",
        // lastIndexOf gives 3, so characters 1 to 3 ("30") are enlarged while the unit keeps
        // normal size. Values without a slash, including the no-quote text, stay unscaled.
        int bToP = leasePrice.lastIndexOf("/");
        if (leasePrice.contains("/")) {
            span.setSpan(new RelativeSizeSpan(1.25f), 1, bToP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        sharepricetxt.setText(span);
        ImageView item_chitemicon = (ImageView) convertView.findViewById(R.id.item_chitemicon);
        ImageLoader.getInstance().displayImage(hub.optString("colorImage"), item_chitemicon, VolleyUtil.options);
        // Logs each image URL under the "tupian" tag on every bind.
        LogUtils.i("tupian", hub.optString("colorImage"));
        RelativeLayout item_msg_layout = (RelativeLayout) convertView.findViewById(R.id.item_msg_layout);
        // A new listener on each bind keeps the tap tied to the object that the recycled row
        // currently shows.
        item_msg_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailPageActivity.class);
                intent.putExtra("childItemId", hub.optString("productId"));
                context.startActivity(intent);
            }
        });

        return convertView;
    }

}
