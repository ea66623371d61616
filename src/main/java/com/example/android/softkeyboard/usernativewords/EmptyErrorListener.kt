/*
 * Volley error listener that discards errors from requests whose outcome is ignored.
 */
package com.example.android.softkeyboard.usernativewords

import com.android.volley.Response
import com.android.volley.VolleyError

internal object EmptyErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {}
}
