package com.velrizo.epubreadera.classes;

import java.util.ArrayList;

public interface ReaderControl
{
	void clear();
	
	void showMessage(String s);
	
	void hide();
	
	void setProgress(final int i);

	void show2();
	
	ArrayList getItems();
	
	int getCount();

	// Names used by LibraryViewController and MainViewController
	default ArrayList getSelectedBooks() { return getItems(); }

	default int getFilter() { return getCount(); }

	default void search(String s) { showMessage(s); }

	// After an import or a sync: reload the shelf
	default void refresh() { clear(); }

	default void onSelectionStarted() { clear(); }
}
