package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of earnings and payments: KYC, BoloActions, refer and earn, wallet, diamonds, orders, predictions.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class EarningsEndpoints {
    private EarningsEndpoints() {
    }

    static void register(Backend b) {
    }
}
