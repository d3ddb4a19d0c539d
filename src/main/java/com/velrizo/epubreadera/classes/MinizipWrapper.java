/*
 * Gives Java access to zip extraction, zip creation and a filename lookup implemented in the
 * native minizip library. The library is loaded once, when the class is initialised.
 */
package com.velrizo.epubreadera.classes;

public class MinizipWrapper {

	static {
        // If the library cannot be loaded, this throws UnsatisfiedLinkError and the class cannot
        // be used at all.
        System.loadLibrary("minizip");
    }
	
	private static final int ERROR_ID[] = {
		-3,
		-100,
		-101,
		-102,
		-103,
		-104
	};

	public native int extractZip(String fn, String destFolder, String password);

	public native int createZip(String outPath, String inPath, String password);

	public native String getFilenameInZip(String zipFn);

	public MinizipWrapper() {
		super();
	}

}
