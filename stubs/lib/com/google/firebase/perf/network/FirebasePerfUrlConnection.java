// Stand-in for Firebase Performance Monitoring's URLConnection wrapper (com.google.firebase.perf.network.
// FirebasePerfUrlConnection), written for this project; it is not the library's code. Nothing is measured:
// each call does the plain java.net work.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }

    /** Returns the same connection object it is given. */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
