/*
 * A value type with no properties: create returns builder().build(), and typeAdapter gives the
 * adapter that the factory in this package hands to Gson for this type.
 */
package com.android.inputmethod.latin.utils;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class ManglishSuggestionModel implements Parcelable {

    public static ManglishSuggestionModel create() {
        return builder().build();
    }

    public static Builder builder() {
        return new $$AutoValue_ManglishSuggestionModel.Builder();
    }

    public static TypeAdapter<ManglishSuggestionModel> typeAdapter(Gson gson) {
        return new $AutoValue_ManglishSuggestionModel.GsonTypeAdapter(gson);
    }

    public abstract static class Builder {
        public abstract ManglishSuggestionModel build();
    }
}
