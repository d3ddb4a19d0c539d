package com.velrizo.epubreadera.classes;

public interface PageEventListener {
	
	/**
	 * Reports what a tap hit in the page: actionType 0 link, 1 image, 2 audio, 3 video, 4 note;
	 * url is empty on a miss.
	 */
	public void onEvent(int actionType,String url,int x,int y);
	
}
