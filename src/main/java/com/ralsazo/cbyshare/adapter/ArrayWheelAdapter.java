package com.ralsazo.cbyshare.adapter;

import com.bigkoo.pickerview.adapter.WheelAdapter;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	
    // items
	private ArrayList items=new ArrayList();
    // length
    private int length;
    
    /**
     * Constructor
     * @param list the items
     * @param length the max items length
     */
    public ArrayWheelAdapter(JSONArray list, int length) {
    	// Stores length but nothing in this class reads it.
    	this.length=length;
    	for (int i = 0; i < list.length(); i++) {
			// Each entry must be a JSON object; a non-object entry makes optJSONObject return null
			// and this line throw.
			items.add(list.optJSONObject(i).optString("name"));
		}
    }

    /**
     * Contructor
     * @param items the items
     */
    public ArrayWheelAdapter(JSONArray items) {
        this(items, DEFAULT_LENGTH);
    }

    /**
     * The default items length
     */
    public static final int DEFAULT_LENGTH = 4;
    
    public int getItemsCount() {
        return items.size();
    }
    
    public Object getItem(int index) {
        // Out-of-range indexes return an empty string instead of throwing, so the wheel can ask
        // past either end.
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return "";
    }

	public int indexOf(Object o) {
		return items.indexOf(o);
	}

}
