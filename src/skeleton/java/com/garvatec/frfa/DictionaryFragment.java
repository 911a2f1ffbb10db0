// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa;
import androidx.fragment.app.Fragment;
public class DictionaryFragment extends Fragment { public interface OnFragmentInteractionListener {} public void navOpen() {} public void navClose() {} public void premiumTime() {} }
