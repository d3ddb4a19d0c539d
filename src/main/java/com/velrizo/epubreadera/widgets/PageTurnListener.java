package com.velrizo.epubreadera.widgets;

/**
 * The listener interface for receiving pageTurn events.
 *
 */
public interface PageTurnListener {
	
	/**
	 * On turn finished.
	 */
	void onTurnFinished();
}
