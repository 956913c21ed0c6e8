/*
 * Shows car series as collapsible rows, each with a series-name header and a nested LinearLayout
 * holding one TextView per car name. Tapping the header toggles the car list, a divider line and
 * the arrow icon between expanded and collapsed. Every bind rebuilds the car list and resets the
 * row to collapsed, so expansion is not kept when a row is recycled or the list is redrawn.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.CarSeries;

import java.util.ArrayList;

public class CarSeriesOutAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CarSeries> list;

    public CarSeriesOutAdapter(Context context, ArrayList<CarSeries> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.car_series_out_listview, null);
            holder = new ViewHolder();
            holder.tv_series_name = (TextView) view.findViewById(R.id.tv_series_name);
            holder.tv_line_out = (TextView) view.findViewById(R.id.tv_line_out);
            holder.ll_in_cars = (LinearLayout) view.findViewById(R.id.ll_in_cars);
            holder.rl_car_series = (RelativeLayout) view.findViewById(R.id.rl_car_series);
            holder.iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
            // Attached only once, at inflate time. It finds its views from the clicked header and
            // its parent rather than from the holder, so it acts on whatever data the reused row
            // shows. The cast requires the header's parent to be a LinearLayout holding ll_in_cars
            // and tv_line_out.
            holder.rl_car_series.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinearLayout parent = (LinearLayout) view.getParent();
                    LinearLayout ll = (LinearLayout) parent.findViewById(R.id.ll_in_cars);
                    ImageView iv_d = (ImageView) view.findViewById(R.id.iv_detail);
                    TextView tv_line_out = (TextView) parent.findViewById(R.id.tv_line_out);
                    if (ll.getVisibility() == View.GONE) {
                        ll.setVisibility(View.VISIBLE);
                        tv_line_out.setVisibility(View.VISIBLE);
                        iv_d.setImageResource(R.mipmap.triangle_red_down);
                    } else {
                        ll.setVisibility(View.GONE);
                        tv_line_out.setVisibility(View.GONE);
                        iv_d.setImageResource(R.mipmap.triangle_red_right);
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CarSeries cs = list.get(i);
        String s_name = cs.getSeries_name();
        ArrayList<String> cars = cs.getCar_names();

        holder.tv_series_name.setText(s_name);
        // Clearing first stops a recycled row from keeping the previous series' car names above
        // the new ones. An empty car list leaves the area blank.
        holder.ll_in_cars.removeAllViews();
        for (int j = 0; j < cars.size(); j++) {
            TextView tv = new TextView(context);
            tv.setTextColor(context.getResources().getColor(R.color.black));
            tv.setText(cars.get(j));
            holder.ll_in_cars.addView(tv);
        }
        // Forces the collapsed state to match the right-pointing arrow, which the click handler's
        // GONE check relies on to decide which way to toggle.
        holder.ll_in_cars.setVisibility(View.GONE);
        holder.tv_line_out.setVisibility(View.GONE);
        holder.iv_detail.setImageResource(R.mipmap.triangle_red_right);

        return view;
    }

    class ViewHolder {
        TextView tv_series_name;
        TextView tv_line_out;
        LinearLayout ll_in_cars;
        RelativeLayout rl_car_series;
        ImageView iv_detail;
    }
}
