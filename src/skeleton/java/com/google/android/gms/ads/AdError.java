// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.gms.ads;
public class AdError { public int getCode() { return 0; } public String getMessage() { return ""; } }
