/*
 * Shows a JSON array of address objects as list rows and sends each row's actions back to the
 * owning AddressListActivity. getView fills a cached ViewHolder from one object. The edit area
 * starts AddAddressActivity in update mode with the object's JSON. Delete and the default checkbox
 * call the activity with the object's addid and row position. Tapping the row hands the JSON to
 * toSubmitOrderPage. The adapter reads the array it was given directly and keeps no copy of its
 * own.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.AddAddressActivity;
import com.ralsazo.cbyshare.activity.AddressListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddrListAdapter extends BaseAdapter {

	private JSONArray array; 
	private AddressListActivity context;
	public AddrListAdapter(AddressListActivity context,JSONArray array){
		this.context=context;
		this.array=array;
	}
	public int getCount() {
		return array.length();
	}

	public Object getItem(int position) {
		// optJSONObject yields null when the entry is not a JSON object, rather than throwing.
		return array.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView= View.inflate(context, R.layout.adapter_address, null);
			holder=new ViewHolder();
			holder.name=(TextView) convertView.findViewById(R.id.addresscell_name);
			holder.phone=(TextView) convertView.findViewById(R.id.addresscell_phone);
			holder.address=(TextView) convertView.findViewById(R.id.addresscell_addr);
			holder.edit=(LinearLayout) convertView.findViewById(R.id.addresscell_edit);
			holder.delete=(LinearLayout) convertView.findViewById(R.id.addresscell_delete);
			holder.setDefault=(CheckBox) convertView.findViewById(R.id.addresscell_default);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Every listener below is set again on each bind, because a recycled row would otherwise
		// act on the object and position it showed before.
		final JSONObject object = array.optJSONObject(position);
		holder.name.setText(object.optString("name"));
		holder.phone.setText(object.optString("phone"));
		// Missing keys give empty strings, so an address with only addrDesc "A" and addressdetail
		// "C" shows as "A  C" with a double space.
		holder.address.setText(object.optString("addrDesc")+" "+object.optString("town")+" "+object.optString("addressdetail"));
		holder.edit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(context, AddAddressActivity.class);
				intent.putExtra("addressType", "update");
				intent.putExtra("addinfo",object.toString());
				context.startActivity(intent);
			}
		});
		holder.delete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				context.deleteAddress(object.optString("addid"),position);
			}
		});
		// Both branches are needed because a recycled checkbox keeps the checked state of its
		// previous row, and only the exact string "1" counts as default. A click toggles the box
		// locally before setDefault runs, and it reflects defaultStatus again only on the next
		// bind.
		if ("1".equals(object.optString("defaultStatus"))) {
			holder.setDefault.setChecked(true);
		}else{
			holder.setDefault.setChecked(false);
		}
		holder.setDefault.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				context.setDefault(object.optString("addid"),position);
			}
		});
		
		convertView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				context.toSubmitOrderPage(object.toString());
			}
		});
		
		return convertView;
	}
	private class ViewHolder{
		private TextView name;
		private TextView phone;
		private TextView address;
		private LinearLayout edit;
		private LinearLayout delete;
		private CheckBox setDefault;
	}

}
