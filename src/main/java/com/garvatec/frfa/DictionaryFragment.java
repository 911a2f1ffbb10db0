/*
 * Runs the home page with two word cards and an ad area. onCreateView finds the ad space, applies
 * the current flags, and creates LoadNextAd only for users who are not premium by flag or by the
 * isPremium preference; the lifecycle methods forward to it when it exists. onResume refills both
 * cards from preferences on each return. navOpen, navClose and premiumTime set flags and reapply
 * visibility through showAdSpace, which does nothing until the view exists.
 */
package com.garvatec.frfa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.ads.nativetemplates.TemplateView;

/**
 * The home page: cards for the stored favourite and last viewed words, and an ad space that the
 * drawer and premium hide.
 */
public class DictionaryFragment extends Fragment {

    /**
     * An empty marker with no methods.
     */
    public interface OnFragmentInteractionListener {
    }

    View adSpace;
    /**
     * Stays null for premium users, which is why every forward checks it.
     */
    LoadNextAd loadNextAd;
    // Kept as flags so the calls work before the view exists too.
    boolean premium = false;
    boolean navOpened = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictionary, container, false);
        adSpace = view.findViewById(R.id.adSpace);
        showAdSpace();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A premiumTime call after this point only hides the space; the LoadNextAd created here
        // stays in place.
        if (!premium && !preferences.getBoolean("isPremium", false)) {
            LinearLayout adBar = view.findViewById(R.id.adBar);
            TemplateView templateView = view.findViewById(R.id.templateView);
            loadNextAd = new LoadNextAd(1, getActivity(), adBar, templateView);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored favourite is kept after the last one is removed, so the card shows only while
        // favourites exist.
        boolean fav = preferences.getInt("favCount", 0) > 0 && showCard(preferences, R.id.favCard, R.id.favWordTV,
                R.id.favTranslationTV, "favWordName", "favTranslationName", "favWordID");
        if (!fav) getView().findViewById(R.id.favCard).setVisibility(View.GONE);
        boolean history = showCard(preferences, R.id.historyCard, R.id.historyWordTV, R.id.historyTranslationTV,
                "historyWordName", "historyTranslationName", "historyWordID");
        // The empty message shows only when neither card is visible.
        getView().findViewById(R.id.emptyTV).setVisibility(fav || history ? View.GONE : View.VISIBLE);
        if (loadNextAd != null)
            loadNextAd.onResume();
    }

    /**
     * Shows the card when its word is stored; a tap opens the word screen with the stored id.
     */
    private boolean showCard(SharedPreferences preferences, int cardId, int wordId, int translationId,
                             String nameKey, String translationKey, String idKey) {
        // A missing id is the only test for "no word"; the name and translation fall back to empty
        // strings.
        final String wordID = preferences.getString(idKey, null);
        View card = getView().findViewById(cardId);
        if (wordID == null) {
            card.setVisibility(View.GONE);
            return false;
        }
        ((TextView) getView().findViewById(wordId)).setText(preferences.getString(nameKey, ""));
        ((TextView) getView().findViewById(translationId)).setText(preferences.getString(translationKey, ""));
        card.setVisibility(View.VISIBLE);
        // A new listener is set on each resume and replaces the old one, capturing the id read
        // now.
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WordActivity.class);
                intent.putExtra("id", wordID);
                startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadNextAd != null)
            loadNextAd.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadNextAd != null)
            loadNextAd.onDestroy();
    }

    private void showAdSpace() {
        if (adSpace != null) {
            // Hidden while premium or while the drawer is open, shown otherwise; before
            // onCreateView adSpace is null, and the flags are applied there instead.
            adSpace.setVisibility(premium || navOpened ? View.GONE : View.VISIBLE);
        }
    }

    public void navOpen() {
        navOpened = true;
        showAdSpace();
    }

    public void navClose() {
        navOpened = false;
        showAdSpace();
    }

    public void premiumTime() {
        premium = true;
        showAdSpace();
    }
}
