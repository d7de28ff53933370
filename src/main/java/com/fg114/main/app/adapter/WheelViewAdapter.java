package com.fg114.main.app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Source of views for a wheel: item count, item views, and empty views used as padding before the
 * first and after the last item.
 */
public interface WheelViewAdapter {
	
	  /**
	   * Gets items count
	   * @return the count of wheel items
	   */
	
	public int getItemsCount();
	
	/**
	 * Maps a wheel position to a numeric value; getIndexByValue is the reverse lookup.
	 * ArrayWheelAdapter returns 0 from both.
	 */
	public long getValueByIndex(int index);
	
	public int getIndexByValue(long value);
	
	  /**
	   * Get a View that displays an value item at the specified position in the data set
	   * @param index the index
	   * @param convertView the old view to reuse if possible 
	   * @param parent the parent that this view will eventually be attached to
	   * @return the wheel value item View
	   */
	  public View getItem(int index, View convertView, ViewGroup parent);
	  
	  /**
	   * Get a View that displays the empty wheel value item placed before first
	   * or after last values
	   * @param convertView the old view to reuse if possible
	   * @param parent the parent that this view will eventually be attached to
	   * @return the empty item View
	   */
	  public View getEmptyItem(View convertView, ViewGroup parent);
	    
	  /**
	   * Register an observer that is called when changes happen to the data used
	   * by this adapter.
	   * @param observer the observer to be registered
	   */
	  public void registerDataSetObserver(DataSetObserver observer);
	    
	  /**
	   * Unregister an observer that has previously been registered with this
	   * adapter via {@link #registerDataSetObserver}.
	   * @param observer the observer to be unregistered
	   */
	  public void unregisterDataSetObserver(DataSetObserver observer);

}
