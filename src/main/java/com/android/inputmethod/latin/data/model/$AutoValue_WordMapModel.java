/*
 * Adds Gson conversion to the word-map value: GsonTypeAdapter writes a model as a JSON object with
 * keys id, count, word_en and word_ml, and reads such an object back into a new
 * AutoValue_WordMapModel. The adapter fetches its Integer and String delegates from the Gson
 * instance once, at construction.
 */
package com.android.inputmethod.latin.data.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

abstract class $AutoValue_WordMapModel extends $$AutoValue_WordMapModel {

  $AutoValue_WordMapModel(
      Integer id,
            Integer count,
            String word_en,
            String word_ml) {
        super(id, count, word_en, word_ml);
    }

        public static final class GsonTypeAdapter extends TypeAdapter<WordMapModel> {
    private final TypeAdapter<Integer> idAdapter;
    private final TypeAdapter<Integer> countAdapter;
    private final TypeAdapter<String> word_enAdapter;
    private final TypeAdapter<String> word_mlAdapter;
    public GsonTypeAdapter(Gson gson) {
      this.idAdapter = gson.getAdapter(Integer.class);
      this.countAdapter = gson.getAdapter(Integer.class);
      this.word_enAdapter = gson.getAdapter(String.class);
      this.word_mlAdapter = gson.getAdapter(String.class);
    }
    /**
     * Writes all four keys every time, in the fixed order id, count, word_en, word_ml.
     */
    @Override public void write(JsonWriter out, WordMapModel value) throws IOException {
      out.beginObject();
      out.name("id");
      idAdapter.write(out, value.id());
      out.name("count");
      countAdapter.write(out, value.count());
      out.name("word_en");
      word_enAdapter.write(out, value.word_en());
      out.name("word_ml");
      word_mlAdapter.write(out, value.word_ml());
      out.endObject();
    }
    @Override public WordMapModel read(JsonReader in) throws IOException {
      in.beginObject();
      Integer id = null;
      Integer count = null;
      String word_en = null;
      String word_ml = null;
      // Keys may arrive in any order; a key whose value is JSON null is skipped and leaves its
      // local at null, and unknown keys are skipped by the default branch.
      while (in.hasNext()) {
        String _name = in.nextName();
        if (in.peek() == JsonToken.NULL) {
          in.skipValue();
          continue;
        }
        switch (_name) {
          case "id": {
            id = idAdapter.read(in);
            break;
          }
          case "count": {
            count = countAdapter.read(in);
            break;
          }
          case "word_en": {
            word_en = word_enAdapter.read(in);
            break;
          }
          case "word_ml": {
            word_ml = word_mlAdapter.read(in);
            break;
          }
          default: {
                        in.skipValue();
          }
        }
      }
      in.endObject();
      // If any of the four keys was absent or null, the constructor's checks throw
      // NullPointerException naming that field.
      return new AutoValue_WordMapModel(id, count, word_en, word_ml);
    }
  }

}
