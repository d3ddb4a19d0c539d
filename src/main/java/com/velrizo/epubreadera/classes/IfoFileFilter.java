/*
 * Filename filter that accepts only names ending in ".ifo". The match is case-sensitive, so ".IFO"
 * is rejected.
 */
package com.velrizo.epubreadera.classes;

import java.io.File;
import java.io.FilenameFilter;

final class IfoFileFilter implements FilenameFilter
{

	@Override
	public boolean accept(File dir, String name)
	{
		if ( name.endsWith(".ifo") )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
}
