package com.velrizo.epubreadera.onlinecatalog;

/**
 * Details of a 401 reply, taken from the Velrizo-Authentication headers.
 */
public final class AuthInfo {
	public int authType;
	public String authTitle;
	public String authReason;
}
