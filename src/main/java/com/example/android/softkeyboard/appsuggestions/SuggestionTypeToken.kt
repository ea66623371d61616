/*
 * Gives Gson the runtime type for parsing one AppSuggestionModel from a string.
 */
package com.example.android.softkeyboard.appsuggestions

import com.google.gson.reflect.TypeToken

class SuggestionTypeToken : TypeToken<AppSuggestionModel>()
