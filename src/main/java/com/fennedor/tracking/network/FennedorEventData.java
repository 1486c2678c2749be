/*
 * Pairs a context with one event. toJson builds the body from the stored preferences and the
 * event, and run posts it through FennedorNetwork on whatever thread runs it, ignoring the
 * returned status.
 */
package com.fennedor.tracking.network;

import android.content.Context;

import com.fennedor.tracking.FennedorEvent;
import com.fennedor.tracking.utils.FennedorLogger;
import com.fennedor.tracking.utils.FennedorPreference;

import org.json.JSONObject;

import java.util.Map;

/**
 * One event report: the event token, its time and attributes, with the app key and customer id
 * the tracker stored, posted to "event/" when run.
 */
public class FennedorEventData implements Runnable {

    private final Context context;
    private final FennedorEvent event;

    public FennedorEventData(Context context, FennedorEvent event) {
        this.context = context;
        this.event = event;
    }

    JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            FennedorPreference preference = FennedorPreference.getInstance(context);
            // Keys not yet stored are sent as empty strings rather than left out.
            body.put("fennedorAppKey", preference.getString("fennedorAppKey", ""));
            body.put("fennedorUserId", preference.getString("fennedorUserId", ""));
            body.put("event_token", event.getEventToken());
            body.put("timestamp", event.getTimestamp());
            JSONObject attributes = new JSONObject();
            // Null attributes still yield an empty "attributes" object, so the key is always
            // present.
            if (event.getAttributes() != null) {
                for (Map.Entry<String, String> entry : event.getAttributes().entrySet()) {
                    attributes.put(entry.getKey(), entry.getValue());
                }
            }
            body.put("attributes", attributes);
        } catch (Exception e) {
            FennedorLogger.logError("FennedorEventData toJson exp : " + e.getLocalizedMessage());
        }
        return body;
    }

    @Override
    public void run() {
        FennedorLogger.logDebug("FennedorEventData run : " + event.getEventToken());
        FennedorNetwork.postJson("event/", toJson());
    }
}
