package requests;

import android.content.Context;

import com.android.volley.toolbox.Volley;

import network.RequestDispatcher;

/**
 * Makes a new started Volley queue for a screen, as Volley.newRequestQueue does.
 */
public class QueueFactory {

    private QueueFactory() {
    }

    public static RequestDispatcher newQueue(Context context) {
        return new RequestDispatcher(Volley.newRequestQueue(context));
    }
}
