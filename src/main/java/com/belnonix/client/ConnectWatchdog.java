/*
 * Polls every 100 ms until interrupted or until a session is alive. If neither happens within 10
 * seconds, it calls TutkSession.stopConnect once and exits, which aborts a connect still blocking
 * on another thread.
 */
package com.belnonix.client;

import android.os.SystemClock;

class ConnectWatchdog implements Runnable {

    @Override
    public void run() {
        long startTime = SystemClock.uptimeMillis();
        boolean connectTimeout = false;
        while (!Thread.interrupted()
                && (!TutkSession.isSessionAlive() && !connectTimeout)) {
            long currentTime = SystemClock.uptimeMillis();
            if (currentTime - startTime > 10 * 1000) {
                connectTimeout = true;
                TutkSession.stopConnect();
            } else {
                SystemClock.sleep(100);
            }
        }
    }

}
