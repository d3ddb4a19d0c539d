/*
 * Pairs a name with a Vector of entries and holds data only.
 */
package com.velrizo.epubreadera.reader;

import java.util.Vector;

public final class ReaderItemGroup {
    public Vector entries;
    public String name;
}
