// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class Word { public String wordName = ""; public String[] translationName = {""}; public String[] catName = {""}; public int[] translationID = {0}; public int langId; public String transcription = ""; public int isFav; }
