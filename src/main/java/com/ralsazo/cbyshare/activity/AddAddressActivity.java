/*
 * Lets the user enter a shipping address, pick province, city and district in a three-level picker
 * and a street in a wheel dialog, then sends it to the server as a new address or as an update of
 * an existing one. onCreate binds the views, fills the fields from the "addinfo" extra in update
 * mode, and builds the picker once. Picking a district sets areaid and the province and city ids
 * derived from it, then fetches that district's streets into two parallel lists, which are also
 * cached in preferences. The street dialog reads those lists, or the cache, and sets townid.
 * addAddress validates the fields and sends everything, including townid, in one GET request.
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.AreaUtil;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.WheelView;
import com.ralsazo.cbyshare.view.optionpicker.OptionsPickerView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址页面
 */
public class AddAddressActivity extends BaseActivity {

    private TextView titleView;
    private EditText nameView;
    private EditText phoneView;
    private EditText addressdetailView;
    private TextView threeAreaView;
    private TextView townView;
    private AlertDialog townDialog;
    /**
     * District code of the chosen area; 0 means no area has been picked yet, and showTowns uses
     * that to refuse to open the street dialog.
     */
    private int areaid=0;
    /**
     * Street id sent with the address. It stays 0 in add mode until a street is chosen, and it is
     * set back to 0 when "无" is picked or when the area changes in update mode.
     */
    private int townid;
    private String townName;
    /**
     * initDatas overwrites this with the intent extra, which may be null. Every check uses
     * "update".equals(addressType), so null or any other value means add mode.
     */
    private String addressType="add";
    //更新地址时获取已有地址信息
    private JSONObject addInfo=null;

    private String phone;
    private String name;
    /**
     * Area text that is sent to the server and checked in addAddress. It is set only by the area
     * picker or from "addrDesc" in update mode, so typing in the form alone cannot satisfy that
     * check.
     */
    private String address;
    private String addressdetail;
    /**
     * Server id of the address being edited; it is sent as "id" only in update mode.
     */
    private String addid;
    private ProgressBar dialog;

    private OptionsPickerView pvOptions;    //三级联动控件
    private int provinceid;
    private int cityid;
    /**
     * Becomes true once initAreaOptions has configured pvOptions; showThreeArea uses it to choose
     * between showing the picker and building it.
     */
    private boolean pvOptionsEnable = false;

