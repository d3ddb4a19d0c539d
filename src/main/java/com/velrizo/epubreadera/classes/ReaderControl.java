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
}
