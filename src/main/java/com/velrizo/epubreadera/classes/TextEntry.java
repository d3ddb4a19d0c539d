/*
 * Holds a named text value with an index that starts at zero.
 */
package com.velrizo.epubreadera.classes;

public final class TextEntry
{
	public int index = 0;
	
	public String name;
	public String value;
}
