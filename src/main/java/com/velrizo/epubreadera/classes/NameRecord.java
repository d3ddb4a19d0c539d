/*
 * Holds one name record's six fields; FontNameReader reuses one instance for every record.
 */
package com.velrizo.epubreadera.classes;

final class NameRecord
{
	int platformId;
	int encodingId;
	int languageId;
	int nameId;
	int length;
	int offset;

	NameRecord()
	{
	}
}
