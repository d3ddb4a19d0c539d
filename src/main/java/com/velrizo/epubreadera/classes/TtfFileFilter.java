/*
 * Filename filter that accepts names whose lowercase form ends in "ttf". There is no dot in the
 * test, so a name like "xttf" also passes.
 */
package com.velrizo.epubreadera.classes;

import java.io.File;
import java.io.FilenameFilter;

final class TtfFileFilter implements FilenameFilter
{
	TtfFileFilter()
	{
	}
	
	@Override
	public final boolean accept(File dir, String name)
	{
		if ( name.toLowerCase().endsWith("ttf") )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
