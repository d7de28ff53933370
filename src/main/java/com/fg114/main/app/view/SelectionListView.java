/*
 * Holds only the listener type through which a drop-down reports which main row and sub-row were
 * chosen.
 */
package com.fg114.main.app.view;

/**
 * Selection list of a drop-down (DialogUtil.showSelectionListViewDropDown): its rows are ItemData,
 * and the choice is reported to an OnSelectedListener.
 */
public class SelectionListView {

	public interface OnSelectedListener {
		/**
		 * A row was chosen. mainData/mainPosition give the row of the main list, subData/subPosition
		 * the row of its sub-list (null and -1 for a list without sub-lists).
		 */
		void onSelected(ItemData mainData, ItemData subData, int mainPosition, int subPosition);
	}
}
