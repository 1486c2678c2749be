package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of log in and sign up: phone OTP, guest, referral codes.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class LoginEndpoints {
    private LoginEndpoints() {
    }

    static void register(Backend b) {
    }
}
