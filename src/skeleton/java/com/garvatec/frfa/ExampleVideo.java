// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
public class ExampleVideo { String videoID; int startSecond; public void setVideoID(String v) { videoID = v; } public void setStartSecond(int s) { startSecond = s; } }
