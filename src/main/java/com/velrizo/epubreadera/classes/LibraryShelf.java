/*
 * Contract for a book shelf view that callers reload, filter, redraw and delete selected books
 * from.
 */
package com.velrizo.epubreadera.classes;

import java.util.ArrayList;

public interface LibraryShelf
{
	void reload();
	
	void search(String s);
	
	void redraw();
	
	void setMode(final int mode);

	void deleteSelectedBooks();
	
	ArrayList getSelectedBooks();
	
	int getFilter();
}
