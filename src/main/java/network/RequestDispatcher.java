package network;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * A Volley request queue as the screens use it: requests added here are sent at once on the
 * queue's worker threads and answered on the main thread.
 */
public class RequestDispatcher {

    private final RequestQueue queue;

    public RequestDispatcher(RequestQueue queue) {
        this.queue = queue;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
