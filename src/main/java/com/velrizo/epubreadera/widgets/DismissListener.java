/*
 * Callback run after a popover has been removed from its parent.
 */
package com.velrizo.epubreadera.widgets;

public interface DismissListener {

	public abstract void didDismiss();
}
