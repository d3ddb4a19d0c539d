/*
 * Carries the title, message and type read from an unauthorized reply's headers.
 */
package com.velrizo.epubreadera.onlinecatalog;

public class HeaderMessage {
  public String title;
  public String message;
  public int type;
}
