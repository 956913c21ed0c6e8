/*
 * Shows the current user's shipping addresses and reloads them from the server on every onResume,
 * so changes made in AddAddressActivity appear on return. The "resource" extra switches between
 * management mode and selection mode. In selection mode, toSubmitOrderPage forwards the chosen
 * address to SubmitRentOrder. deleteAddress and setDefault send a request by address id and, on
 * success, update addrArray in place by list position before refreshing the adapter, so position
 * must match the array the adapter shows.
 */
package com.ralsazo.cbyshare.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.AddrListAdapter;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity {

    private TextView headView;
    private ListView addrListView;
    /**
     * The server's address list, shared with the adapter. Editing it here and calling
     * notifyDataSetChanged refreshes the rows without a new fetch.
     */
    private JSONArray addrArray;
    private AddrListAdapter addrListAdapter;
    private View addrlistEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addresslist);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate refreshes the list after returning from the
        // add page.
        initDatas();
    }

    private void initViews(){
        headView= (TextView) findViewById(R.id.title_muddle_text);
        // The presence of "resource", whatever its value, selects management mode.
        if(getIntent().hasExtra("resource")){
            headView.setText("地址管理");
        }else{
            headView.setText("选择收货地址");
        }
        addrlistEmpty=findViewById(R.id.addrlist_empty);
        addrListView= (ListView) findViewById(R.id.listview_address);
    }

    private void initDatas(){
        RequestParams params=new RequestParams();
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());

        HttpVolleyChebyUtils request=new HttpVolleyChebyUtils();
        request.sendGETRequest(this, "http://api.lease.example/leaseAddr/LeaseAddr!showAllLeaseReceiveAddress", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A list is shown only when status is 0. Other statuses, and failures, leave the
                // screen as it was.
                if (0==jsonObject.optInt("status")) {
                    addrArray=jsonObject.optJSONArray("response");
                    // An empty array shows the placeholder view instead of creating an adapter.
                    if (addrArray.length()<=0) {
                        addrlistEmpty.setVisibility(View.VISIBLE);
                    }else{
                        addrlistEmpty.setVisibility(View.GONE);
                        addrListAdapter=new AddrListAdapter(AddressListActivity.this, addrArray);
                        addrListView.setAdapter(addrListAdapter);
                    }
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * In management mode this does nothing. In selection mode it passes the address along with the
     * incoming pid and amount and type "buyout". With a "forResult" extra the intent is returned
     * as the result; otherwise SubmitRentOrder is started. The page closes in both cases.
     */
    public void toSubmitOrderPage(String addrinfo){
        if(!getIntent().hasExtra("resource")){
            Intent intent=new Intent();
            intent.putExtra("mail_addrinfo", addrinfo);
            intent.setClass(this, SubmitRentOrder.class);
            intent.putExtra("pid",getIntent().getStringExtra("pid"));
            intent.putExtra("amount",getIntent().getStringExtra("amount"));
            intent.putExtra("type","buyout");
            if(getIntent().hasExtra("forResult")){
                setResult(RESULT_OK,intent);
            }else{
                startActivity(intent);
            }
            finish();
        }
    }

    //删除地址
    public void deleteAddress(String id,final int position){
        RequestParams params=new RequestParams();
        params.addParameter("custid",AppAplication.getInstance().getUserId_2());
        params.addParameter("id",id);

        HttpVolleyChebyUtils request=new HttpVolleyChebyUtils();
        request.sendGETRequest(context, "http://api.lease.example/leaseAddr/LeaseAddr!deleteLeaseReceiveAddress", params, new ICallBack() {
            // JSONArray.remove exists only from API 19, hence the lint suppression.
            @SuppressLint("NewApi")
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if("1".equals(jsonObject.optString("response"))){
                    ToastCenterUtil.sucessShowShort(context, "删除地址成功");
                    // Removes the row locally by position instead of reloading from the server.
                    addrArray.remove(position);
                    addrListAdapter.notifyDataSetChanged();
                }else{
                    ToastCenterUtil.sucessShowShort(context, "删除地址失败");
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.sucessShowShort(context, "删除地址失败");
            }
        });
    }

    //设为默认地址
    public void setDefault(String id,final int position){
        RequestParams params=new RequestParams();
        params.addParameter("custid",AppAplication.getInstance().getUserId_2());
        params.addParameter("id",id);

        HttpVolleyChebyUtils request=new HttpVolleyChebyUtils();
        request.sendGETRequest(context, "http://api.lease.example/leaseAddr/LeaseAddr!setDefaultLeaseReceiveAddress", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if("1".equals(jsonObject.optString("response"))){
                    ToastCenterUtil.sucessShowShort(context, "设置默认地址成功");
                    // Mirrors the server change locally: only the row at position gets
                    // defaultStatus "1", and every other row gets "0".
                    for(int i=0;i<addrArray.length();i++){
                        try {
                            if(i==position){
                                addrArray.optJSONObject(i).putOpt("defaultStatus","1");
                            }else{
                                addrArray.optJSONObject(i).putOpt("defaultStatus","0");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        addrListAdapter.notifyDataSetChanged();
                    }
                }else{
                    ToastCenterUtil.sucessShowShort(context, "设置默认地址失败");
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.sucessShowShort(context, "设置默认地址失败");
            }
        });

    }

    public void back(View view) {finish();}

    public void toAddAddressPage(View view){
        // No addressType extra is passed, so AddAddressActivity opens in add mode.
        startActivity(new Intent(this,AddAddressActivity.class));
    }
}
