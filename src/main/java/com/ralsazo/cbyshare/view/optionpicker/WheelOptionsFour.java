/*
 * Drives up to four WheelViews found in a supplied layout, each backed by a JSONArray whose items
 * carry a "code" field. setPicker stores the lists, binds adapters and hides wheels whose list is
 * null. When linkage is on, it also attaches the selection listeners that setLitener builds.
 * Choosing in wheel 1 fetches wheel 2's list over HTTP using the chosen code, and that cascades to
 * wheels 3 and 4 by firing the next listener at index 0. The four list fields are mutable state
 * shared by those async callbacks, getCurrentItems and itemSelected.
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选项选择器(四联)
 */
public class WheelOptionsFour<T> {
	private View view;
	private Context context;
	private WheelView wv_option1;
	private WheelView wv_option2;
	private WheelView wv_option3;
	private WheelView wv_option4;
	/**
	 * Lists backing each wheel. A successful linked request replaces them, so getCurrentItems and
	 * itemSelected read whatever was fetched last.
	 */
	private JSONArray mOptions1Items = null;;
	private JSONArray mOptions2Items = null;;
	private JSONArray mOptions3Items = null;;
	private JSONArray mOptions4Items = null;;
	private boolean linkage = false;
	/**
	 * Built by setLitener and attached in setPicker only when linkage is on. wheelListener_option3
	 * stays null unless list 4 was non-null when setLitener ran.
	 */
	private OnItemSelectedListener wheelListener_option1;
	private OnItemSelectedListener wheelListener_option2;
	private OnItemSelectedListener wheelListener_option3;
	

	public WheelOptionsFour(View view,Context context) {
		super();
		this.view = view;
		this.context = context;
	}

