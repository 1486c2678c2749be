package com.fennedor.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennedor.tracking.utils.FennedorLogger;
import com.fennedor.tracking.utils.FennedorPreference;

/**
 * Receives the store's install referrer broadcast and keeps its "referrer" query under
 * "fennedorReceiverReferrer", where the tracker reads it when the Play referrer API has none.
 * sources lists the campaign keys the tracker keeps from a referrer query.
 */
public class FennedorReferrerReceiver extends BroadcastReceiver {

    public static final String[] sources = {
            "utm_source", "utm_medium", "utm_campaign", "utm_term", "utm_content", "utm_refer"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String referrer = intent.getStringExtra("referrer");
        FennedorLogger.logInfo("FennedorReferrerReceiver referrer : " + referrer);
        if (referrer != null && !referrer.isEmpty()) {
            FennedorPreference.getInstance(context).writeString("fennedorReceiverReferrer", referrer);
        }
    }
}
