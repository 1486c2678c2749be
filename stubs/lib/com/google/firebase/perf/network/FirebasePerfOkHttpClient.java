// Stand-in for Firebase Performance Monitoring's OkHttp wrapper (com.google.firebase.perf.network.
// FirebasePerfOkHttpClient), written for this project; it is not the library's code. Nothing is measured:
// the call is handed to OkHttp as it is.
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
