/*
 * Three-wheel form of the linked picker logic. setPicker binds up to three JSONArray lists to the
 * options1 to options3 wheels, hides wheels that have no list, and with linkage on attaches the
 * listeners from setLitener. Choosing in wheel 1 fetches list 2 by provinceCode and, if a third
 * list exists, at once fires listener 2 for index 0, which fetches list 3 by cityCode. The list
 * fields are shared by those async callbacks and the read methods.
 */
package com.ralsazo.cbyshare.view.optionpicker;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.ArrayWheelAdapter;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选项选择器(三联) 
 */
public class WheelOptionsThree {
	private View view;
	private Context context;
	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;
	/**
	 * Lists backing the wheels; the linked requests replace lists 2 and 3 when they succeed.
	 */
	private JSONArray mOptions1Items = null;;
	private JSONArray mOptions2Items = null;;
	private JSONArray mOptions3Items = null;;
	private boolean linkage = false;
	private OnItemSelectedListener wheelListener_option1;
	private OnItemSelectedListener wheelListener_option2;

	public WheelOptionsThree(View view ,Context context) {
		super();
		this.view = view;
		this.context = context;
	}

	/**
	 * 三选项选择器
	 * 
	 */
	public void setPicker(JSONArray options1Items, JSONArray options2Items,
			JSONArray options3Items, boolean linkage) {
		this.linkage = linkage;
		mOptions1Items =options1Items;
		mOptions2Items=options2Items;
		mOptions3Items=options3Items;
		// len goes to the first wheel's adapter: 4 with both lists, 8 when only list 3 is null,
		// and 12 whenever list 2 is null, since that check runs last.
		int len = 4;
		
		if (mOptions3Items == null) {
			len = 8;
		}
		if (mOptions2Items == null) {
			len = 12;
		}
		// 选项1
		wv_option1 = (WheelView) view.findViewById(R.id.options1);
		wv_option1.setAdapter(new ArrayWheelAdapter<JSONObject>(
				mOptions1Items,len));// 设置显示数据
		wv_option1.setCurrentItem(0);// 初始化时显示的数据

		// 选项2
		wv_option2 = (WheelView) view.findViewById(R.id.options2);
		if (mOptions2Items!= null) {
			wv_option2.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions2Items));// 设置显示数据
		}
		// Wheels 2 and 3 keep their current position, and a null list leaves the wheel's earlier
		// adapter bound.
		wv_option2.setCurrentItem(wv_option2.getCurrentItem());// 初始化时显示的数据
		
		// 选项3
		wv_option3 = (WheelView) view.findViewById(R.id.options3);
		if (mOptions3Items != null) {
			wv_option3.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions3Items));// 设置显示数据
		}
		wv_option3.setCurrentItem(wv_option3.getCurrentItem());// 初始化时显示的数据
		
		int textSize =16;
		
		wv_option1.setTextSize(textSize);
		wv_option2.setTextSize(textSize);
		wv_option3.setTextSize(textSize);
		// 没有数据的选项隐藏
		if (mOptions2Items == null)
			wv_option2.setVisibility(View.GONE);
		if (mOptions3Items == null)
			wv_option3.setVisibility(View.GONE);
		
		
		// The listeners must exist before the linkage block below attaches them.
		setLitener();
		
		// 添加联动监听
		if (options2Items != null && this.linkage) {
			// A link is attached only when the downstream list was supplied and linkage is on. A
			// null list 3 therefore means wheel 2 changes fetch nothing.
			wv_option1.setOnItemSelectedListener(wheelListener_option1);
		}
		if (options3Items != null  && this.linkage) {
			wv_option2.setOnItemSelectedListener(wheelListener_option2);
		}
		
	}
	
	public void setLitener(){
		wheelListener_option1 = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				// Positions past list 1 are ignored; a list of 5 accepts indexes 0 to 4. The
				// item's "code" becomes provinceCode.
				if (mOptions1Items!= null && index<=mOptions1Items.length()-1) {
					RequestParams params = new RequestParams();
					params.addParameter("provinceCode", mOptions1Items.optJSONObject(index).optString("code"));
					HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
					httpUtils.sendGETRequest(context, "http://mobile.region-service.example/ipam-getIPAM", params , new ICallBack() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {
							// response.listForm replaces list 2, and wheel 2 restarts at 0. If a
							// third list is in use, listener 2 runs for index 0 so wheel 3
							// matches. Failure changes nothing.
							mOptions2Items = jsonObject.optJSONObject("response").optJSONArray("listForm");
							wv_option2.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions2Items));// 设置显示数据
							wv_option2.setCurrentItem(0);// 初始化时显示的数据
							
							if (mOptions3Items!=null) {
								wheelListener_option2.onItemSelected(0);
							}
						}
						
						@Override
						public void onFailure() {
							
						}
					});
				}
			}
		};
		wheelListener_option2 = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
			// Same pattern for list 3 by cityCode. Wheel 3 ends the chain, so nothing fires after
			// it.
			if (mOptions2Items!= null && index<=mOptions2Items.length()-1) {
				RequestParams params = new RequestParams();
				params.addParameter("cityCode", mOptions2Items.optJSONObject(index).optString("code"));
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(context, "http://mobile.region-service.example/ipam-getIPAM", params , new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						mOptions3Items = jsonObject.optJSONObject("response").optJSONArray("listForm");
						wv_option3.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions3Items));// 设置显示数据
						wv_option3.setCurrentItem(0);// 初始化时显示的数据
					}

					@Override
					public void onFailure() {

					}
				});
			}
		}
	};
		
		
	}
	
	
	
	/**
	 * 设置选项的单位
	 * 
	 */
	public void setLabels(String label1, String label2, String label3) {
		// A null label leaves that wheel untouched.
		if (label1 != null)
			wv_option1.setLabel(label1);
		if (label2 != null)
			wv_option2.setLabel(label2);
		if (label3 != null)
			wv_option3.setLabel(label3);
	}

	/**
	 * 设置是否循环滚动
	 * 
	 */
	public void setCyclic(boolean cyclic) {
		// Needs setPicker first, because the wheels are looked up there.
		wv_option1.setCyclic(cyclic);
		wv_option2.setCyclic(cyclic);
		wv_option3.setCyclic(cyclic);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
		wv_option1.setCyclic(cyclic1);
		wv_option2.setCyclic(cyclic2);
		wv_option3.setCyclic(cyclic3);
	}

	/**
	 * 设置第二项是否循环滚动
	 * 
	 */
	public void setOption2Cyclic(boolean cyclic) {
		wv_option2.setCyclic(cyclic);
	}

	/**
	 * 设置第三项是否循环滚动
	 * 
	 */
	public void setOption3Cyclic(boolean cyclic) {
		wv_option3.setCyclic(cyclic);
	}
	
	/**
	 * Needs a non-null first list from setPicker, because that list is read without a null check.
	 */
	public JSONArray getCurrentItems (){
		JSONArray option = new JSONArray();
		// An index past a list, or a missing list, yields a null element.
		option.put(mOptions1Items.optJSONObject(wv_option1.getCurrentItem()));
		option.put(mOptions2Items == null ? null : mOptions2Items.optJSONObject(wv_option2.getCurrentItem()));
		option.put(mOptions3Items == null ? null : mOptions3Items.optJSONObject(wv_option3.getCurrentItem()));
		return option;
	}
	
	/**
	 * With linkage on, lists 2 and 3 are rebound at the given positions first. The stored lists
	 * are used and no request is sent.
	 */
	public void setCurrentItems(int option1, int option2, int option3) {
		if (linkage) {
			itemSelected(option1, option2, option3);
		}
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
		wv_option3.setCurrentItem(option3);
	}
	
	/**
	 * Raw positions in wheel order, not the items they point to.
	 */
	public int[] getoption3() {
		int[] currentItems = new int[3];
		currentItems[0] = wv_option1.getCurrentItem();
		currentItems[1] = wv_option2.getCurrentItem();
		currentItems[2] = wv_option3.getCurrentItem();
		return currentItems;
	}

	/**
	 * 联动处理
	 * 重新设置第2、3项数据并选中指定位置
	 * @param opt1Select
	 * @param opt2Select
	 * @param opt3Select
	 */
	private void itemSelected(int opt1Select, int opt2Select, int opt3Select) {
		// Only non-null lists are rebound, and wheel 1 is left unchanged.
		if (mOptions2Items != null) {
			wv_option2.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions2Items));
			wv_option2.setCurrentItem(opt2Select);
		}
		if (mOptions3Items != null) {
			wv_option3.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions3Items));
			wv_option3.setCurrentItem(opt3Select);
		}

	}
}
