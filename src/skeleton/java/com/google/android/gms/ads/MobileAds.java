// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
import android.content.Context; import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
public class MobileAds { public static void initialize(Context c, OnInitializationCompleteListener l) {} public static void setRequestConfiguration(RequestConfiguration r) {} }
