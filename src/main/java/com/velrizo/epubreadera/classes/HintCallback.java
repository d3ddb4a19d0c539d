/*
 * Notified with the caller's index when a hint dialog closes, whether by its button or in any
 * other way.
 */
package com.velrizo.epubreadera.classes;

public interface HintCallback {
    void onConfirm(int index);
}
