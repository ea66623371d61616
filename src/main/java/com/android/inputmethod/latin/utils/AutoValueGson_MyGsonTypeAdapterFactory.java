/*
 * Tells Gson how to handle the two value types: for any type assignable to ManglishSuggestionModel
 * or WordMapModel it returns that type's own adapter, checking ManglishSuggestionModel first.
 */
package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.data.model.WordMapModel;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

public final class AutoValueGson_MyGsonTypeAdapterFactory extends MyGsonTypeAdapterFactory {
    @Override
    @SuppressWarnings("unchecked") // we use a runtime check to make sure the 'T's equal
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (ManglishSuggestionModel.class.isAssignableFrom(type.getRawType())) {
            return (TypeAdapter<T>) ManglishSuggestionModel.typeAdapter(gson);
        }
        if (WordMapModel.class.isAssignableFrom(type.getRawType())) {
            return (TypeAdapter<T>) WordMapModel.typeAdapter(gson);
        }
        // Returning null lets Gson fall through to other factories for every other type.
        return null;
    }

}
