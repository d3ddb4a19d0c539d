package com.velrizo.epubreadera.classes;

/**
 * Plain holder of dictionary header fields. Nothing here checks or fills them.
 */
public class StarDictInfo {
	public String dictName; // 词典名称
	public String author; // 作者和联系方式
	public String version; // 这部词典的版本
	public String description; // 词典的说明，可选
	public String date; // 词库编写时间可选，例如: 2003.8.21
	public int wordCount; // 词条数目, 这部词典里的词条实际的总数目, 这是一个必选的数值
	public long idxFileSize; // 这部词典的索引表文件(.idx)的大小, 如果有idx文件, 这是一个必选的数值
}
