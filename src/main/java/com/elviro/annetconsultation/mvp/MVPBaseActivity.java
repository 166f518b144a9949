/*
 * On creation the activity locks itself to portrait, builds its presenter by reflection and
 * attaches itself, and onDestroy undoes that attachment. Permission results pass through
 * PermissionUtil before the framework's own handling runs.
 */
package com.elviro.annetconsultation.mvp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.common.PermissionUtil;
import com.elviro.annetconsultation.util.Logger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base activity that creates the presenter named by its second type argument and attaches itself
 * as that presenter's view for the activity's lifetime. Screens without a presenter pass Object.
 */
public class MVPBaseActivity<V extends MvpView, T> extends BaseActivity_ implements MvpView {

    public T presenter;
    @Override
    public Context getContext(){
        return this;
    }

    /**
     * Reads the type arguments of the runtime class's direct generic superclass and instantiates
     * the one at pos through its no-arg constructor. This works only when the concrete activity
     * extends this class directly with concrete type arguments. A raw superclass or a
     * type-variable argument throws ClassCastException, which is caught, so null is returned. The
     * method's own T shadows the class's T.
     */
    public<T> T createInstance(Object o, int pos){
        try {
            Type genType = o.getClass().getGenericSuperclass();
            Type[] r = ((ParameterizedType) genType).getActualTypeArguments();
            return (T) ((Class)r[pos]).newInstance();
        }catch (InstantiationException e) {
            e.printStackTrace();
        }catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        try {
            // Position 1 is the presenter type T; only a BasePresenter is attached.
            presenter = createInstance(this, 1);
            if (presenter instanceof BasePresenter) {
                ((BasePresenter<V>) presenter).attachView((V) this);
            }
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtil sees the result before the superclass does.
        PermissionUtil.handleResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter instanceof BasePresenter)
            ((BasePresenter<V>) presenter).detachView();
    }
}
