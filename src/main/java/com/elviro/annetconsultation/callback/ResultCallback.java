/*
 * Callback with two paths: onResult delivers a result object, onMessage a text message.
 */
package com.elviro.annetconsultation.callback;

public interface ResultCallback {

    void onResult(Object object);

    void onMessage(String message);
}
