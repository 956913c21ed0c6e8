/*
 * Shows a list of coin records, one row per MyJinbi with its operation text, date and signed
 * amount. getView reuses row views through a tag-held holder. It formats each amount so that gains
 * carry an explicit plus sign.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.module.MyJinbi;

import java.util.List;

public class MyJinbiAdapter extends BaseAdapter{

    private Context context;
    private List<MyJinbi> myJinbis;

    public MyJinbiAdapter(Context context, List<MyJinbi> myJinbis) {

        this.context = context;
        this.myJinbis = myJinbis;
    }

    @Override
    public int getCount() {
        return myJinbis.size();
    }

    @Override
    public Object getItem(int position) {
        return myJinbis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyJinbi myJinbi = myJinbis.get(position);
        viewHolder vholder = null;
        // The holder is read back from the tag on both paths, so a newly inflated row and a
        // recycled one are bound by the same code below.
        if(convertView==null){
            convertView = View.inflate(context, R.layout.f_item_myjinbi, null);
            vholder = new viewHolder();
            vholder.tvOperate = (TextView) convertView.findViewById(R.id.tvOperate);
            vholder.tvTime= (TextView)convertView.findViewById(R.id.tvTime);
            vholder.tvGold= (TextView)convertView.findViewById(R.id.tvGold);
            convertView.setTag(vholder);
        }
        vholder = (viewHolder)convertView.getTag();
        vholder.tvOperate.setText(myJinbi.getOperate());
        vholder.tvTime.setText(myJinbi.getDate());
        // Zero and positive amounts get a "+" prefix, so 5 shows "+5" and 0 shows "+0". Negative
        // numbers already carry their minus sign, so -3 shows "-3". The empty-string concatenation
        // keeps setText from reading the number as a resource id.
        if(myJinbi.getNum()>=0)
        {
            vholder.tvGold.setText("+"+myJinbi.getNum());
        }else{
            vholder.tvGold.setText(""+myJinbi.getNum());
        }

        return convertView;
    }

    private class viewHolder{
        TextView tvOperate,tvTime,tvGold;
    }

}
