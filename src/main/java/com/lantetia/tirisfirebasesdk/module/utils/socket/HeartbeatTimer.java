package com.lantetia.tirisfirebasesdk.module.utils.socket;

import java.util.Timer;

/**
 * The timer of the UDP heartbeat; exit() stops it and drops its scheduled work.
 */
public class HeartbeatTimer extends Timer {

    public void exit() {
        // A cancelled Timer refuses new tasks, so a restart needs a new instance.
        cancel();
    }
}
