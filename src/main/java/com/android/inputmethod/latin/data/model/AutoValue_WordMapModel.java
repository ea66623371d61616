/*
 * Makes the word-map value Parcelable: writeToParcel writes id, count, word_en and word_ml in that
 * order, and CREATOR reads them back in the same order, so the two must change together.
 */
package com.android.inputmethod.latin.data.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_WordMapModel extends $AutoValue_WordMapModel {
    public static final Parcelable.Creator<AutoValue_WordMapModel> CREATOR = new Parcelable.Creator<AutoValue_WordMapModel>() {
        @Override
        public AutoValue_WordMapModel createFromParcel(Parcel in) {
            return new AutoValue_WordMapModel(in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public AutoValue_WordMapModel[] newArray(int size) {
            return new AutoValue_WordMapModel[size];
        }

    };

    AutoValue_WordMapModel(Integer id,
                                 Integer count,
                                 String word_en,
                                 String word_ml) {
        super(id, count, word_en, word_ml);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id() and count() are unboxed to int here; the constructor guarantees they are non-null.
        dest.writeInt(id());
        dest.writeInt(count());
        dest.writeString(word_en());
        dest.writeString(word_ml());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

}
