/*
 * Fills a product parameter screen from a JSON string passed in the fragment arguments. The string
 * is read under the key "paramsFormat" and parsed, and five of its keys are copied into matching
 * TextViews of the inflated layout.
 */
package com.ralsazo.cbyshare.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductParamFragment extends Fragment {
    /**
     * Holds the raw JSON text exactly as it came from the arguments.
     */
    private String paramsFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_param, container, false);
        try {
            // The fragment must be created with arguments that contain this key; the value has to
            // be a JSON object in text form.
            paramsFormat = getArguments().getString("paramsFormat");
            JSONObject params = new JSONObject(paramsFormat);
            TextView textView = (TextView) view.findViewById(R.id.product_param_j);
            // optString returns an empty string when a key is absent, so a missing parameter shows
            // as blank text rather than failing.
            textView.setText(params.optString("j"));
            TextView productParamWeight = (TextView) view.findViewById(R.id.product_param_weight);
            productParamWeight.setText(params.optString("weight"));
            TextView productParamEt = (TextView) view.findViewById(R.id.product_param_et);
            productParamEt.setText(params.optString("et"));
            TextView productParamHoleSite = (TextView) view.findViewById(R.id.product_param_holesite);
            productParamHoleSite.setText(params.optString("pcdHoleSite"));
            TextView productParamBanner = (TextView) view.findViewById(R.id.product_param_banner);
            productParamBanner.setText(params.optString("banner"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
