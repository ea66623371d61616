/*
 * Entry point for Gson's adapter lookup: create() returns AutoValueGson_MyGsonTypeAdapterFactory,
 * which supplies the adapters for this program's value types.
 */
package com.android.inputmethod.latin.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public abstract class MyGsonTypeAdapterFactory implements TypeAdapterFactory {
    public static TypeAdapterFactory create() {
        return new AutoValueGson_MyGsonTypeAdapterFactory();
    }

    @Override
    public abstract <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
