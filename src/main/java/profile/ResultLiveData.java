package profile;

import androidx.lifecycle.MutableLiveData;

import timber.log.Timber;

/**
 * Starts a request's result holder: logs the message on the given Timber tree at debug level and
 * returns a new, empty MutableLiveData for the result.
 */
public class ResultLiveData {

    public static <T> MutableLiveData<T> create(Timber.Tree tree, String message, Object[] args) {
        tree.d(message, args);
        return new MutableLiveData<>();
    }
}
