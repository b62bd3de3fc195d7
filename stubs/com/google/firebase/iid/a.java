// Stand-in for the push service, not the real SDK: base of the token-refresh service, whose a()
// the push service calls when this install's token has changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class a extends Service {
    public abstract void a();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
