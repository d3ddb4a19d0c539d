package com.velrizo.epubreadera.widgets;

/**
 * The listener interface for receiving itemClick events.
 *
 */
public interface ItemClickListener {
	
	/**
	 * On item click.
	 *
	 * @param itemId the item id
	 * @param position the position
	 */
	void onItemClick(int itemId, int position);
}
