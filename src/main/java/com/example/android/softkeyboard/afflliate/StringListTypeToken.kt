/*
 * Gson type token for deserialising a JSON array into ArrayList<String>.
 */
package com.example.android.softkeyboard.afflliate

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

internal class StringListTypeToken : TypeToken<ArrayList<String>>()
