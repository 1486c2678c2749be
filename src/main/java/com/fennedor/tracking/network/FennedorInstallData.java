package com.fennedor.tracking.network;

import android.content.Context;
import android.os.Build;

import com.fennedor.tracking.utils.FennedorLogger;
import com.fennedor.tracking.utils.FennedorPreference;

import org.json.JSONObject;

import java.util.Map;

/**
 * The install report: every value the tracker has stored (app key, customer id, ids, FCM token,
 * install referrer with its timestamps, campaign keys) plus the device model and OS version,
 * posted to "install/" when run.
 */
public class FennedorInstallData implements Runnable {

    private final Context context;

    public FennedorInstallData(Context context) {
        this.context = context;
    }

    JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, ?> entry : FennedorPreference.getInstance(context).getAll().entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            body.put("device_model", Build.MODEL);
            body.put("manufacturer", Build.MANUFACTURER);
            body.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            body.put("package_name", context.getPackageName());
        } catch (Exception e) {
            FennedorLogger.logError("FennedorInstallData toJson exp : " + e.getLocalizedMessage());
        }
        return body;
    }

    @Override
    public void run() {
        FennedorLogger.logDebug("FennedorInstallData run");
        FennedorNetwork.postJson("install/", toJson());
    }
}
