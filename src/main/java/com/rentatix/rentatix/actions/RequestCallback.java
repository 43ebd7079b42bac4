package com.rentatix.rentatix.actions;

/**
 * Told, on the data manager's handler, how a server request ended.
 */
public interface RequestCallback<T> {
    /**
     * The data is the parsed result, passed as Object, so implementations cast it.
     */
    void onResult(ServerRequest<T> request, Object data);

    void onFailure(ServerRequest<T> request, RequestError error);
}
