// Stand-in for okhttputils RequestCall: sends the built request on the shared okhttp3 client and
// hands the outcome to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    /** Builds the okhttp3 request when the call is executed. */
    public interface RequestFactory {
        Request create();
    }

    private final RequestFactory factory;
    /**
     * The id given to every callback is fixed at 0 in this stub; in okhttputils it is the id set
     * on the request builder.
     */
    private final int id = 0;

    public RequestCall(RequestFactory factory) {
        this.factory = factory;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Request request;
        try {
            request = factory.create();
        } catch (RuntimeException e) {
            if (callback != null) {
                utils.deliver(() -> callback.onError(null, e, id));
            }
            return;
        }
        if (callback != null) {
            callback.onBefore(request, id);
        }
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(utils, callback, c, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        fail(utils, callback, c, new IOException("Canceled"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(utils, callback, c, new IOException("HTTP " + response.code() + " for " + c.request().url()));
                        return;
                    }
                    if (callback == null) {
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    utils.deliver(() -> callback.onResponse(result, id));
                } catch (Exception e) {
                    fail(utils, callback, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private void fail(OkHttpUtils utils, final Callback<?> callback, final Call c, final Exception e) {
        if (callback == null) {
            return;
        }
        utils.deliver(() -> callback.onError(c, e, id));
    }
}
