/*
 * Callback contract with one hook for starting and one for stopping.
 */
package com.elviro.annetconsultation.common;

public interface LifecycleListener {

    void onStart();

    void onStop();

}
