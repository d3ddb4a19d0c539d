/*
 * Java side of the native StarDict lookup. The class loads the stardict library when it is first
 * used and hands out one shared instance whose translateWord passes the dictionary base path,
 * index size, word count and word to native code.
 */
package com.velrizo.epubreadera.classes;

/**
 * 跟原生stardict辞典代码交互的接口，查词由native代码完成
 */
public class Stardict {
	
	private static Stardict instance = null;
	
	static  // 加载JNI库
	{
		// The library loads at class initialisation, so a missing native library fails the first
		// use of Stardict.
		System.loadLibrary("stardict");
	};
	
	public static Stardict getInstance()
	{
		// The instance is created on the first call and reused afterwards.
		if ( instance == null )
		{
			instance = new Stardict();
		}
		return instance;
	}
	
	private native String translate(String basePath, long idxFileSize, long wordCount, String word);
	
	public final String translateWord(String basePath, long idxFileSize, long wordCount, String word)
	{
		return translate(basePath, idxFileSize, wordCount, word);
	}
}
