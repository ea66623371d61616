/*
 * Public type of the word-map value: four required properties, a builder that checks them, and a
 * Gson adapter, with the concrete subclasses supplying storage, JSON and Parcel handling.
 */
package com.android.inputmethod.latin.data.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class WordMapModel implements Parcelable {

    public static WordMapModel create(Integer id,
                                      Integer count,
                                      String word_en,
                                      String word_ml) {
        // Goes through the builder, so a null argument causes IllegalStateException listing the
        // missing properties rather than the constructor's NullPointerException.
        return builder().id(id).count(count).word_en(word_en).word_ml(word_ml).build();
    }

    public static Builder builder() {
        return new $$AutoValue_WordMapModel.Builder();
    }

    public static TypeAdapter<WordMapModel> typeAdapter(Gson gson) {
        return new $AutoValue_WordMapModel.GsonTypeAdapter(gson);
    }

    public abstract Integer id();

    public abstract Integer count();

    public abstract String word_en();

    public abstract String word_ml();

    public abstract static class Builder {

        public abstract Builder id(Integer id);

        public abstract Builder count(Integer count);

        public abstract Builder word_en(String word_en);

        public abstract Builder word_ml(String word_ml);

        public abstract WordMapModel build();

    }

}
