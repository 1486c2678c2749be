package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of the home feed and the video player: feeds, comments, likes, shares, reports, downloads.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class FeedEndpoints {
    private FeedEndpoints() {
    }

    static void register(Backend b) {
    }
}
