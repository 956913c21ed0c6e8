/*
 * Shows one product's details in three tabs (introduction, parameters and after-sale service),
 * each backed by a fragment placed in the product_fragment container. onCreate fetches the child
 * item's detail using the "childitemId" extra and stores the paramsFormat and serviceAfterSale
 * strings from the response. It then opens the tab named by the "key" extra and unlocks the other
 * tabs. Tab clicks go through onClick, which creates a tab's fragment once, tracks it in
 * fragments, hides whichever is visible and shows the chosen one. initColor resets every label to
 * black before the chosen one is painted red.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.fragment.ProductAftersaleFragment;
import com.ralsazo.cbyshare.fragment.ProductIntroduceFragment;
import com.ralsazo.cbyshare.fragment.ProductParamFragment;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DetailPageDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both are filled from the detail response and read only when the parameter or after-sale
     * fragment is first created, so a fragment keeps the value present at that moment.
     */
    private String paramsFormat;
    private String serviceAfterSale;

    /**
     * Each fragment is created at most once and then reused through hide/show; null means that tab
     * has not been opened in this instance.
     */
    private ProductIntroduceFragment pif;
    private ProductParamFragment ppf;
    private ProductAftersaleFragment paf;

    /**
     * Every fragment created here, in creation order; getCurrentFragment scans it to find the
     * visible one.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private String key;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailpage_details);
        ImageView roll_back = (ImageView) findViewById(R.id.details_roll_back);
        roll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailPageDetailsActivity.this.finish();
            }
        });

        queue = Volley.newRequestQueue(this);
        TextView product_into = (TextView) findViewById(R.id.product_introduce);
        TextView product_param = (TextView) findViewById(R.id.product_param);
        TextView product_afSale = (TextView) findViewById(R.id.product_afterSale);
        product_into.setOnClickListener(this);
        product_param.setOnClickListener(this);
        product_afSale.setOnClickListener(this);
        // The parameter and after-sale tabs stay disabled until the detail response arrives,
        // because their fragments take their arguments from it; the introduction tab works at
        // once.
        product_param.setClickable(false);
        product_afSale.setClickable(false);

        // After recreation the framework re-adds the old fragments under their tags while pif, ppf
        // and paf start null, so removing them stops onClick from stacking a second copy into the
        // same container.
        if (savedInstanceState != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            for (String tag : new String[]{"introduce", "param", "afterSale"}) {
                Fragment restored = fm.findFragmentByTag(tag);
                if (restored != null) {
                    transaction.remove(restored);
                }
            }
            transaction.commit();
        }

        initColor();

        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        String childItemId = intent.getStringExtra("childitemId");
        RequestParams params = new RequestParams();

        params.addParameter("childid", childItemId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://mobile.mall.example/appDetail/AppDetailPage!showChildItemDetailByIdNew", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("result", jsonObject.toString());
                String result = jsonObject.optString("result");
                // Only result "1" stores the data and unlocks the tabs; any other result leaves
                // parameters and after-sale disabled.
                if ("1".equals(result)) {
                    serviceAfterSale = jsonObject.optJSONObject("response").optString("serviceAfterSale");
                    paramsFormat = jsonObject.optJSONObject("response").optString("paramsFormat");
                    setDefaultFragment(key);
                    TextView product_into = (TextView) findViewById(R.id.product_introduce);
                    TextView product_param = (TextView) findViewById(R.id.product_param);
                    TextView product_afSale = (TextView) findViewById(R.id.product_afterSale);
                    product_into.setClickable(true);
                    product_param.setClickable(true);
                    product_afSale.setClickable(true);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Opens the first tab once the detail has loaded. Only key "introduce" adds and shows a
     * fragment and colours its label red; any other key commits an empty transaction.
     * commitAllowingStateLoss lets the commit go through even if the response lands after the
     * activity has saved its state.
     */
    private void setDefaultFragment(String key) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if ("introduce".equals(key)) {
            if (pif == null) {
                pif = new ProductIntroduceFragment();
                fragments.add(pif);
                transaction.add(R.id.product_fragment, pif, "introduce");
            }
            transaction.show(pif);
            ((TextView) findViewById(R.id.product_introduce)).setTextColor(Color.RED);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Found before any change so the previous tab can be hidden; hiding instead of removing
        // keeps each fragment's view and state across tab switches.
        Fragment currentFragment = getCurrentFragment();
        initColor();
        switch (view.getId()) {
            case R.id.product_introduce:
                TextView product_introduce = (TextView) findViewById(R.id.product_introduce);
                product_introduce.setTextColor(Color.RED);
                if (pif == null) {
                    pif = new ProductIntroduceFragment();
                    fragments.add(pif);
                    transaction.add(R.id.product_fragment, pif, "introduce");
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.show(pif);
                break;
            case R.id.product_param:
                TextView product_param = (TextView) findViewById(R.id.product_param);
                product_param.setTextColor(Color.RED);
                if (ppf == null) {
                    ppf = new ProductParamFragment();
                    fragments.add(ppf);
                    // Arguments are attached only when the fragment is created, so a later click
                    // reuses the fragment without passing paramsFormat again.
                    Bundle bundle = new Bundle();
                    bundle.putString("paramsFormat", paramsFormat);
                    ppf.setArguments(bundle);
                    transaction.add(R.id.product_fragment, ppf, "param");
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.show(ppf);
                break;
            case R.id.product_afterSale:
                TextView product_afterSale = (TextView) findViewById(R.id.product_afterSale);
                product_afterSale.setTextColor(Color.RED);
                if (paf == null) {
                    paf = new ProductAftersaleFragment();
                    fragments.add(paf);
                    Bundle bundle = new Bundle();
                    bundle.putString("serviceAfterSale", serviceAfterSale);
                    paf.setArguments(bundle);
                    transaction.add(R.id.product_fragment, paf, "afterSale");
                }
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                transaction.show(paf);
                break;
        }
        transaction.commit();
    }

    /**
     * Returns the first tracked fragment that is attached and visible, or null before any tab is
     * shown. Example: after opening introduce then param, pif is hidden and ppf visible, so ppf is
     * returned.
     */
    private Fragment getCurrentFragment() {
        Fragment fragment = null;
        for (Fragment temp : fragments) {
            if (temp != null && temp.isAdded() && temp.isVisible()) {
                fragment = temp;
                break;
            }
        }
        return fragment;
    }

    /**
     * Every child of details_viewManager is cast to TextView, so that layout must hold only the
     * tab labels.
     */
    private void initColor() {
        LinearLayout details_viewManager = (LinearLayout) findViewById(R.id.details_viewManager);
        for (int i = 0; i < details_viewManager.getChildCount(); i++) {
            ((TextView) details_viewManager.getChildAt(i)).setTextColor(Color.BLACK);
        }
    }

    /**
     * Stops the Volley queue created in onCreate so its dispatch threads end with the activity.
     */
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
