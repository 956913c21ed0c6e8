/*
 * Shows wallet transaction rows, each with a type description, time, signed amount and status. Row
 * views are reused through a ViewHolder stored in the view's tag.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.WalletDetail;

import java.util.ArrayList;

public class WalletDetailAdapter extends BaseAdapter{

	private Context context;
	ArrayList<WalletDetail> wdlist;
	
	public WalletDetailAdapter(Context context,ArrayList<WalletDetail> wdlist){
		
		this.context=context;
		
		this.wdlist=wdlist;
		
	}
	
	@Override
	public int getCount() {
		
		return wdlist.size();
		
	}

	@Override
	public Object getItem(int position) {
		
		return wdlist.get(position);
		
	}

	@Override
	public long getItemId(int position) {
		
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		
		// The four text views are looked up once per inflated row and cached in the tag. Recycled
		// rows skip the lookups.
		if(convertView==null){
			
			convertView=LayoutInflater.from(context).inflate(R.layout.wallet_detail_item, null);
			viewHolder=new ViewHolder();
			viewHolder.tv_detail_wd=(TextView) convertView.findViewById(R.id.tv_detail_wd);
			viewHolder.tv_detail_time=(TextView) convertView.findViewById(R.id.tv_detail_time);
			viewHolder.tv_sum=(TextView) convertView.findViewById(R.id.tv_sum);
			viewHolder.tv_detail_status=(TextView) convertView.findViewById(R.id.tv_detail_status);
			convertView.setTag(viewHolder);
			
		}else{
			
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
			WalletDetail wd=wdlist.get(position);
			
				viewHolder.tv_detail_wd.setText(wd.getTradeDetailTypeDesc());
					
					viewHolder.tv_detail_time.setText(wd.getTradeTime());
					
					// The sign defaults to plus, and any tradeOverallType containing expend
					// anywhere switches it to minus. Example: a sum of 50 with type expend shows
					// -50, and with any other type shows +50.
					String plass="+";
			
					String tradeOverallType=wd.getTradeOverallType();
				
					if(tradeOverallType.contains("expend")){
						
						plass="-";
						
					}
					
					// The sum is joined to the sign exactly as getSum returns it, with no
					// formatting.
					viewHolder.tv_sum.setText(plass+wd.getSum());
					
					viewHolder.tv_detail_status.setText(wd.getStatusDesc());
		
		return convertView;
	}
	
	/**
	 * Holds the four text views of one row.
	 */
	class ViewHolder{
		
		TextView tv_detail_wd;
		
		TextView tv_detail_time;
		
		TextView tv_sum;
		
		TextView tv_detail_status;
		
		
	}
	
}
