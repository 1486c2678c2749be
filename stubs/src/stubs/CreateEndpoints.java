package stubs;

/**
 * Stand-in for the app's backend (part of the stub backend, not a library stand-in): the endpoints of creating and uploading a video: music, categories, upload, drafts.
 * Handlers read and write {@link Backend#state}; each reply is computed from it and the request.
 */
final class CreateEndpoints {
    private CreateEndpoints() {
    }

    static void register(Backend b) {
    }
}
