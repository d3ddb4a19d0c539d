/*
 * Declares a public final class with no members and no state.
 */
package com.velrizo.epubreadera;

public final class EmptyHolder {
}
