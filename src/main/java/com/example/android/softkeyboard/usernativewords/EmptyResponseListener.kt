package com.example.android.softkeyboard.usernativewords

import com.android.volley.Response

/** No-op listeners for fire-and-forget network calls. */
internal object EmptyResponseListener : Response.Listener<String> {
    override fun onResponse(response: String) {}
}
