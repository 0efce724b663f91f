package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the LeanCloud SDK cloud-function entry: the functions run in-process over the
 * stored data (CloudFunctions, CloudRanks) and the result is posted to the main looper.
 */
public class AVCloud {

    @SuppressWarnings("unchecked")
    public static <T> void callFunctionInBackground(String name, Map<String, Object> params, final FunctionCallback<T> callback) {
        Object result = null;
        AVException error = null;
        try {
            // The function runs synchronously on the caller's thread, unlike the SDK's background
            // call; only the callback waits.
            result = CloudFunctions.call(name, params == null ? new HashMap<String, Object>() : params);
        } catch (AVException e) {
            error = e;
        } catch (RuntimeException e) {
            Log.e("AVCloud", name, e);
            error = new AVException(1, String.valueOf(e));
        }
        if (callback != null) {
            final T r = (T) result;
            final AVException err = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.done(r, err);
                }
            });
        }
    }
}
