// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.safedk.android.utils;
public class Logger { public static void d(String s) {} }
