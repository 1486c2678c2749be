package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of discover and search: categories, hashtags, challenges, campaigns, users.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class DiscoverEndpoints {
    private DiscoverEndpoints() {
    }

    static void register(Backend b) {
    }
}
