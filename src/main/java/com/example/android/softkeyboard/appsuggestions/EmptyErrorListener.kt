/*
 * Volley error callback that ignores failures of fire-and-forget tracking requests.
 */
package com.example.android.softkeyboard.appsuggestions

import com.android.volley.Response
import com.android.volley.VolleyError

object EmptyErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
