// Stand-in for Firebase Performance (no registry here serves it): measures nothing and hands
// back the connection it was given.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
