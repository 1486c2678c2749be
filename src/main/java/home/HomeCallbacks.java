package home;

/**
 * What the home screen does for its Clips tab: send a guest to log in, and start the app over
 * when the server no longer accepts the stored login.
 */
public interface HomeCallbacks {

    void openLogin();

    void restartApp();
}
