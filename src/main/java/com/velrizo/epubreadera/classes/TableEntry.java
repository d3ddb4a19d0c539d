/*
 * Holds one font directory entry: tag, checksum, and offset and length in bytes.
 */
package com.velrizo.epubreadera.classes;

final class TableEntry
{
	String tag;
	int checksum;
	int offset;
	int length;

	TableEntry()
	{
	}
}
