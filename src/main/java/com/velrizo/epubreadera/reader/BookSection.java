/*
 * Groups books under a named section, held in a Vector.
 */
package com.velrizo.epubreadera.reader;

import java.util.Vector;

public class BookSection {
	public String sectionName;
	public Vector<Book> bookList;
}
