// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class OtherTranslations { public String otherWordName, otherWordLanguage; public OtherTranslations(String a, String b) { otherWordName = a; otherWordLanguage = b; } }
