/*
 * Carries the generic type ArrayList<PromotedTileModel> so Gson can parse the promoted_tiles
 * config.
 */
package com.example.android.softkeyboard.appsuggestions

import com.google.gson.reflect.TypeToken

class SuggestionListTypeToken : TypeToken<ArrayList<PromotedTileModel>>()
