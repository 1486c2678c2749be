// Stand-in for the Agora RTM SDK's result callback (io.agora.rtm.ResultCallback), written for this project;
// it is not the library's code.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
