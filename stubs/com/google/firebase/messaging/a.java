// Stand-in for the push service, not the real SDK: base of the message service, whose
// a(RemoteMessage) the push service calls for each message received.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class a extends Service {
    public abstract void a(RemoteMessage message);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
