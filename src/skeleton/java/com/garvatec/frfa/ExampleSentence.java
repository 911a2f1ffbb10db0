// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.os.Parcel; import android.os.Parcelable;
public class ExampleSentence implements Parcelable { public ExampleSentence(String a, String b) {} public int describeContents() { return 0; } public void writeToParcel(Parcel p, int f) {} }
