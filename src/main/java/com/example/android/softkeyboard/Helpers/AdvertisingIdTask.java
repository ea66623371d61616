/*
 * Looks up the device advertising ID off the main thread and hands it to a listener. The
 * constructor keeps the context only through a weak reference. doInBackground then asks the
 * ad-identifier client for the ID using the application context, and onPostExecute passes the
 * result to the listener on the main thread. Any exception, or a context that has already been
 * collected, yields null, and in that case the listener is never called.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    /**
     * Weak so a pending task does not keep an activity alive; get() returns null once the context
     * is gone.
     */
    private WeakReference<Context> contextRef;
    private AdvertisingIdListener listener;

    @Override
    protected String doInBackground(Void... voids) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            Context context = contextRef.get();
            if (context != null) {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        String advertisingId = null;
        try{
            if (adInfo != null) {
                advertisingId = adInfo.getId();
            }
        }catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return advertisingId;
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        if (advertisingId != null) {
            listener.onAdvertisingIdReady(advertisingId);
        }
    }

    public interface AdvertisingIdListener {
        void onAdvertisingIdReady(String advertisingId);
    }

    public AdvertisingIdTask(Context context, AdvertisingIdListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }
}
