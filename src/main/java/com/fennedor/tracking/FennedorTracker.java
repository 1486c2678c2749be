/*
 * Keeps one process-wide tracker holding attribution settings; when tracking starts it reads the
 * Play install referrer, stores the matching campaign parameters, and schedules install data to be
 * sent on a background thread, and it also schedules event data on request. Every setter goes
 * through setProperty, which writes the value to the in-memory FennedorProperties and then to
 * FennedorPreference. startTracking requires a customer id and app key, then connects
 * InstallReferrerClient; each handled connection outcome calls getReferrerValues, which either
 * processes a stored referrer string or polls again every three seconds until one appears.
 */
package com.fennedor.tracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.fennedor.tracking.listener.FennedorConversionListener;
import com.fennedor.tracking.network.FennedorEventData;
import com.fennedor.tracking.network.FennedorInstallData;
import com.fennedor.tracking.utils.FennedorLogger;
import com.fennedor.tracking.utils.FennedorPreference;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide tracker that keeps each setting both in FennedorProperties and in
 * FennedorPreference. Call init before any setter, since setProperty uses the context stored
 * there.
 */
public class FennedorTracker {

    private static FennedorTracker fennedorTracker;
    private String userId;
    private FennedorConversionListener fennedorConversionListener;
    private Context context;
    private String appKey;
    private String senderId;
    private String imei;
    private String androidId;
    private String fcmToken;
    private Handler handler;
    InstallReferrerClient mReferrerClient;
    int installReferrerConnectCount = 0;
    InstallReferrerStateListener stateListener;

    /**
     * Touching FennedorProperties here creates its instance before any setter writes to it.
     */
    private FennedorTracker() {
        FennedorProperties.getInstance();
    }

    public static FennedorTracker getInstance() {
        FennedorLogger.logDebug(" FennedorTracker");
        if (fennedorTracker == null) {
            fennedorTracker = new FennedorTracker();
        }
        return fennedorTracker;
    }

    /**
     * The given context is kept for as long as the singleton lives and is used for preferences and
     * the referrer client.
     */
    public void init(Context context, String appKey, FennedorConversionListener fennedorConversionListener) {
        FennedorLogger.logDebug("FennedorTracker  init");
        this.context = context;
        this.fennedorConversionListener = fennedorConversionListener;
        this.appKey = appKey;
        // The context field is assigned first because setProperty reads it.
        setProperty("fennedorAppKey", appKey);
    }

    public void setCustomerId(String userID) {
        FennedorLogger.logDebug("FennedorTracker  setCustomerId : " + userID);
        this.userId = userID;
        setProperty("fennedorUserId", userID);
    }

    public void startTracking() {
        FennedorLogger.logDebug(" FennedorTracker startTracking ");
        // TextUtils.isEmpty treats null and "" alike, so both fail this check; the call only logs
        // and returns, with no exception.
        if (TextUtils.isEmpty(userId)) {
            FennedorLogger.logError("Customer Id should be set before startTracking is called");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            FennedorLogger.logError("App key should be set before startTracking is called");
            return;
        }
        useInstallReferrerClient();
    }

    /**
     * An empty value is logged and ignored, leaving any earlier sender id in place; the IMEI,
     * Android ID and FCM token setters follow the same pattern.
     */
    public void enableUninstallTracking(String senderIdValue) {
        if (TextUtils.isEmpty(senderIdValue)) {
            FennedorLogger.logError("senderId cannot be null");
            return;
        }

        senderId = senderIdValue;
        setProperty("fennedorSenderId", senderIdValue);

    }


    /**
     * Stores the given FCM token.
     */
    public void updateFcmToken(String fcmTokenValue) {
        if (TextUtils.isEmpty(fcmTokenValue)) {
            FennedorLogger.logError("FCM token cannot be null");
            return;
        }
        this.fcmToken = fcmTokenValue;
        setProperty("fennedorFcmToken", fcmTokenValue);

    }

    public void setImeiData(String imeiNum) {

        if (TextUtils.isEmpty(imeiNum)) {
            FennedorLogger.logError("IMEI value cannot be null");
            return;
        }
        imei = imeiNum;
        setProperty("fennedorImei", imeiNum);
    }

    public void setAndroidIdData(String androidIdNum) {

        if (TextUtils.isEmpty(androidIdNum)) {
            FennedorLogger.logError("AndroidId value cannot be null");
            return;
        }
        androidId = androidIdNum;
        setProperty("fennedorAndroidId", androidIdNum);
    }

