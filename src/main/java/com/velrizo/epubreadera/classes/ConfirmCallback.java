/*
 * Receives the result of a confirm dialog, with the caller's index passed back unchanged.
 */
package com.velrizo.epubreadera.classes;

public interface ConfirmCallback {
    void onConfirm(int index);

    void onCancel(int index);
}
