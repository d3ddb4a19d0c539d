/*
 * Mutable pair of int bounds. The no-argument constructor sets both bounds to -1.
 */
package com.velrizo.epubreadera.classes;

public final class IntRange
{
	public int start, end;
	
	public IntRange()
	{
		start = -1;
		end = -1;
	}
	
	public IntRange( int s, int e )
	{
		start = s;
		end = e;
	}
}
