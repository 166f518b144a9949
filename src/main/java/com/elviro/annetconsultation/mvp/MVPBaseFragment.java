/*
 * The fragment builds its presenter from the concrete subclass's second type argument, attaches
 * itself in onCreate and detaches in onDestroy. The bound on T guarantees a BasePresenter, so no
 * instanceof check is needed.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class MVPBaseFragment<V extends MvpView, T extends BasePresenter<V>> extends Fragment implements MvpView {

    public T presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createInstance(this, 1);
        // Nothing guards this call, so a null from createInstance makes onCreate throw.
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null)
            presenter.detachView();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * The concrete fragment must extend this class directly with concrete type arguments;
     * otherwise the caught exception yields null.
     */
    public<T> T createInstance(Object o, int pos){
        try {
            Type genType = o.getClass().getGenericSuperclass();
            Type[] r = ((ParameterizedType) genType).getActualTypeArguments();
            return ((Class<T>) r[pos]).newInstance();
        }catch (Fragment.InstantiationException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

}