    /**
     * Street names and their codes are parallel lists: townCodeList at index i holds the code for
     * townNameList at index i. The street dialog relies on that pairing to turn a selected name
     * into townid.
     */
    private List<String> townNameList=new ArrayList<>();
    private List<String> townCodeList=new ArrayList<>();
    SharedPreferences saveinfo;
    SharedPreferences savetown;  //用来保存上次已经获取过的街道信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        // Views must be bound before initDatas, which writes the existing address into them.
        initViews();
        initDatas();
        initAreaOptions();
    }

    private void initViews(){
        nameView= (EditText) findViewById(R.id.address_name);
        phoneView= (EditText) findViewById(R.id.address_phone);
        addressdetailView= (EditText) findViewById(R.id.address_dizhi);
        threeAreaView= (TextView) findViewById(R.id.address_diqu);
        townView= (TextView) findViewById(R.id.address_jiedao);
        dialog=(ProgressBar) findViewById(R.id.loading_progress);
        titleView=(TextView) findViewById(R.id.addaddress_title);
        townDialog = new AlertDialog.Builder(this,R.style.town_address_dialog).create();
    }

    private void initDatas(){
        addressType=getIntent().getStringExtra("addressType");
        try {
            addInfo = getIntent().hasExtra("addinfo")?(new JSONObject(getIntent().getStringExtra("addinfo"))):null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if("update".equals(addressType)&&addInfo!=null){
            titleView.setText("修改收货地址");
            // areaid and townid arrive as strings. A missing or non-numeric value makes parseInt
            // throw here.
            areaid = Integer.parseInt(addInfo.optString("areaid"));
            townid = Integer.parseInt(addInfo.optString("townid"));
            // Province and city ids are prefixes of the six-digit district code: for areaid
            // 110101, provinceid is 11 and cityid is 1101.
            provinceid=areaid/10000;
            cityid=areaid/100;
            phone=addInfo.optString("phone");
            name=addInfo.optString("name");
            address=addInfo.optString("addrDesc");
            addressdetail=addInfo.optString("addressdetail");
            addid=addInfo.optString("addid");

            phoneView.setText(phone);
            nameView.setText(name);
            threeAreaView.setText(address);
            townView.setText(addInfo.optString("town"));
            addressdetailView.setText(addressdetail);
        }
    }

    private void setAddressData(){
        name=nameView.getText().toString();
        phone=phoneView.getText().toString();
        addressdetail=addressdetailView.getText().toString();
    }

    /**
     * Click handler for submitting. The checks run in order and only the first failing one shows a
     * toast; the request is sent only when all of them pass.
     */
    public void addAddress(View v){
        setAddressData();
        if(TextUtils.isEmpty(name)){
            ToastCenterUtil.warningShowShort(this, "请填写姓名");
        }else if(TextUtils.isEmpty(phone)){
            ToastCenterUtil.warningShowShort(this, "请填写手机号");
        }else if(!CheckUtil.isPhone(phone)){
            ToastCenterUtil.warningShowShort(this, "手机号有误");
        } else if(TextUtils.isEmpty(address)){
            ToastCenterUtil.warningShowShort(this, "请选择所在地区");
        }
        else if(TextUtils.isEmpty(addressdetail)){
            ToastCenterUtil.warningShowShort(this, "请填写详细地址");
        }else{
            // The progress bar stays visible until the callback hides it, which happens in both
            // branches.
            dialog.setVisibility(View.VISIBLE);
            RequestParams params=new RequestParams();
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            params.addParameter("phone", phone);
            params.addParameter("name", name);
            params.addParameter("provinceid", String.valueOf(provinceid));
            params.addParameter("cityid", String.valueOf(cityid));
            params.addParameter("areaid", String.valueOf(areaid));
            //加入街道信息
            params.addParameter("townid", String.valueOf(townid));

            params.addParameter("address", address);
            params.addParameter("addressdetail",addressdetail);

            String url="http://api.lease.example/leaseAddr/LeaseAddr!addOneLeaseReceiveAddress";
            // Update mode adds the existing address id and switches to the update endpoint; all
            // other parameters are the same.
            if("update".equals(addressType)){
                params.addParameter("id",addid);
                url="http://api.lease.example/leaseAddr/LeaseAddr!updateOneLeaseReceiveAddress";
            }

            HttpVolleyChebyUtils request=new HttpVolleyChebyUtils();
            request.sendGETRequest(context, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Only a response value of "1" counts as success and closes the page. Anything
                    // else keeps the form open for another try.
                    if("1".equals(jsonObject.optString("response"))){
                        ToastCenterUtil.sucessShowShort(context, "添加地址成功");
                        finish();
                    }else{
                        ToastCenterUtil.errorShowShort(context, "添加地址失败");
                    }
                    dialog.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    ToastCenterUtil.errorShowShort(context, "添加地址失败");
                    dialog.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 弹出地区选择窗口
     * @param v
     */
    public void showThreeArea(View v){
        // Hides the soft keyboard first so that it does not cover the picker.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            //如果开启
            imm.hideSoftInputFromWindow(AddAddressActivity.this.getCurrentFocus().getWindowToken(), 0);//关闭软键盘
        }
        // After onCreate the picker is already configured, so this normally just shows it.
        // Otherwise the picker is only built here, and a second tap shows it.
        if(pvOptionsEnable)
            pvOptions.show();
        else
            initAreaOptions();
    }

    /**
     * 显示街道,接口返回街道信息
     * @param v
     */
    public void showTowns(View v){
        // areaid stays 0 until an area is picked, or until one is loaded in update mode.
        if(areaid==0){
            ToastCenterUtil.warningShowShort(this,"请先选择地区");
        }else {
            setTownList();
        }
    }

    /**
     * Fills the street lists from the per-area cache when they are empty, then shows them in a
     * full-screen wheel dialog whose confirm button sets townid.
     */
    private void setTownList() {
        //列表为空时先从本地读取该地区已保存的街道数据
        savetown=getSharedPreferences("savetowm", MODE_PRIVATE);
        // The lists are loaded only when empty. After a fresh network fetch they already hold this
        // area's streets. After a confirm they were cleared, so they are reloaded here from the
        // cache under the areaid key and the areaid plus "code" key.
        if (townNameList.size()== 0&savetown.contains(String.valueOf(areaid))) {
            String liststr=savetown.getString(String.valueOf(areaid), "");
            String listcode=savetown.getString(String.valueOf(areaid)+"code", "");
            // If decoding throws, the exception is printed and the lists keep their previous
            // contents.
            try {
                townNameList = String2SceneList(liststr);
                townCodeList= String2SceneList(listcode);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // The layout is set on the window after show(), so it replaces the content the dialog
        // builds when it is first shown.
        townDialog.show();
        townDialog.getWindow().setContentView(R.layout.dialog_town_address);
        final WheelView listView = (WheelView) townDialog.getWindow().findViewById(R.id.town_list);
        // The wheel starts at index 0 each time the dialog opens.
        listView.setItems(townNameList, 0);
        ((TextView) townDialog.getWindow().findViewById(R.id.tvTitle)).setText("选择街道");
        townDialog.getWindow().findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                townDialog.dismiss();
            }
        });
        townDialog.getWindow().findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is loaded, because the request is still pending or failed and there
                // is no cache, confirm just closes the dialog.
                if (townNameList.isEmpty()) {
                    townDialog.dismiss();
                    return;
                }
                int selectedIndex = listView.getSelectedPosition();//获取选择项的索引
                townView.setText(townNameList.get(selectedIndex));

                //选择了无表示暂时不选择街道，直接赋值空字符串
                townName = "无".equals(townNameList.get(selectedIndex)) ? "": townNameList.get(selectedIndex);
                // "无" is the placeholder added when the area has no streets; it maps to an empty
                // name and townid 0. Any other entry takes its code from the same index of
                // townCodeList, for example index 2 uses townCodeList.get(2).
                if ("无".equals(townNameList.get(selectedIndex))) {
                    townName = "";
                    townid=0;
                } else {
                    townName = townNameList.get(selectedIndex);
                    townid = Integer.valueOf(townCodeList.get(selectedIndex));
                }
                // Clearing both lists makes the next opening reload them from the cache for the
                // current areaid.
                townNameList.clear();
                townCodeList.clear();
                townDialog.dismiss();
            }
        });


        // Stretches the dialog window to the full screen width and height.
        WindowManager.LayoutParams lp = townDialog.getWindow().getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.width = dm.widthPixels;
        lp.height=dm.heightPixels;
        townDialog.getWindow().setAttributes(lp);
    }

    /**
     * 初始化三级联动控件
     */
    private void initAreaOptions() {
        // A new picker is created on each call, but it is configured only while pvOptionsEnable is
        // false, which is the case on the first call from onCreate.
        pvOptions = new OptionsPickerView<JSONObject>(this,3);
        if(!pvOptionsEnable){
            // Province, city and district data come from AreaUtil. The listener below receives the
            // selected JSON object for each level.
            pvOptions.setPicker(AreaUtil.getProvinceList("province"),AreaUtil.getProvinceList("city"),AreaUtil.getProvinceList("area"),true);

            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(JSONObject options1, JSONObject options2,
                                            JSONObject options3,JSONObject options4) {
                    //返回的分别是各级选中的地区
                    try {
                        // The district's "code" becomes areaid, with "110101" used when the object
                        // has no code. Province and city ids are cut from it the same way as in
                        // initDatas.
                        areaid = Integer.parseInt(options3.optString("code", "110101"));
                        provinceid=areaid/10000;
                        cityid=areaid/100;
                        // The submitted address joins the three names with no separator, while the
                        // label shows them separated by two spaces.
                        address = options1.optString("name")+ options2.optString("name") + options3.optString("name");
                        threeAreaView.setText(options1.optString("name")+ "  " + options2.optString("name")+ "  " + options3.optString("name"));
                        //更新地址时改变了地区就清空街道
                        if("update".equals(addressType)){
                            townView.setText("");
                            townid = 0;
                            // The "town" and "townid" entries in the "saveinfo" preferences are
                            // also removed, and commit() writes that change synchronously.
                            saveinfo=getSharedPreferences("saveinfo", MODE_PRIVATE);
                            SharedPreferences.Editor edit = saveinfo.edit();
                            edit.remove("town");
                            edit.remove("townid");
                            edit.commit();
                        }
                        RequestParams params = new RequestParams();
                        params.addParameter("areaCode", String.valueOf(areaid));
                        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                        // Fetches the streets of the new district. The lists are replaced only
                        // when the response arrives, so a street dialog opened before then shows
                        // old or cached data.
                        httpUtils.sendGETRequest(AddAddressActivity.this, "http://api.lease.example/ipam-getIPAM", params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // Expects response.listForm to be an array of objects, each with
                                // "name" and "code".
                                JSONArray list = jsonObject.optJSONObject("response").optJSONArray("listForm");
                                townNameList.clear();
                                townCodeList.clear();
                                //当前地区没有街道数据时添加“无”选项
                                if (list.length() == 0) {
                                    townNameList.add(0, "无");
                                    townCodeList.add(0, "0");
                                } else {
                                    for (int i = 0; i < list.length(); i++) {
                                        townNameList.add(i, list.optJSONObject(i).optString("name"));
                                        townCodeList.add(i, list.optJSONObject(i).optString("code"));
                                    }
                                }
                                //保存向服务器获取的数据,不用每次都向服务器发送请求去拿街道信息
                                savetown = getSharedPreferences("savetowm", MODE_PRIVATE);
                                SharedPreferences.Editor edit = savetown.edit();
                                String liststr;
                                try {
                                    liststr = SceneList2String(townNameList);
                                    // Both lists are written under keys built from areaid, so each
                                    // district keeps its own cached entry and a later fetch for it
                                    // overwrites that entry.
                                    edit.putString(String.valueOf(areaid), liststr);
                                    edit.putString(String.valueOf(areaid)+"code", SceneList2String(townCodeList));
                                    edit.commit();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                            }
                        });
                    } catch (Exception e) {
                        // Any exception while handling the selection, such as a non-numeric code,
                        // is only printed. Fields assigned before the exception keep their new
                        // values.
                        e.printStackTrace();
                    }

                }
            });
            pvOptions.setTitle("选择地区");
            pvOptions.setCyclic(false,false,false,false);
            // The picker starts at the first entry of each level.
            pvOptions.setSelectOptions(0);
            // This is set last, so showThreeArea only ever shows a fully configured picker.
            pvOptionsEnable = true;
        }
    }

    /**
     * 将List序列化为Base64字符串
     * @param SceneList 要保存的列表
     * @return Base64字符串
     * @throws IOException
     */
    public static String SceneList2String(List SceneList) throws IOException {
        // 实例化一个ByteArrayOutputStream对象，用来装载序列化后的字节
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // 然后将字节输出流包装到ObjectOutputStream
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                byteArrayOutputStream);
        // writeObject 方法负责写入特定类的对象的状态，以便相应的 readObject 方法可以还原它
        objectOutputStream.writeObject(SceneList);
        // 最后，用Base64.encode将字节文件转换成Base64编码保存在String中
        String SceneListString = new String(Base64.encode(
                byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
        // 关闭objectOutputStream
        objectOutputStream.close();
        // The result is the Java serialization of the list, Base64-encoded. Base64.DEFAULT inserts
        // line breaks, which decoding in String2SceneList accepts. writeObject needs every element
        // to be Serializable, and the String elements stored here are.
        return SceneListString;
    }


    /**
     * 读取所保存的List
     * @param SceneListString
     * @return 读取保存的List
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static List String2SceneList(String SceneListString)
            throws StreamCorruptedException, IOException, ClassNotFoundException {
        // Reverses SceneList2String: it Base64-decodes the string and then reads the serialized
        // list back. Malformed input throws, and setTownList catches that. The cast is unchecked,
        // so element types are not verified.
        byte[] mobileBytes = Base64.decode(SceneListString.getBytes(),
                Base64.DEFAULT);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
                mobileBytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(
                byteArrayInputStream);
        List SceneList = (List) objectInputStream
                .readObject();
        objectInputStream.close();
        return SceneList;
    }

    /**
     * Back button handler; closes the page without saving.
     */
    public void back (View view){finish();}
}
