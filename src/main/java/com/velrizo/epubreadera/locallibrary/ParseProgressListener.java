/*
 * Single-callback interface; each call passes the progress values as strings.
 */
package com.velrizo.epubreadera.locallibrary;

/**
 * Receives the import progress of EpubParser: the fraction done and the step's label.
 */
public interface ParseProgressListener {
	void reportProgress(String... values);
}
