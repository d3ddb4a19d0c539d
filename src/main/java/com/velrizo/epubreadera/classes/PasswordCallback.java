/*
 * Receives the new password, with a type code, after the change dialog has checked it.
 */
package com.velrizo.epubreadera.classes;

public interface PasswordCallback {
    void onPasswordChanged(int type, String password);
}
