/*
 * Stores the four required word-map fields, rejecting nulls at construction, and gives value
 * equality, hashing and toString over all four. The nested Builder collects fields through chained
 * setters, and build checks them before creating the concrete subclass.
 */
package com.android.inputmethod.latin.data.model;

@SuppressWarnings("all")
abstract class $$AutoValue_WordMapModel extends WordMapModel {

  private final Integer id;
  private final Integer count;
  private final String word_en;
  private final String word_ml;

  $$AutoValue_WordMapModel(
      Integer id,
      Integer count,
      String word_en,
      String word_ml) {
    // Each check throws NullPointerException naming the field, so every instance holds four
    // non-null values and equals, hashCode and toString need no null handling.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (count == null) {
      throw new NullPointerException("Null count");
    }
    this.count = count;
    if (word_en == null) {
      throw new NullPointerException("Null word_en");
    }
    this.word_en = word_en;
    if (word_ml == null) {
      throw new NullPointerException("Null word_ml");
    }
    this.word_ml = word_ml;
  }

  @Override
  public Integer id() {
    return id;
  }

  @Override
  public Integer count() {
    return count;
  }

  @Override
  public String word_en() {
    return word_en;
  }

  @Override
  public String word_ml() {
    return word_ml;
  }

  @Override
  public String toString() {
    return "WordMapModel{"
        + "id=" + id + ", "
        + "count=" + count + ", "
        + "word_en=" + word_en + ", "
        + "word_ml=" + word_ml
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any WordMapModel is accepted, not only this class, and compared field by field through its
    // accessors; equal values therefore agree with hashCode, which mixes the same four fields.
    if (o instanceof WordMapModel) {
      WordMapModel that = (WordMapModel) o;
      return this.id.equals(that.id())
          && this.count.equals(that.count())
          && this.word_en.equals(that.word_en())
          && this.word_ml.equals(that.word_ml());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 before each XOR, so field order matters; for id 5 the first steps give
    // 1000003 ^ 5 = 1000006, and later multiplications wrap around in int arithmetic.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= count.hashCode();
    h *= 1000003;
    h ^= word_en.hashCode();
    h *= 1000003;
    h ^= word_ml.hashCode();
    return h;
  }

  static final class Builder extends WordMapModel.Builder {
    private Integer id;
    private Integer count;
    private String word_en;
    private String word_ml;

    Builder() {
    }

    /**
     * Copies all four values from an existing model so some can be replaced before building a new
     * one.
     */
    Builder(WordMapModel source) {
      id = source.id();
      count = source.count();
      word_en = source.word_en();
      word_ml = source.word_ml();
    }

    @Override
    public WordMapModel build() {
      // Collects the name of each unset property, e.g. unset id and word_ml give "Missing required
      // properties: id word_ml", and throws IllegalStateException before the constructor's null
      // checks are reached.
      String missing = "";
      if (id == null) {
        missing += " id";
      }
      if (count == null) {
        missing += " count";
      }
      if (word_en == null) {
        missing += " word_en";
      }
      if (word_ml == null) {
        missing += " word_ml";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_WordMapModel(
          this.id,
          this.count,
          this.word_en,
          this.word_ml);
    }

    @Override
    public WordMapModel.Builder id(Integer id) {
      this.id = id;
      return this;
    }

    @Override
    public WordMapModel.Builder count(Integer count) {
      this.count = count;
      return this;
    }

    @Override
    public WordMapModel.Builder word_en(String word_en) {
      this.word_en = word_en;
      return this;
    }

    @Override
    public WordMapModel.Builder word_ml(String word_ml) {
      this.word_ml = word_ml;
      return this;
    }
  }

}
