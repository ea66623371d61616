/*
 * Concrete ManglishSuggestionModel with Parcel support; the model carries no fields, so
 * writeToParcel writes nothing and CREATOR builds a fresh instance without reading from the
 * parcel.
 */
package com.android.inputmethod.latin.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ManglishSuggestionModel extends $AutoValue_ManglishSuggestionModel {
    public static final Parcelable.Creator<AutoValue_ManglishSuggestionModel> CREATOR
            = new Parcelable.Creator<AutoValue_ManglishSuggestionModel>() {
        @Override
        public AutoValue_ManglishSuggestionModel createFromParcel(Parcel in) {
            return new AutoValue_ManglishSuggestionModel();
        }

        @Override
        public AutoValue_ManglishSuggestionModel[] newArray(int size) {
            return new AutoValue_ManglishSuggestionModel[size];
        }
    };

    AutoValue_ManglishSuggestionModel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // Zero: no file descriptors or other special objects are written.
        return 0;
    }
}
