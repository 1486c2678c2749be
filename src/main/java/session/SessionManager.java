package session;

import androidx.lifecycle.MutableLiveData;

import config.AppConstants;

/**
 * Holds the signed-in user's running live/chat session, if any, for the whole process. Screens
 * observe sessionData for changes of the session; logout stops and clears it.
 */
public class SessionManager {

    private static SessionManager instance;

    /** The running session, null when none runs. */
    public Object session;
    /** The session as screens observe it. */
    public final MutableLiveData<Object> sessionData = new MutableLiveData<>();

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Ends the running session: the app no longer counts as being in a session.
     */
    public void stop() {
        AppConstants.inSession = false;
        AppConstants.cardSessionActive = false;
    }

    /**
     * Forgets the session.
     */
    public void clear() {
        session = null;
    }
}
