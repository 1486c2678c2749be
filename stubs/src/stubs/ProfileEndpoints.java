package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of profiles: user profiles, own profile, edit profile, follow, block.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class ProfileEndpoints {
    private ProfileEndpoints() {
    }

    static void register(Backend b) {
    }
}
