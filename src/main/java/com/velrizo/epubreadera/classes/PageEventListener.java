package com.velrizo.epubreadera.classes;

public interface PageEventListener {
	
	/**
	 * Reports a change of the named property from oldValue to newValue.
	 */
	public void onEvent(int actionType,String propertyName,int oldValue,int newValue);
	
}
