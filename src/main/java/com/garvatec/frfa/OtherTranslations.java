package com.garvatec.frfa;

/**
 * One translation of a word into another language, as the other-translations service gives it.
 */
public class OtherTranslations {
    public String otherWordName;
    public String otherWordLanguage;

    public OtherTranslations(String otherWordName, String otherWordLanguage) {
        this.otherWordName = otherWordName;
        this.otherWordLanguage = otherWordLanguage;
    }
}
