/*
 * Serialises ManglishSuggestionModel with Gson. write emits an empty object. read accepts any
 * object, skips every member, then returns a new AutoValue_ManglishSuggestionModel.
 */
package com.android.inputmethod.latin.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class $AutoValue_ManglishSuggestionModel extends $$AutoValue_ManglishSuggestionModel {

  $AutoValue_ManglishSuggestionModel() {
    super();
  }

  public static final class GsonTypeAdapter extends TypeAdapter<ManglishSuggestionModel> {
    public GsonTypeAdapter(Gson gson) {
    }

    @Override public void write(JsonWriter out, ManglishSuggestionModel value) throws IOException {
      out.beginObject();
      out.endObject();
    }

    @Override public ManglishSuggestionModel read(JsonReader in) throws IOException {
      in.beginObject();
      // Each member is skipped by name and value, so input such as {"a":1,"b":[2]} still reads.
      // Anything but an object, JSON null included, makes beginObject throw.
      while (in.hasNext()) {
        in.nextName();
        in.skipValue();
      }
      in.endObject();
      return new AutoValue_ManglishSuggestionModel();
    }
  }
}
