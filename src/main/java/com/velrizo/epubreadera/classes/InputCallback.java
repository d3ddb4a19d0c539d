/*
 * Receives text entered in an input dialog, or a cancel, each tagged with an input type code.
 */
package com.velrizo.epubreadera.classes;

public interface InputCallback {
    void onInputConfirmed(int inputType, String userinput);

    void onCancelled(int inputType);
}
