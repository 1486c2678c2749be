package wallet;

/**
 * One state of a load handed through LiveData: LOADING while the request runs, then SUCCESS with
 * the data or ERROR with a message. The holder is immutable; each new state is a new Resource.
 * code is the server's status code and error the failure, when there are any; unused ones are
 * null. Same shape as resource.Resource, with its state named ResourceStatus.
 */
public class Resource<T> {

    public enum ResourceStatus {
        SUCCESS,
        ERROR,
        LOADING
    }

    public final ResourceStatus status;
    public final T data;
    public final String message;
    public final Integer code;
    public final Throwable error;

    public Resource(ResourceStatus status, T data, String message, Integer code, Throwable error) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.code = code;
        this.error = error;
    }
}
