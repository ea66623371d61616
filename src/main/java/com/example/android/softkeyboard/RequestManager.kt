/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton, for adding
 * requests and cancelling them by tag.
 */
package com.example.android.softkeyboard

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class RequestManager(context: Context)
{
    // Singleton double-locking getInstance()
    private object RequestManagerHolder
    {
        @Volatile private var instance : RequestManager? = null
        fun getInstance(context: Context): RequestManager
        {
            // The volatile read skips the lock once the instance exists. The second check inside
            // the lock stops two threads from both creating one. The first caller's context wins.
            return instance ?: synchronized(this) {
                instance ?: RequestManager(context).also { instance = it }
            }
        }
    }

    companion object
    {
        fun getInstance(context: Context): RequestManager
        {
            return RequestManagerHolder.getInstance(context)
        }
    }

    /**
     * Built from the application context, so the queue holds no caller's activity or service
     * context.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>)
    {
        queue.add(request)
    }

    fun cancelAll(tag: String)
    {
        // Cancels every request in the queue whose tag equals the given string.
        queue.cancelAll(tag)
    }
}