	/**
	 * 四选项选择器
	 * 
	 */
	public void setPicker(JSONArray options1Items, JSONArray options2Items,
			JSONArray options3Items,JSONArray options4Items, boolean linkage) {
		this.linkage = linkage;
		mOptions1Items =options1Items;
		mOptions2Items=options2Items;
		mOptions3Items=options3Items;
		mOptions4Items=options4Items;
		// len is passed to the first wheel's adapter. It stays 4 when lists 2 and 3 are given and
		// becomes 8 when only list 3 is null. It becomes 12 whenever list 2 is null, because that
		// check runs last: lists 2 and 3 both null give 12.
		int len = 4;
		
		if (options4Items == null) {
			len = 4;
		}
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
		// Wheels 2 to 4 are re-set to their current position rather than 0, and a null list leaves
		// that wheel's previous adapter in place.
		wv_option2.setCurrentItem(wv_option2.getCurrentItem());// 初始化时显示的数据
		
		// 选项3
		wv_option3 = (WheelView) view.findViewById(R.id.options3);
		if (mOptions3Items != null) {
			wv_option3.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions3Items));// 设置显示数据
		}
		wv_option3.setCurrentItem(wv_option3.getCurrentItem());// 初始化时显示的数据
		
		// 选项4
		wv_option4 = (WheelView) view.findViewById(R.id.options4);
		if (mOptions4Items != null) {
			wv_option4.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions4Items));// 设置显示数据
		}
		wv_option4.setCurrentItem(wv_option4.getCurrentItem());// 初始化时显示的数据
		
		int textSize =16;
		
		wv_option1.setTextSize(textSize);
		wv_option2.setTextSize(textSize);
		wv_option3.setTextSize(textSize);
		wv_option4.setTextSize(textSize);
		// 没有数据的选项隐藏
		if (mOptions2Items == null)
			wv_option2.setVisibility(View.GONE);
		if (mOptions3Items == null)
			wv_option3.setVisibility(View.GONE);
		if (mOptions4Items == null)
			wv_option4.setVisibility(View.GONE);
		
		// The listeners must exist before the linkage block below reads the fields. Building them
		// here also means wheelListener_option3 depends on list 4 being non-null at this point.
		setLitener();
		
		// 添加联动监听
		if (options2Items != null && this.linkage) {
			// Each link is attached only when the list downstream of it was supplied and linkage
			// is on. For example, a null list 4 leaves wheel 3 with no listener, so changing wheel
			// 3 fetches nothing.
			wv_option1.setOnItemSelectedListener(wheelListener_option1);
		}
		if (options3Items != null  && this.linkage) {
			wv_option2.setOnItemSelectedListener(wheelListener_option2);
		}
		if (options4Items != null  && this.linkage) {
			wv_option3.setOnItemSelectedListener(wheelListener_option3);
		}
	}
	
	public void setLitener(){
		wheelListener_option1 = new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(int index) {
				// The guard skips positions past the list; a list of 5 accepts indexes 0 to 4. The
				// chosen item's "code" is sent as provinceCode.
				if (mOptions1Items!= null && index<=mOptions1Items.length()-1) {
					RequestParams params = new RequestParams();
					params.addParameter("provinceCode", mOptions1Items.optJSONObject(index).optString("code"));
					HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
					httpUtils.sendGETRequest(context, "http://mobile.region-service.example/ipam-getIPAM", params , new ICallBack() {
						
						@Override
						public void onSuccess(JSONObject jsonObject) {
							// response.listForm replaces list 2, and wheel 2 is rebound at index
							// 0. When a third list exists, listener 2 is called directly with
							// index 0, so wheel 3 and then wheel 4 follow the new first entry.
							// onFailure leaves every list as it was.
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
			// Works like listener 1 one level down: the chosen item's code fetches list 3, then
			// listener 3, if it was built, refreshes list 4 from index 0.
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
						
						if (wheelListener_option3 != null) {
							wheelListener_option3.onItemSelected(0);
						}
					}

					@Override
					public void onFailure() {

					}
				});
			}
			}
		};
		if (mOptions4Items != null) {
			wheelListener_option3 = new OnItemSelectedListener() {
				@Override
				public void onItemSelected(int index) {
				// Checks that the positions of wheels 1 and 2, and the requested index, all fall
				// inside their current lists before sending that item's code as areaCode.
				if (wv_option1.getCurrentItem()<=mOptions1Items.length()-1 && wv_option2.getCurrentItem()<=mOptions2Items.length()-1 && index<=mOptions3Items.length()-1) {
						RequestParams params = new RequestParams();
						params.addParameter("areaCode", mOptions3Items.optJSONObject(index).optString("code"));
						HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
						httpUtils.sendGETRequest(context, "http://mobile.region-service.example/ipam-getIPAM", params , new ICallBack() {

							@Override
							public void onSuccess(JSONObject jsonObject) {

								// 第四项首位固定为"全部"
								mOptions4Items  = new JSONArray();
								try {
									JSONObject object = new JSONObject("{\"code\": 100000000,\"id\": 23,\"level\": 4,\"name\": \"全部\",\"parentId\": 110103}");
									mOptions4Items.put(object);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								JSONObject response = jsonObject.optJSONObject("response");
								if (response!=null) {
									JSONArray listForm = response.optJSONArray("listForm");
									for (int i = 0; i < listForm.length(); i++) {
										mOptions4Items.put(listForm.optJSONObject(i));
									}
								}
								wv_option4.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions4Items));// 设置显示数据
								wv_option4.setCurrentItem(0);// 初始化时显示的数据
							}

							@Override
							public void onFailure() {

							}
						});
					}
				}
			};
		}
		
	}
	/**
	 * 设置选项的单位
	 * 
	 */
	public void setLabels(String label1, String label2, String label3,String label4) {
		// A null label skips that wheel, so its label stays as it was.
		if (label1 != null)
			wv_option1.setLabel(label1);
		if (label2 != null)
			wv_option2.setLabel(label2);
		if (label3 != null)
			wv_option3.setLabel(label3);
		if (label4 != null)
			wv_option4.setLabel(label4);
	}

	/**
	 * 设置是否循环滚动
	 * 
	 */
	public void setCyclic(boolean cyclic) {
		// The wheels are looked up in setPicker, so every setter here needs setPicker to have run
		// first.
		wv_option1.setCyclic(cyclic);
		wv_option2.setCyclic(cyclic);
		wv_option3.setCyclic(cyclic);
		wv_option4.setCyclic(cyclic);
	}

	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3,boolean cyclic4) {
		wv_option1.setCyclic(cyclic1);
		wv_option2.setCyclic(cyclic2);
		wv_option3.setCyclic(cyclic3);
		wv_option4.setCyclic(cyclic4);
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
	 * 设置第四项是否循环滚动
	 * 
	 */
	public void setOption4Cyclic(boolean cyclic) {
		wv_option4.setCyclic(cyclic);
	}
	/**
	 * Needs setPicker to have run with a non-null first list, because that list is read without a
	 * null check.
	 */
	public JSONArray getCurrentItems (){
		JSONArray option = new JSONArray();
		// Each element is null when the wheel's index is past its list; a null second, third or
		// fourth list also gives a null element.
		option.put(mOptions1Items.optJSONObject(wv_option1.getCurrentItem()));
		option.put(mOptions2Items == null ? null : mOptions2Items.optJSONObject(wv_option2.getCurrentItem()));
		option.put(mOptions3Items == null ? null : mOptions3Items.optJSONObject(wv_option3.getCurrentItem()));
		option.put(mOptions4Items == null ? null : mOptions4Items.optJSONObject(wv_option4.getCurrentItem()));
		return option;
	}
	
	/**
	 * With linkage on, itemSelected first rebinds lists 2 to 4 at the given positions, and then
	 * all four wheels are set. For example, (1, 2, 0, 0) selects index 1 of list 1 and index 2 of
	 * list 2 from the stored lists; no request is sent here.
	 */
	public void setCurrentItems(int option1, int option2, int option3,int option4) {
		if (linkage) {
			itemSelected(option1, option2, option3,option4);
		}
		wv_option1.setCurrentItem(option1);
		wv_option2.setCurrentItem(option2);
		wv_option3.setCurrentItem(option3);
		wv_option4.setCurrentItem(option4);
	}
	
	/**
	 * Returns the raw wheel positions in wheel order, whereas getCurrentItems maps those positions
	 * to items.
	 */
	public int[] getoption4() {
		int[] currentItems = new int[4];
		currentItems[0] = wv_option1.getCurrentItem();
		currentItems[1] = wv_option2.getCurrentItem();
		currentItems[2] = wv_option3.getCurrentItem();
		currentItems[3] = wv_option4.getCurrentItem();
		return currentItems;
	}

	/**
	 * 联动处理
	 * 重新设置第2、3、4项数据并选中指定位置
	 * @param opt1Select
	 * @param opt2Select
	 * @param opt3Select
	 * @param opt4Select
	 */
	private void itemSelected(int opt1Select, int opt2Select, int opt3Select, int opt4Select) {
		// Only non-null lists get a new adapter, and wheel 1 is left unchanged.
		if (mOptions2Items != null) {
			wv_option2.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions2Items));
			wv_option2.setCurrentItem(opt2Select);
		}
		if (mOptions3Items != null) {
			wv_option3.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions3Items));
			wv_option3.setCurrentItem(opt3Select);
		}
		if (mOptions4Items != null) {
			wv_option4.setAdapter(new ArrayWheelAdapter<JSONObject>(mOptions4Items));
			wv_option4.setCurrentItem(opt4Select);
		}

	}
}
