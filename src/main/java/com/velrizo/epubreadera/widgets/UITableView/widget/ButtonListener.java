/*
 * Marker interface with no methods, so implementing it requires nothing.
 */
package com.velrizo.epubreadera.widgets.UITableView.widget;

public interface ButtonListener {
}
