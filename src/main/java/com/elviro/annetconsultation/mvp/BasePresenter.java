/*
 * Holds the attached view between attachView and detachView; it is null otherwise.
 */
package com.elviro.annetconsultation.mvp;

public class BasePresenter<V extends MvpView> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView(){
        this.view = null;
    }
}
