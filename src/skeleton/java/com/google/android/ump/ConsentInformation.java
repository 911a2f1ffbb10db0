// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ump;
import android.app.Activity;
public interface ConsentInformation {
    interface OnConsentInfoUpdateSuccessListener { void onConsentInfoUpdateSuccess(); }
    interface OnConsentInfoUpdateFailureListener { void onConsentInfoUpdateFailure(FormError e); }
    void requestConsentInfoUpdate(Activity a, ConsentRequestParameters p, OnConsentInfoUpdateSuccessListener s, OnConsentInfoUpdateFailureListener f);
    boolean canRequestAds();
}
