/*
 * Shows a dialog of three or four linked wheels and hands the chosen JSON items to a listener. The
 * constructor's num picks the helper: 4 builds a WheelOptionsFour, and any other value hides the
 * fourth wheel and builds a WheelOptionsThree. The selection, label and cyclic setters branch on
 * num the same way. Callers construct the dialog, load lists through the setPicker overload that
 * matches num, may preselect positions, and register an OnOptionsSelectListener before the user
 * presses submit; cancel only dismisses.
 */
package com.ralsazo.cbyshare.view.optionpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.view.BasePickerView;
import com.ralsazo.cbyshare.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义条件选择器
 */
public class OptionsPickerView<T> extends BasePickerView implements
		View.OnClickListener {
	/**
	 * Set as view tags on the two buttons so a single onClick can tell them apart by comparing
	 * strings.
	 */
	private static final String TAG_SUBMIT = "submit";
	private static final String TAG_CANCEL = "cancel";
	private OnOptionsSelectListener optionsSelectListener;// 选项选中事件监听
	private View btnSubmit, btnCancel;// 确定,取消按钮
	private TextView tvTitle;// 标题
	WheelOptionsThree wheelOptionsThree;
	WheelOptionsFour wheelOptionsFour;
	/**
	 * Wheel count; in the constructor and setters only the value 4 selects the four-wheel helper,
	 * and anything else selects the three-wheel one.
	 */
	private int num =3;

	public OptionsPickerView(Context context,int num) {
		super(context);
		this.num = num;
		// Both modes inflate the same four-wheel layout; three-wheel mode hides options4 below.
		LayoutInflater.from(context).inflate(R.layout.pickerview_optionsfour,
				contentContainer);
		// 转轮, 三选项时隐藏第四个转轮
		View view =  findViewById(R.id.optionspicker);
		if (num==4) {
			 wheelOptionsFour = new WheelOptionsFour(view, context);
		}else {
			findViewById(R.id.options4).setVisibility(View.GONE);
			 wheelOptionsThree = new WheelOptionsThree(view, context);
		}
		// -----确定和取消按钮
		btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setTag(TAG_SUBMIT);
		btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setTag(TAG_CANCEL);
		btnSubmit.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}
	/**
	 * 四选项 选择器
	 * 
	 */
	public void setPicker(JSONArray options1Items, JSONArray options2Items,
			JSONArray options3Items,JSONArray options4Items, boolean linkage) {
		// Valid only when the dialog was constructed with num 4, because wheelOptionsFour is
		// created only in that case.
		wheelOptionsFour.setPicker(options1Items, options2Items, options3Items, options4Items, linkage);
	}

	/**
	 * 三选项选择器
	 * 
	 */
	public void setPicker(JSONArray options1Items, JSONArray options2Items,
			JSONArray options3Items, boolean linkage) {
		// Valid only when num was not 4, because wheelOptionsThree is created only in that case.
		wheelOptionsThree.setPicker(options1Items, options2Items, options3Items, linkage);
	}

	/**
	 * 设置选中的item位置
	 * 
	 */
	public void setSelectOptions(int option1) {
		if (num == 4) {
			// Positions that are not given reset to 0. For example, setSelectOptions(2) selects
			// index 2 on the first wheel and the first entry on each of the other wheels.
			wheelOptionsFour.setCurrentItems(option1, 0, 0,0);
		}else {
			wheelOptionsThree.setCurrentItems(option1, 0, 0);
		}
	}

	/**
	 * 设置选中的item位置
	 * 
	 */
	public void setSelectOptions(int option1, int option2) {
		if (num == 4) {
			wheelOptionsFour.setCurrentItems(option1, option2, 0, 0);
		}else {
			wheelOptionsThree.setCurrentItems(option1, option2, 0);
		}
	}
	/**
	 * 设置选中的item位置
	 * 
	 */
	public void setSelectOptions(int option1, int option2, int option3) {
		if (num == 4) {
			wheelOptionsFour.setCurrentItems(option1, option2, option3, 0);
		}else {
			wheelOptionsThree.setCurrentItems(option1, option2, option3);
		}
	}
	
	/**
	 * 标签
	 * 
	 */
	public void setLabels(String label1, String label2, String label3,String label4) {
		// In three-wheel mode label4 is ignored.
		if (num == 4) {
			wheelOptionsFour.setLabels(label1, label2, label3,label4);
		}else {
			wheelOptionsThree.setLabels(label1, label2, label3);
		}
	}

	/**
	 * 是否循环滚动
	 * 
	 */
	public void setCyclic(boolean cyclic) {
		if (num == 4) {
			wheelOptionsFour.setCyclic(cyclic);
		}else {
			wheelOptionsThree.setCyclic(cyclic);
		}
	}

	/**
	 * 是否循环滚动
	 * 
	 */
	public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3, boolean cyclic4) {
		if (num == 4) {
			wheelOptionsFour.setCyclic(cyclic1,cyclic2,cyclic3,cyclic4);
		}else {
			wheelOptionsThree.setCyclic(cyclic1,cyclic2,cyclic3);
		}
	}
	@Override
	public void onClick(View v) {
		// The constructor sets the tag on both buttons to one of the two constants.
		String tag = (String) v.getTag();
		if (tag.equals(TAG_CANCEL)) {
			dismiss();
			return;
		} else {
			// Submit reads the wheels only when a listener is registered, and the dialog closes
			// either way. Three-wheel mode passes null as the fourth item, and any item can be
			// null when its wheel points past its list.
			if (optionsSelectListener != null) {
				if (num==3) {
					JSONArray option = wheelOptionsThree.getCurrentItems();
					optionsSelectListener.onOptionsSelect(option.optJSONObject(0),option.optJSONObject(1),option.optJSONObject(2),null);
				}else {
					JSONArray option = wheelOptionsFour.getCurrentItems();
					optionsSelectListener.onOptionsSelect(option.optJSONObject(0),option.optJSONObject(1),option.optJSONObject(2),option.optJSONObject(3));
				}
			}
			dismiss();
			return;
		}

	}

	/**
	 * Receives one JSON item per wheel; the fourth argument is null for a three-wheel picker.
	 */
	public interface OnOptionsSelectListener {
		public void onOptionsSelect(JSONObject options1Item,JSONObject options2Item, JSONObject options3Item, JSONObject options4Item);
	}

	public void setOnoptionsSelectListener(
			OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	/**
	 * tvTitle is looked up in the constructor, so this works any time after construction.
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

}
