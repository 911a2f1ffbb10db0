/*
 * Reads the typed text and the chosen direction and starts OnlineActivity with them; blank input
 * shows a short message instead.
 */
package com.garvatec.frfa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Translates a typed text through OnlineActivity, from language 0 to 1 or from 1 to 0.
 */
public class TranslatorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translator);
        setTitle(R.string.translator);

        final EditText editText = findViewById(R.id.translatorEditText);
        final RadioGroup direction = findViewById(R.id.translatorDirection);
        findViewById(R.id.translateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first makes input of only spaces count as empty.
                String text = editText.getText().toString().trim();
                if (text.isEmpty()) {
                    Snackbar.make(v, R.string.translator_empty, Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // languageID is the source language: 0 translates into 1, 1 into 0.
                int languageID = direction.getCheckedRadioButtonId() == R.id.translate1to0 ? 1 : 0;
                // When translate1to0 isn't the checked button, or nothing is checked (-1), the
                // direction is 0 to 1.
                Intent intent = new Intent(TranslatorActivity.this, OnlineActivity.class);
                intent.putExtra("wordName", text);
                // Both extras are strings: the text as typed and trimmed, and the language number
                // through String.valueOf.
                intent.putExtra("languageID", String.valueOf(languageID));
                startActivity(intent);
            }
        });
    }
}
