/*
 * Plain holder of one word and its translations, which WordRepo.getWordById fills.
 */
package com.garvatec.frfa;

public class Word {
    public String wordName;
    public String[] translationName;
    public String[] catName;
    public int[] translationID;
    public int langId;
    public String transcription;
    public int isFav;
}
