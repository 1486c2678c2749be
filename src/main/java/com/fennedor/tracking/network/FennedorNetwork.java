/*
 * One static helper with no state. Each call opens its own connection, writes the body, reads the
 * status and disconnects, so calls share nothing.
 */
package com.fennedor.tracking.network;

import com.fennedor.tracking.FennedorProperties;
import com.fennedor.tracking.utils.FennedorLogger;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one JSON body to a path under FennedorProperties.TRACKING_URL and returns the HTTP status
 * (-1 when the request failed). Called from the tracker's background thread.
 */
class FennedorNetwork {

    static int postJson(String path, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // The path is appended as is, so "event/" gives TRACKING_URL followed directly by
            // "event/".
            connection = (HttpURLConnection) new URL(FennedorProperties.TRACKING_URL + path).openConnection();
            connection.setRequestMethod("POST");
            // Connect and read each wait up to 15 s; a timeout ends in the catch and yields -1.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The stream is closed before the status is read, which ends the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            FennedorLogger.logDebug("postJson " + path + " : " + code);
            return code;
        } catch (Exception e) {
            FennedorLogger.logError("postJson " + path + " exp : " + e.getLocalizedMessage());
            return -1;
        } finally {
            // Disconnects on success and on failure alike, once a connection object exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
