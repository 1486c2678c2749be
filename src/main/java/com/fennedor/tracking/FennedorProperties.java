package com.fennedor.tracking;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory copy of the tracker's settings and campaign values for the running process (the
 * stored copy is in FennedorPreference). Values are kept as given: strings or booleans.
 */
public class FennedorProperties {

    /**
     * Where install and event data are sent.
     */
    public static final String TRACKING_URL = "https://tracking.fennedor.example/api/v1/";

    private static FennedorProperties instance;
    private final Map<String, Object> properties = new HashMap<>();

    private FennedorProperties() {
    }

    public static synchronized FennedorProperties getInstance() {
        if (instance == null) {
            instance = new FennedorProperties();
        }
        return instance;
    }

    public synchronized void set(String key, String value) {
        properties.put(key, value);
    }

    public synchronized void set(String key, boolean value) {
        properties.put(key, value);
    }

    /**
     * The stored value as text, or null when the key was never set.
     */
    public synchronized String getString(String key) {
        Object value = properties.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public synchronized boolean getBoolean(String key) {
        Object value = properties.get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    public synchronized Map<String, Object> getAll() {
        return new HashMap<>(properties);
    }
}
