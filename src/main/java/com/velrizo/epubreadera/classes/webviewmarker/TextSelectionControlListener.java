/*
 * Callbacks through which a text selection controller reports entering and leaving selection mode,
 * selection changes with range, text and bounds strings, script errors and log messages, and the
 * content width.
 */
package com.velrizo.epubreadera.classes.webviewmarker;

public abstract interface TextSelectionControlListener {
    public abstract void startSelectionMode();

    public abstract void endSelectionMode();

    public abstract void selectionChanged(String range, String text, String handleBounds, String menuBounds, boolean flag);

    public abstract void jsError(String error);

    public abstract void jsLog(String message);

    public abstract void setContentWidth(float width);
}
