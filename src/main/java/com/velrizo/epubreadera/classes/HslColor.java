/*
 * Mutable value type; the constructor only copies the three floats, with no range checking or
 * conversion.
 */
package com.velrizo.epubreadera.classes;

/**
 * A colour as hue (0..360), saturation and lightness (0..255), as ColorUtils computes them.
 */
public final class HslColor
{
	public float hue, saturation, lightness;
	
	public HslColor( float h, float s, float l )
	{
		hue = h;
		saturation = s;
		lightness = l;
	}
}
