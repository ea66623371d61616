/*
 * Gives ManglishSuggestionModel value behaviour with no state: any instance equals every other
 * ManglishSuggestionModel, hashes to 1 and prints as an empty brace pair, and Builder.build
 * returns a new AutoValue_ManglishSuggestionModel.
 */
package com.android.inputmethod.latin.utils;

@SuppressWarnings("all")
abstract class $$AutoValue_ManglishSuggestionModel extends ManglishSuggestionModel {

  $$AutoValue_ManglishSuggestionModel() {
  }

  @Override
  public String toString() {
    return "ManglishSuggestionModel{"
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    return o instanceof ManglishSuggestionModel;
  }

  @Override
  public int hashCode() {
    // This is constant because equals ignores all state, so any two instances must hash alike.
    return 1;
  }

  static final class Builder extends ManglishSuggestionModel.Builder {
    Builder() {
    }

    @Override
    public ManglishSuggestionModel build() {
      return new AutoValue_ManglishSuggestionModel();
    }
  }
}
