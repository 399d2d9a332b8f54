/*
 * Turns each Retrofit response into exactly one ResponseCallback outcome: a successful body, read
 * fully as a string, goes to onSuccess, while a non-2xx status, a failed body read or a stream
 * error goes to onError.
 */
package com.priberio.lib.net.observer;

import com.priberio.lib.net.callback.ResponseCallback;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 把请求结果交给 ResponseCallback：成功给 body 字符串，HTTP 错误或连接失败给 onError
 */
public class ResponseObserver implements Observer<Response<ResponseBody>> {

    private final ResponseCallback mCallback;

    public ResponseObserver(ResponseCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mCallback.onSubscribe(d);
    }

    @Override
    public void onNext(Response<ResponseBody> response) {
        // isSuccessful covers codes 200 to 299; any other status is wrapped in an HttpException
        // without its body being read.
        if (!response.isSuccessful()) {
            mCallback.onError(new HttpException(response));
            return;
        }
        try {
            mCallback.onSuccess(response.body().string());
        } catch (IOException e) {
            mCallback.onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        mCallback.onError(e);
    }

    /**
     * Nothing is forwarded on completion, so the callback learns of the end only through onSuccess
     * or onError.
     */
    @Override
    public void onComplete() {
    }
}
