/*
 * Inflates the about layout and fills its version line with the installed package's version name,
 * which it reads from the package manager and places into the aboutVersion format string.
 */
package com.garvatec.frfa;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The about page: the app's name, version and a contact line.
 */
public class AboutFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionTV = view.findViewById(R.id.aboutVersion);
        // If the package lookup fails, the version line keeps whatever text the layout gives it.
        try {
            // Flags 0 asks for the basic package info only, which is enough for versionName.
            String versionName = requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
            versionTV.setText(getString(R.string.aboutVersion, versionName));
        } catch (PackageManager.NameNotFoundException e) {
        }
        return view;
    }
}
