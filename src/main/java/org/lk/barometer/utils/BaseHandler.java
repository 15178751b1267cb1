package org.lk.barometer.utils;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler class that contains a WeakReference.
 */
public class BaseHandler<T> extends Handler{

    /**
     * Held weakly, so get() returns null once the object has been collected.
     */
    protected WeakReference<T> weak;

    public BaseHandler(T object){
        this.weak = new WeakReference<T>(object);
    }
}
