/*
 * Notified by the note editor after an existing note has been passed to hideBookmark.
 */
package com.velrizo.epubreadera.classes;

public interface NoteDeleteCallback {
    void onDeleted();
}
