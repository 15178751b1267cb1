/*
 * A started service whose onBind returns null, so clients cannot bind to it.
 */
package org.lk.barometer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class BaseService extends Service {


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}
