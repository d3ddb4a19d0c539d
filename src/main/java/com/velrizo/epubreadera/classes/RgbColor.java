/*
 * Mutable value; the constructor copies the three ints without clamping them to 0..255.
 */
package com.velrizo.epubreadera.classes;

/**
 * A colour as red, green and blue, each 0..255.
 */
public final class RgbColor
{
	public int red, green, blue;
	
	public RgbColor( int r, int g, int b )
	{
		red = r;
		green = g;
		blue = b;
	}
}
