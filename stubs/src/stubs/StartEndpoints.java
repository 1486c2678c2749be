package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of the start: splash, onboarding, interests, legacy start.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class StartEndpoints {
    private StartEndpoints() {
    }

    static void register(Backend b) {
    }
}
