/*
 * Holds a sentence and its translation and makes the pair Parcelable, so it can travel in a Bundle
 * or Intent; the parcel constructor reads the two strings in the same order writeToParcel writes
 * them.
 */
package com.garvatec.frfa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An example sentence and its translation, the first and second line of examplesFragment.
 */
public class ExampleSentence implements Parcelable {
    String first;
    String second;

    public ExampleSentence(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Must read in the order writeToParcel writes, first then second; swapping the reads would
     * swap the two lines.
     */
    protected ExampleSentence(Parcel in) {
        first = in.readString();
        second = in.readString();
    }

    /**
     * Android finds this static field by name when it rebuilds instances from a Parcel.
     */
    public static final Creator<ExampleSentence> CREATOR = new Creator<ExampleSentence>() {
        @Override
        public ExampleSentence createFromParcel(Parcel in) {
            return new ExampleSentence(in);
        }

        @Override
        public ExampleSentence[] newArray(int size) {
            return new ExampleSentence[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(second);
    }
}
