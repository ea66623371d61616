/*
 * Volley success callback that discards the body of fire-and-forget tracking requests.
 */
package com.example.android.softkeyboard.appsuggestions

import com.android.volley.Response

object EmptyResponseListener : Response.Listener<String> {
    override fun onResponse(responseStr: String) {
    }

}
