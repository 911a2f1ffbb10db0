/*
 * Parses an example video from JSON in the arguments, shows its video ID and start second as text,
 * and opens the watch link on a tap.
 */
package com.garvatec.frfa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

/**
 * The example video (arg exampleVideoSTR, the Gson JSON of an ExampleVideo); a tap opens it at its
 * start second.
 */
public class VideoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is a single TextView.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_video, container, false);
        // Parsed once here; the click listener reuses the same object.
        final ExampleVideo exampleVideo = new Gson().fromJson(getArguments().getString("exampleVideoSTR"), ExampleVideo.class);
        view.setText(getString(R.string.video_from, exampleVideo.videoID, exampleVideo.startSecond));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets whichever app handles the built link open it.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.videoWatchURL, exampleVideo.videoID, exampleVideo.startSecond))));
            }
        });
        return view;
    }
}
