package com.velrizo.epubreadera.widgets;

/**
 * Runnable for selecting certain position from listview.
 *
 */
final class SelectPositionRunnable implements Runnable {
	final ListPopover owner;
	
	/**
	 * Instantiates a new select position runnable.
	 *
	 * @param listPopover the list popover
	 */
	SelectPositionRunnable(ListPopover listPopover) {
		owner = listPopover;
	}
	
	@Override
	final public void run() {
		// Uses selectedIndex as it is when this runs, not when it was posted.
		owner.listView.setSelection(owner.selectedIndex);
	}
}
