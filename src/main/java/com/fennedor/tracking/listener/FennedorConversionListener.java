package com.fennedor.tracking.listener;

/**
 * Told by FennedorTracker how its install-referrer connection went: the setup result (an
 * InstallReferrerClient.InstallReferrerResponse code) and a lost connection.
 */
public interface FennedorConversionListener {

    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
