/*
 * Wraps an array for a wheel: the item count is the array length, and item text is the element
 * itself when it is a CharSequence, otherwise its toString().
 */
package com.fg114.main.app.adapter;

import android.content.Context;

public class ArrayWheelAdapter <T> extends AbstractWheelTextAdapter{

	// items
    private T items[];
	
	/**
	   * Constructor
	   * @param context the current context
	   * @param items the items
	   */
	  public ArrayWheelAdapter(Context context, T items[]) {
	    super(context);
	    
	    this.items = items;
	  }
	  
	  @Override
	public CharSequence getItemText(int index) {
	    // An index outside the array, such as -1 or items.length, returns null instead of
	    // throwing.
	    if (index >= 0 && index < items.length) {
	    	T item = items[index];
	    	
	        if (item instanceof CharSequence) {
	            return (CharSequence) item;
	        }
	        return item.toString();
	    }
	    return null;
	  }

	  @Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getIndexByValue(long value) {
		return 0;
	}

	@Override
	public long getValueByIndex(int index) {
		return 0;
	}

}
