package com.elvivio.zjt.net.intface;

import com.elvivio.zjt.net.OkHttpException;

/**
 * The answer of one request, delivered on the main thread.
 */
public interface ResponseCallback {
    void onSuccess(String responseStr);

    void onFailure(OkHttpException exception);
}
