// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.google.android.ump;
public class FormError { public int getErrorCode() { return 0; } public String getMessage() { return ""; } }
