/*
 * Shows a product introduction page. onCreateView inflates the layout and sends a GET with a
 * childid parameter taken from the host activity's childitemId extra. When the answer comes, it
 * loads the returned URL into the WebView with JavaScript enabled and a single-column layout.
 * onDestroyView sets webView to null, so an answer that arrives after the view is gone is dropped
 * by the null check.
 */
package com.ralsazo.cbyshare.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * Introduction tab of DetailPageDetailsActivity: asks for the introduction page URL of the child
 * item in the activity's "childitemId" extra and shows that page in a WebView.
 */
public class ProductIntroduceFragment extends Fragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_introduce, container, false);
        webView = (WebView) view.findViewById(R.id.wv_introduce);
        RequestParams params = new RequestParams();
        params.addParameter("childid", getActivity().getIntent().getStringExtra("childitemId"));
        new HttpVolleyChebyUtils().sendGETRequest(getActivity(), "http://api.carshop.example/appDetail/AppDetailPage!showChildItemIntroduceById", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String introduceURL = jsonObject.optString("response");
                // As in DetailPageActivity: only a status 0 answer holding a web address is shown.
                if (jsonObject.optInt("status") == 0 && introduceURL.contains("http") && webView != null) {
                    // These settings are applied only once a usable answer has arrived, just
                    // before the page loads.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    webView.loadUrl(introduceURL);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView = null;
    }
}
