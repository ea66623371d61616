/*
 * Process-wide Volley request queue with a 5 MB disk cache in the app cache directory and an
 * HttpURLConnection-based network stack. The queue is started once at creation, and requests are
 * added either with their own retry policy or with retries turned off.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class VolleyQueue {
    private RequestQueue requestQueue;
    private static VolleyQueue instance;
    private Context context;

    private VolleyQueue(Context context) {
        this.context = context;
        // 5 * 1024 * 1024 = 5,242,880 bytes for the disk cache.
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 5 * 1024 * 1024);
        BasicNetwork network = new BasicNetwork(new HurlStack());
        this.requestQueue = new RequestQueue(cache, network);
        // start launches the dispatcher threads; requests added before it would not be processed.
        this.requestQueue.start();
    }

    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no Activity.
            instance = new VolleyQueue(context.getApplicationContext());
        }

        return instance;
    }

    public void addRequest(Request request) {
        this.addRequestWithRetry(request, true);
    }

    public void addRequestWithRetry(Request request, boolean retrying) {
        if (this.requestQueue != null) {
            if (!retrying) {
                // Replaces the request's policy with an initial timeout of 0 ms, zero retries and
                // a backoff multiplier of 1.
                request.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1.0f));
            }
            this.requestQueue.add(request);
        }
    }
}
