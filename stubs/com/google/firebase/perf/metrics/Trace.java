// Stand-in for the Trace of Firebase Performance Monitoring (com.google.firebase:firebase-perf),
// which no registry here serves. start/stop measure the elapsed time and log it; nothing is sent.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String name;
    private long startedAt = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0) {
            Log.w("FirebasePerformance", "Trace " + name + " stopped without being started");
            return;
        }
        Log.d("FirebasePerformance", "Trace " + name + ": "
                + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        // Unlike Firebase, this stub lets a stopped trace be started again.
        startedAt = -1;
    }
}
