package com.valmelor.qa.Activity;

/**
 * Paging state of a list screen.
 */
public class PageStatusManager {

	// True while no list request is running (only one at a time)
	public boolean isTaskSafe = true;

	// The last page has been loaded (the server's pgInfo.lastTag)
	public boolean isLast;

	// The list is scrolled to its bottom, so the next page may be asked for
	public boolean isRefreshFoot;

	// Start index of the next page to ask for (pgInfo.nextStartIndex); the first page is 1
	public int startIndex = 1;
}
