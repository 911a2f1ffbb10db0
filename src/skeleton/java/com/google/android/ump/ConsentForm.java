// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ump;
public interface ConsentForm { interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError e); } }
