// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ump;
public class ConsentRequestParameters { public static class Builder { public Builder setTagForUnderAgeOfConsent(boolean b) { return this; } public ConsentRequestParameters build() { return new ConsentRequestParameters(); } } }
