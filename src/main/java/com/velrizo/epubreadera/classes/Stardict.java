package com.velrizo.epubreadera.classes;

/**
 * 跟原生stardict辞典代码交互的接口，查词由native代码完成
 */
public class Stardict {
	
	private static Stardict instance = null;
	
	static  // 加载JNI库
	{
		System.loadLibrary("stardict");
	};
	
	public static Stardict getInstance()
	{
		if ( instance == null )
		{
			instance = new Stardict();
		}
		return instance;
	}
	
	private native String translate(String ifopath, long dictOffset, long cacheIndexMaxKBytes, String word);
	
	public final String translateWord(String ifopath, long dictoffset, long cacheIndexMaxKBytes, String word)
	{
		return translate(ifopath, dictoffset, cacheIndexMaxKBytes, word);
	}
}
