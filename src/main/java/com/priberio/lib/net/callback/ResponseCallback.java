/*
 * Receives the request's Disposable, the response body as a String, or a Throwable.
 */
package com.priberio.lib.net.callback;

import io.reactivex.disposables.Disposable;

public interface ResponseCallback {

    void onSubscribe(Disposable disposable);

    void onSuccess(String body);

    void onError(Throwable throwable);
}
