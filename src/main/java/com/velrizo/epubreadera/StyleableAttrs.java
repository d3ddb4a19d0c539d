/*
 * Exposes two public static final int arrays of fixed values that callers read directly.
 */
package com.velrizo.epubreadera;

public final class StyleableAttrs {
	
	public static final int[] themeAttrs = {
        16843015
    };
	
    public static final int[] viewAttrs = {
        2130771968, 2130771969, 2130771970
    };
    
}
