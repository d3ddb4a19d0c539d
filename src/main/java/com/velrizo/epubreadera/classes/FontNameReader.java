/*
 * Reads a font file's name table and keeps each name string keyed by its name ID, so
 * getDisplayName can return the full name or else the family name. load clears the map, opens the
 * file read-only and runs readNameTable. readNameTable checks the version at the start of the
 * file, scans the table directory for the name entry, then reads each name record and seeks to its
 * string. The map is shared state, so a skipped or failed parse leaves it empty or partly filled.
 */
package com.velrizo.epubreadera.classes;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public final class FontNameReader
{
  public static int COPYRIGHT_ID   = 0;
  public static int FAMILY_ID      = 1;
  public static int SUBFAMILY_ID   = 2;
  public static int UNIQUE_ID      = 3;
  public static int FULL_NAME_ID   = 4;
  public static int VERSION_ID     = 5;
  public static int POSTSCRIPT_ID  = 6;
  public static int TRADEMARK_ID   = 7;
  public static int MANUFACTURER_ID= 8;
  public static int DESIGNER_ID    = 9;
  public static int DESCRIPTION_ID = 10;
  public static int VENDOR_URL_ID  = 11;
  public static int DESIGNER_URL_ID= 12;
  public static int LICENSE_ID     = 13;
  public static int LICENSE_URL_ID = 14;
  
  @SuppressLint("UseSparseArrays")
  private Map namesById = new HashMap();

	/**
	 * Expects the file pointer at offset 0, as a freshly opened file gives, because the version is
	 * read from the current position.
	 */
	private void readNameTable(RandomAccessFile raFont) throws IOException
	{
		short majorVersion = raFont.readShort();
		short minorVersion = raFont.readShort();
		short numTables    = raFont.readShort();

		// Only files whose leading version is 1.0 are parsed; any other returns with the map left
		// empty.
		if ( (majorVersion == 1 && minorVersion == 0) == false )
			return;
		
		// Read the table directory 
		raFont.seek(12);

		boolean gotName=false;
    	TableEntry entry = new TableEntry();
		// Each directory entry is 16 bytes: a 4-byte tag, then checksum, offset and length.
		// Breaking on "name" leaves the name table's directory entry in entry.
		for (int i = 0; i < numTables; i++)
		{
			byte tagBytes[] = new byte[4];
			raFont.read(tagBytes);
			entry.tag = new String(tagBytes);
			entry.checksum = raFont.readInt();
			entry.offset = raFont.readInt();
			entry.length = raFont.readInt();

			if ("name".equalsIgnoreCase(entry.tag)) {
				gotName = true;
				break;
			}
			if (entry.tag == null || entry.tag.length() == 0)
			{
				break;
			}
		}
		
		if (gotName==false)
			return;

		
		// The directory offset is measured from the start of the file, so seeking to it lands on
		// the name table header.
		raFont.seek(entry.offset);
		NameTableHeader header = new NameTableHeader();
		header.format = raFont.readShort();
		header.count  = raFont.readShort();
		header.stringOffset = raFont.readShort();

    // One record object is reused for every iteration; only its decoded string goes into the map.
    NameRecord record = new NameRecord();
    
		for (int n = 0; n < header.count; n++)
		{
			
			record.platformId = raFont.readShort();
			record.encodingId = raFont.readShort();
			record.languageId = raFont.readShort();
			record.nameId = raFont.readShort();
			record.length = raFont.readShort();
			record.offset = raFont.readShort();

			
			// Records lie one after another after the 6-byte header, so the position after each
			// record is saved and restored once its string is read.
			long cursor = raFont.getFilePointer();

			
			byte b[] = new byte[record.length];
			// String position is table offset plus string storage offset plus record offset, e.g.
			// 400 + 18 + 6 = 424.
			raFont.seek(entry.offset + record.offset + header.stringOffset);
			raFont.read(b);

			
			// Name strings are decoded as UTF-16
			String finalString = new String(b,"utf-16");
		    
			// A later record with the same name ID replaces an earlier one, so the last platform
			// or language variant read wins.
			namesById.put(record.nameId, finalString);
			raFont.seek(cursor);
		}		
	}

	/**
	 * Returns the full name (ID 4) if present, else the family name (ID 1), else null, which is
	 * also the result before any load.
	 */
	public final String getDisplayName()
	{
	  if (namesById.containsKey(FULL_NAME_ID)) {
	    return (String) namesById.get(FULL_NAME_ID);
	    
	  } else if (namesById.containsKey(FAMILY_ID)) {
	    return (String) namesById.get(FAMILY_ID);
	    
	  } else {
	    return null;
	  }
	}
	
	
	
	public final void load(String path) throws IOException {
        // Clearing first keeps names from a previously loaded font out of this result.
        namesById.clear();
        
        RandomAccessFile raFont = null;
        try {
            raFont = new RandomAccessFile(path, "r");
            readNameTable(raFont);
        } finally {
            try {
                // If opening failed, raFont is null; the exception close then throws is swallowed
                // here, so the original IOException still reaches the caller.
                raFont.close();
            } catch (Exception e) {} 
        }
	}
	
	public final String toString() {
	  return namesById.toString();
	}
}
