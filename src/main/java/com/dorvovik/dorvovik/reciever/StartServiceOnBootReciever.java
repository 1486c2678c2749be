/*
 * Only writes a debug log entry when a broadcast arrives; it reads neither the context nor the
 * intent and starts nothing.
 */
package com.dorvovik.dorvovik.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartServiceOnBootReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("StartAct", "onReceive: ");
    }
}