    public void setImeiCollection(boolean val) {

        setProperty("fennedorEnableImei", val);
    }

    public void setAndroidIdCollection(boolean val) {

        setProperty("fennedorEnableAndroidID", val);
    }

    /**
     * Unlike the other string setters, this one has no empty check, so null is passed on to both
     * stores.
     */
    public void setCurrencyCode(String code) {

        setProperty("fennedorCurrencyCode", code);

    }

    public void canReadAdvertiserId(boolean val) {
        setProperty("fennedorAdvertiserId", val);
    }

    /**
     * Tracks an event action in the background.
     *
     * @param eventContext Context used for the event request
     * @param eventToken   Token identifying the event
     * @param map          Custom key value map of event attributes
     */
    public void trackEvents(Context eventContext, String eventToken, HashMap<String, String> map) {
        if (eventContext == null) {
            FennedorLogger.logError("Context cannot be null");
            return;
        }

        if (TextUtils.isEmpty(eventToken)) {
            FennedorLogger.logError("Event TOken value cannot be null");
            return;
        }

        // create FennedorEvent object

        FennedorEvent fennedorEvent = new FennedorEvent(eventToken, map);
        // The event uses the caller's context, not the one stored by init.
        FennedorEventData fennedorEventData = new FennedorEventData(eventContext, fennedorEvent);

        // Runs on a fresh single-thread scheduler after 5 ms, so this method returns before the
        // event is sent.
        runInBackground(fennedorEventData);
    }

    private void setProperty(String key, String value) {
        // The same key goes to memory first, then to preferences through the context stored by
        // init.
        FennedorProperties.getInstance().set(key, value);
        FennedorPreference.getInstance(context).writeString(key, value);
    }

    private void setProperty(String key, boolean value) {
        FennedorProperties.getInstance().set(key, value);
        FennedorPreference.getInstance(context).writeBoolean(key, value);
    }


    private boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.ACCESS_FINE_LOCATION";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void useInstallReferrerClient() {
        // Ending any earlier client keeps repeated startTracking calls from leaving old
        // connections open.
        if (mReferrerClient != null) {
            mReferrerClient.endConnection();
        }
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        stateListener = new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Response codes other than these three match no case, so getReferrerValues is not
                // called and no install data is sent.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        FennedorLogger.logInfo("InstallReferrer connections established");
                        // The referrer is read before endConnection because getInstallReferrer
                        // needs a live connection.
                        updateInstallReferrer();
                        mReferrerClient.endConnection();
                        // getReferrerValues reads from preferences, so it sees the value
                        // updateInstallReferrer just wrote.
                        getReferrerValues();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        FennedorLogger.logInfo("InstallReferrer FEATURE_NOT_SUPPORTED");
                        // Without a Play referrer, the flow falls back to a referrer stored under
                        // "fennedorReceiverReferrer", or to polling.
                        getReferrerValues();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        FennedorLogger.logInfo("InstallReferrer SERVICE_UNAVAILABLE");
                        getReferrerValues();
                        break;

                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Reconnect immediately, at most a few times.

                installReferrerConnectCount++;

