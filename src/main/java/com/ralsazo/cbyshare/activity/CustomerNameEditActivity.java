/*
 * Lets the customer edit either the real name or the nickname, chosen by the "type" extra, and
 * sends the new value to the server. onCreate sets the title and hint for the chosen type, caps
 * input at MAX_NAME_LENGTH with a length filter, and shows the remaining count through a
 * TextWatcher. The confirm button calls editName. It refuses empty or unchanged input and sends
 * the request behind a progress dialog. On success it saves the returned customer data and closes
 * the screen.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 *  修改真实姓名
 *  修改昵称
 */
public class CustomerNameEditActivity extends BaseActivity {

    private TextView titleMuddleText;
    private Button rightButton;
    private Button backButton;
    private EditText nameEdit;
    private TextView watcherText;
    private int type;//1：修改真实姓名；  2：修改昵称
    private TextWatcher watcher;
    /**
     * Largest number of characters for either name; used by both the input filter and the
     * remaining-count label.
     */
    private final int MAX_NAME_LENGTH = 20;
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_name_edit);
        // A missing extra defaults to 1, real-name mode; a value other than 1 or 2 sets neither
        // title nor hint.
        type = getIntent().getIntExtra("type",1);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        if(type == 1){
            titleMuddleText.setText("真实姓名");
            nameEdit.setHint("请输入真实姓名");
        }else if(type == 2){
            titleMuddleText.setText("昵称");
            nameEdit.setHint("请输入昵称");
        }
        backButton = (Button)findViewById(R.id.back);
        rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setText("确定");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editName();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        //输入文字长度的计算
        watcherText = (TextView) findViewById(R.id.name_watcher);

        watcher = new TextWatcher() {
            // Latest text from onTextChanged, read in afterTextChanged, which the TextWatcher
            // contract calls after it for the same edit.
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Shows the characters left; for example, 7 typed characters give "13/20", and the
                // length filter keeps the number from dropping below 0.
                watcherText.setText((MAX_NAME_LENGTH-temp.length())+"/"+MAX_NAME_LENGTH);
            }
        };

        nameEdit.addTextChangedListener(watcher);
        //限制输入的长度
        InputFilter lengthFilter = new InputFilter.LengthFilter(MAX_NAME_LENGTH);
        // setFilters replaces any filters already on the field, so only this length cap applies.
        nameEdit.setFilters(new InputFilter[]{lengthFilter});


        // The dialog is created once here and reused by every editName call.
        dialog = new ProgressDialog(this);
    }



    /**
     * Closes the screen; the View argument lets it serve as a click handler.
     */
    public void onclick(View v){
        finish();
    }


    public void editName(){
        String name = nameEdit.getText().toString();
        RequestParams params = new RequestParams();
        // Both ids go with every update; the name field is added below according to type.
        params.addParameter("oauthId", SystemUtil.getCustomerID(this));
        params.addParameter("id", AppAplication.getInstance().getUserId_2());
        // Empty input skips the request and shows the "fill in the information" warning in the
        // else branch.
        if(!"".equals(name)&&name!=null){
            // Input equal to the value already stored for the chosen type is refused with a
            // warning, so no request is sent for an unchanged name.
            if(type == 1&&name.equals(AppAplication.getInstance().getRealName())){
                ToastCenterUtil.warningShowShort(this,"请修改信息");
                return;
            }else if(type == 2&&name.equals(AppAplication.getInstance().getUserName())){
                ToastCenterUtil.warningShowShort(this,"请修改信息");
                return;
            }
            // For a type other than 1 or 2 neither name field is added, and the request carries
            // only the two ids.
            if(type == 1){
                params.addParameter("realName",name);
            }else if(type == 2){
                params.addParameter("nickName",name);
            }
            dialog.setMessage("更新...");
            dialog.setCancelable(true);
            dialog.show();
            HttpVolleyChebyUtils util = new HttpVolleyChebyUtils();
            String url = "https://api.shop.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
            // Both callbacks dismiss the dialog first, whatever the outcome.
            util.sendMallGetSSLRequest(this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject t) {
                    dialog.dismiss();
                    if (t.optInt("status") == 0) {
                        ToastCenterUtil.sucessShowShort(CustomerNameEditActivity.this, t.optString("description"));
                        // Stores the returned customer object through LoginUtil before closing; on
                        // a non-zero status the screen stays open and shows the server's
                        // description.
                        LoginUtil.saveCustomerInfo(CustomerNameEditActivity.this, t.optJSONObject("response"), null);
                        finish();
                    } else {
                        ToastCenterUtil.errorShowShort(CustomerNameEditActivity.this, t.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    dialog.dismiss();
                    // The toast uses the application context, not this activity.
                    ToastCenterUtil.warningShowShort(getApplication(), "服务器出现异常");
                }
            });
        }else{
            ToastCenterUtil.warningShowShort(this,"请填写完整信息");
        }

    }
}
