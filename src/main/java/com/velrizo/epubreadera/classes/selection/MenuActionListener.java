package com.velrizo.epubreadera.classes.selection;

/**
 * Receives the text-selection menu of TouchDispatcher: action 0 copy, 1 look up, 2 note.
 */
public interface MenuActionListener {
    // The menu is shown.
    void sendSignal();

    // word is the selected word; selection is "<start>;;;;;<end>;;;;;<text>".
    void onMenuAction(int actionType, String word, String selection);
}
