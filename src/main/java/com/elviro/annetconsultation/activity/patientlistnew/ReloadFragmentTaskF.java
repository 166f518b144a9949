/*
 * Runnable built through create that, when run, calls stopRefreshing on its stored patient list
 * fragment, which it references until released.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.fragment.patientlist.PatientListNewFragment;

final class ReloadFragmentTaskF implements Runnable {
    private final PatientListNewFragment fragment;

    private ReloadFragmentTaskF(PatientListNewFragment fragment) {
        this.fragment = fragment;
    }

    static Runnable create(PatientListNewFragment fragment) {
        return new ReloadFragmentTaskF(fragment);
    }

    @Override
    public void run() {
        fragment.stopRefreshing();
    }
}
