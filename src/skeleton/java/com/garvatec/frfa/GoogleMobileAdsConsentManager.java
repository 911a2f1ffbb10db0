// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.app.Activity; import android.content.Context; import com.google.android.ump.FormError;
public class GoogleMobileAdsConsentManager {
    public interface OnConsentGatheringCompleteListener { void consentGatheringComplete(FormError error); }
    public static GoogleMobileAdsConsentManager getInstance(Context c) { return new GoogleMobileAdsConsentManager(); }
    public void gatherConsent(Activity a, OnConsentGatheringCompleteListener l) {}
    public boolean canRequestAds() { return false; } public boolean isPrivacyOptionsRequired() { return false; }
}
