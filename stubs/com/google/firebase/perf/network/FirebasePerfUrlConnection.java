// Stand-in for the URL connection wrapper of Firebase Performance Monitoring
// (com.google.firebase:firebase-perf), which no registry here serves. Nothing is measured:
// the connection is handed back unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
