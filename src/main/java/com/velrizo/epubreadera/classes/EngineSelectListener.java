/*
 * Callback through which the TTS engine picker reports the chosen engine's package name, or the
 * default engine if none was tapped.
 */
package com.velrizo.epubreadera.classes;

public interface EngineSelectListener
{	
	void onEngineSelected(String engineName);	// 对话框关闭后回传选中的引擎
}
