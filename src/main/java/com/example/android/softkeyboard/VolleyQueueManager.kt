/*
 * Holds one process-wide Volley RequestQueue behind a double-checked singleton. Requests can be
 * added here but not cancelled.
 */
package com.example.android.softkeyboard

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyQueueManager(context: Context)
{
    // Singleton double-locking getInstance()
    private object VolleyQueueHolder
    {
        @Volatile private var instance : VolleyQueueManager? = null
        fun getInstance(context: Context): VolleyQueueManager
        {
            return instance ?: synchronized(this) {
                // The first caller's context builds the instance. Contexts passed later are
                // ignored.
                instance ?: VolleyQueueManager(context).also { instance = it }
            }
        }
    }

    companion object
    {
        fun getInstance(context: Context) = VolleyQueueHolder.getInstance(context)
    }

    /**
     * Uses the application context, so the singleton keeps no reference to the caller's context.
     */
    private val queue: RequestQueue = Volley.newRequestQueue(context.applicationContext)

    fun <T> addToRequestQueue(request: Request<T>)
    {
        queue.add(request)
    }
}
