package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of notifications: the list, clicks, mark all read, follow back.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class NotificationEndpoints {
    private NotificationEndpoints() {
    }

    static void register(Backend b) {
    }
}
