/*
 * Ignores failures of the promoted tiles fetch, so the view simply stays hidden.
 */
package com.example.android.softkeyboard.appsuggestions

import com.android.volley.Response
import com.android.volley.VolleyError

object SilentErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        //Ignore
    }
}
