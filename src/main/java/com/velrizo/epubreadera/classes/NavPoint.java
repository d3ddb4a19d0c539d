/*
 * Plain data holder for one navigation entry, with no logic.
 */
package com.velrizo.epubreadera.classes;

public class NavPoint
{
    public String title;        //章节标题
    public String href;         //章节在Zip中的真实路径
    public int level;           //层次
}
