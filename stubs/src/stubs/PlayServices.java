package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

import java.security.SecureRandom;

/**
 * Stand-in for Google Play services, the device's program (package com.google.android.gms), not a rebuild of it:
 * only its push-token service, as firebase-iid and firebase-messaging reach it through play-services-cloud-messaging
 * (Rpc binds the gms package's com.google.android.c2dm.intent.REGISTER service and sends it Messenger requests).
 * {@link #install} puts the package on the simulated device, as new as the client libraries but without Google's
 * signature (so the Play services API clients still find it unusable), and binds that service to a Messenger that
 * answers a token request with this device's token ("registration_id", made once and kept) and a deletion
 * ("delete") with "unregistered"; deleting the token itself (not a topic's subscription) forgets it, so that the
 * next request gets a new one. Test class path only: the tests that need a push token and the start command
 * install it.
 */
public final class PlayServices {
    private static final String PACKAGE = "com.google.android.gms";
    private static final SecureRandom RANDOM = new SecureRandom();

    private String token;

    private PlayServices() {
    }

    public static void install(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        gms.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(gms);
        Messenger service = new Messenger(new Handler(Looper.getMainLooper(), new PlayServices()::answer));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PlayServices.class.getName()), service.getBinder());
    }

    /** A request: "data" holds the library's fields (appid, sender, scope, delete, ...); the reply goes to replyTo. */
    private boolean answer(Message request) {
        Bundle fields = request.getData().getBundle("data");
        Bundle result = new Bundle();
        if ("1".equals(fields.getString("delete"))) {
            if (!fields.containsKey("gcm.topic")) {
                token = null;
            }
            result.putString("unregistered", request.getData().getString("pkg"));
        } else {
            if (token == null) {
                byte[] secret = new byte[32];
                RANDOM.nextBytes(secret);
                token = fields.getString("appid") + ":" + Base64.encodeToString(secret, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            result.putString("registration_id", token);
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.getData().putBundle("data", result);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
