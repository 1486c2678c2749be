package com.dorvovik.dorvovik.servies;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the app's pushes (Firebase Cloud Messaging, declared in the manifest for
 * com.google.firebase.MESSAGING_EVENT) and shows each data message as a local notification through
 * NotificationHelper; a tap on it goes to BlankNotificationPage, which routes it by its "type".
 * NotificationHelper needs "title" and "id"; a message without them shows nothing.
 */
public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey("title") && data.containsKey("id")) {
            NotificationHelper.displayNotification(this, data);
        }
    }
}
