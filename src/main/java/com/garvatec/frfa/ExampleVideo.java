package com.garvatec.frfa;

/**
 * One example video: its id and the second it starts at. Travels to VideoFragment as Gson JSON.
 */
public class ExampleVideo {
    String videoID;
    int startSecond;

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public void setStartSecond(int startSecond) {
        this.startSecond = startSecond;
    }
}
