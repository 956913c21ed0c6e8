/*
 * Shows a product after-sale screen with four tappable rows: the view is inflated first, and once
 * the host activity is created the rows are looked up, given this fragment as their shared click
 * listener, and have every direct child's text set to black. The rows are found through the
 * activity rather than through the fragment's own view, so they must be in the activity's view
 * hierarchy by the time onActivityCreated runs.
 */
package com.ralsazo.cbyshare.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

public class ProductAftersaleFragment extends Fragment implements View.OnClickListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_aftersale, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each of the four ids must resolve to a LinearLayout in the activity's current hierarchy;
        // the cast assumes that type, and a missing id leaves a null that the setOnClickListener
        // calls below would dereference.
        LinearLayout productConsulte = (LinearLayout) getActivity().findViewById(R.id.productConsulte);
        LinearLayout inventoryConsulte = (LinearLayout) getActivity().findViewById(R.id.inventoryConsulte);
        LinearLayout invoiceConsulte = (LinearLayout) getActivity().findViewById(R.id.invoiceConsulte);
        LinearLayout paymentConsulte = (LinearLayout) getActivity().findViewById(R.id.paymentConsulte);
        // One listener instance serves all four rows, so any handling in onClick has to tell the
        // rows apart by the clicked view's id.
        productConsulte.setOnClickListener(this);
        inventoryConsulte.setOnClickListener(this);
        invoiceConsulte.setOnClickListener(this);
        paymentConsulte.setOnClickListener(this);
        // Runs after the listeners are attached and repeats the four lookups itself, so it depends
        // on the same ids being present.
        initColor();
    }

    @Override
    public void onClick(View view) {
    }

    private void showEvaluate(int evaType) {
    }

    /**
     * Every direct child of each row is cast to TextView, so a row holding any other widget type
     * would throw ClassCastException; for example, a row with three TextView children gets all
     * three painted Color.BLACK, and an empty row is skipped because its loop runs zero times.
     */
    private void initColor(){
        LinearLayout productConsulte = (LinearLayout) getActivity().findViewById(R.id.productConsulte);
        for(int i = 0; i < productConsulte.getChildCount(); i++) {
            TextView child = (TextView) productConsulte.getChildAt(i);
            child.setTextColor(Color.BLACK);
        }

        LinearLayout inventoryConsulte = (LinearLayout) getActivity().findViewById(R.id.inventoryConsulte);
        for(int i = 0; i < inventoryConsulte.getChildCount(); i++) {
            TextView child = (TextView) inventoryConsulte.getChildAt(i);
            child.setTextColor(Color.BLACK);
        }

        LinearLayout invoiceConsulte = (LinearLayout) getActivity().findViewById(R.id.invoiceConsulte);
        for(int i = 0; i < invoiceConsulte.getChildCount(); i++) {
            TextView child = (TextView) invoiceConsulte.getChildAt(i);
            child.setTextColor(Color.BLACK);
        }

        LinearLayout paymentConsulte = (LinearLayout) getActivity().findViewById(R.id.paymentConsulte);
        for(int i = 0; i < paymentConsulte.getChildCount(); i++) {
            TextView child = (TextView) paymentConsulte.getChildAt(i);
            child.setTextColor(Color.BLACK);
        }
    }
}
