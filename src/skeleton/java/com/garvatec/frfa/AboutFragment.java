// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import android.net.Uri; import androidx.fragment.app.Fragment;
public class AboutFragment extends Fragment { public interface OnFragmentInteractionListener { void onFragmentInteraction(Uri uri); } }
