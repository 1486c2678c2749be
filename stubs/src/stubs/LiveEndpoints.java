package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of live video, chat, leaderboard and insights.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class LiveEndpoints {
    private LiveEndpoints() {
    }

    static void register(Backend b) {
    }
}
