/*
 * Volley request that fetches text but keeps the raw NetworkResponse as its result, so the bytes
 * can be cached for a long fixed period. parseNetworkResponse builds the cache entry on the
 * network thread. deliverResponse turns the bytes into a String using the charset named in the
 * response headers. Errors go to the error listener unchanged.
 */
package com.example.android.softkeyboard.Helpers;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.UnsupportedEncodingException;

public class CacheableStringRequest extends Request<NetworkResponse> {

    private final Response.Listener<String> successListener;
    private final Response.ErrorListener errorListener;

    /**
     * Number of days both cache lifetimes are set to; the constructor sets it to 500.
     */
    private int cacheDays;

    public CacheableStringRequest(int method, String url,
                                  Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.successListener = listener;
        this.errorListener = errorListener;

        cacheDays = 500;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        super.parseNetworkError(error);
        return error;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {

        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

        if (cacheEntry == null) {
            cacheEntry = new Cache.Entry();
        }

        // The 24L forces long arithmetic: 500 * 86,400,000 = 43,200,000,000 ms, far beyond the int
        // range, so int math here would overflow.
        final long cacheTime = cacheDays * 24L * 60 * 60 * 1000;
        final long now = System.currentTimeMillis();

        cacheEntry.data = response.data;
        // Soft and hard expiry are set to the same time, replacing whatever the server's cache
        // headers said, so the entry counts as fresh until then.
        cacheEntry.softTtl = now + cacheTime;
        cacheEntry.ttl = now + cacheTime;

        String headerValue;
        headerValue = response.headers.get("Date");
        if (headerValue != null) {
            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }
        headerValue = response.headers.get("Last-Modified");
        if (headerValue != null) {
            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        cacheEntry.responseHeaders = response.headers;

        return Response.success(response, cacheEntry);
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        try {
            successListener.onResponse(new String(response.data, HttpHeaderParser.parseCharset(response.headers)));
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // An unsupported charset still reaches the success listener, but with null, so callers
            // must handle a null body.
            successListener.onResponse(null);
        }
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        errorListener.onErrorResponse(volleyError);
    }
}