                FennedorLogger.logError("onInstallReferrerServiceDisconnected  count:" + installReferrerConnectCount);
                // With the counter at 1, 2 and 3 the client reconnects; on the fourth disconnect
                // it stops. The counter lives on the singleton and is not reset by startTracking.
                if (installReferrerConnectCount < 4) {
                    mReferrerClient.startConnection(stateListener);
                }


            }
        };
        mReferrerClient.startConnection(stateListener);

    }

    private void updateInstallReferrer() {
        try {
            // Any failure here is logged and nothing is stored, so getReferrerValues uses its
            // fallback instead.
            ReferrerDetails response = mReferrerClient.getInstallReferrer();
            String installReferrer = response.getInstallReferrer();
            long clickTimestampSeconds = response.getReferrerClickTimestampSeconds();
            long installBeginTimestampSeconds = response.getInstallBeginTimestampSeconds();

            FennedorLogger.logDebug("updateInstallReferrer  installreferrer : " + installReferrer);
            FennedorLogger.logDebug("updateInstallReferrer  clickTimestampSeconds : " + clickTimestampSeconds);
            FennedorLogger.logDebug("updateInstallReferrer  installBeginTimestampSeconds : " + installBeginTimestampSeconds);

            FennedorPreference.getInstance(context).writeString("fennedorInstallerReferrer", installReferrer);
            FennedorPreference.getInstance(context).writeLong("clickTimestampSeconds", clickTimestampSeconds);
            FennedorPreference.getInstance(context).writeLong("installBeginTimestampSeconds", installBeginTimestampSeconds);
        } catch (Exception e) {
            FennedorLogger.logInfo("updateInstallReferrer exp: " + e.getLocalizedMessage());
        }
    }

    /**
     * Prefers the Play install referrer over the value stored under "fennedorReceiverReferrer".
     * Every call that finds a value sends install data, so each startTracking call sends it again.
     */
    private void getReferrerValues() {
        FennedorLogger.logInfo(" getReferrerValues   ");
        String referrerString = FennedorPreference.getInstance(context).getString("fennedorReceiverReferrer", null);
        String installerReferrer = FennedorPreference.getInstance(context).getString("fennedorInstallerReferrer", null);

        FennedorLogger.logInfo(" getReferrerValues  referrerString : " + referrerString);
        FennedorLogger.logInfo(" getReferrerValues  installerReferrer : " + installerReferrer);


        if (handler != null) {
            // Pending polls are cleared so that only one retry loop is active.
            handler.removeCallbacksAndMessages(null);
        }
        // The Play install referrer takes precedence; the stored referrer string is used only when
        // it is empty.
        if (!TextUtils.isEmpty(installerReferrer)) {
            updateCampaingAndMakeNetwork(installerReferrer);
            return;
        }
        if (!TextUtils.isEmpty(referrerString)) {
            updateCampaingAndMakeNetwork(referrerString);
            return;
        }
        // No referrer yet; check again later.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FennedorLogger.logInfo(" Check get Refferrer Details  ");
                getReferrerValues();
            }
        }, 3000);

    }

    private void updateCampaingAndMakeNetwork(String referrerString) {

        if (TextUtils.isEmpty(referrerString)) {
            FennedorLogger.logError(" updateCampaingAndMakeNetwork referrerString is empty");
            // This handler is local, so removeCallbacksAndMessages in getReferrerValues cannot
            // cancel its retry.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getReferrerValues();

                }
            }, 2000);
            return;
        }
        try {

            // For example, "utm_source=abc&utm_medium=cpc" gives {utm_source=abc, utm_medium=cpc};
            // each listed key is then written to both stores.
            Map<String, String> hashMapFromQuery = getHashMapFromQuery(referrerString);
            if (hashMapFromQuery != null) {
                String value;
                // Only keys listed in FennedorReferrerReceiver.sources are kept; other query
                // parameters are dropped.
                for (String sourcekey : FennedorReferrerReceiver.sources) {
                    value = hashMapFromQuery.get(sourcekey);
                    if (value != null) {
                        FennedorPreference.getInstance(context).writeString(sourcekey, value);
                        FennedorProperties.getInstance().set(sourcekey, value);
                    }
                }
            }
        } catch (Exception e) {
            // A parsing failure is only logged; install data is still scheduled below.
            FennedorLogger.logError(" getReferrerValues Exc : :" + e.getLocalizedMessage());
        }
        FennedorInstallData fennedorInstallData = new FennedorInstallData(context);
        runInBackground(fennedorInstallData);
    }

    /**
     * Each call creates its own scheduler; shutdown right after scheduling still lets the delayed
     * task run, since a ScheduledThreadPoolExecutor by default runs already-delayed tasks after
     * shutdown, and then its thread ends.
     */
    private void runInBackground(FennedorInstallData fennedorInstallData) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(fennedorInstallData, 5, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    private void runInBackground(FennedorEventData fennedorEventData) {
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.schedule(fennedorEventData, 5, TimeUnit.MILLISECONDS);
        scheduler.shutdown();
    }

    /**
     * The string is split on "&" and each pair on its first "=", so "a=1&b&=x&c=2=3" yields {a=1,
     * c=2=3}: pairs with no "=" or an empty key are dropped, a pair that fails to decode is
     * skipped, and a repeated key keeps its last value at its first position.
     */
    private Map<String, String> getHashMapFromQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            FennedorLogger.logDebug(" getHashMapFromQuery : pair : " + pair);
            try {
                if (pair.length() > 0 && idx > 0) {
                    query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            } catch (Exception u) {

            }

        }
        return query_pairs;
    }


    public String getSourceOfInstall() {
        // Reads the in-memory value, which is present only if referrer parsing stored "utm_source"
        // during this process.
        return FennedorProperties.getInstance().getString("utm_source");
    }

    public String getReferrer() {
        return FennedorProperties.getInstance().getString("utm_refer");
    }
}
