/*
 * A Volley StringRequest that only forwards method, URL and both listeners to its superclass.
 */
package com.example.android.softkeyboard.appsuggestions

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class SuggestionRequest : StringRequest {
    constructor(method: Int, url: String, response: Response.Listener<String>?, error: Response.ErrorListener?) : super(method, url, response, error)
}
