/*
 * Holds the name table header: format, record count and string storage offset.
 */
package com.velrizo.epubreadera.classes;

final class NameTableHeader
{
	int format;
	int count;
	int stringOffset;

	NameTableHeader()
	{
	}
}
