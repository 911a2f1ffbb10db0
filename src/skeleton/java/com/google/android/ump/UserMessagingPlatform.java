// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ump;
import android.app.Activity; import android.content.Context;
public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context c) { return new ConsentInformation() { public void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p, OnConsentInfoUpdateSuccessListener s, OnConsentInfoUpdateFailureListener f) {} public boolean canRequestAds() { return false; } }; }
    public static void loadAndShowConsentFormIfRequired(Activity a, ConsentForm.OnConsentFormDismissedListener l) {}
}
