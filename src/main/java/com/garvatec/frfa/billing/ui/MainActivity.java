/*
 * Shows the plans screen and gives each of its three buy buttons one product ID, so that a tap
 * asks the application's billing repository to start buying that product from this activity.
 */
package com.garvatec.frfa.billing.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garvatec.frfa.GarvatecApp;
import com.garvatec.frfa.R;
import com.garvatec.frfa.billing.TrivialDriveRepository;

/**
 * The plans screen: lifetime, monthly and yearly, each with its buy button.
 */
public class MainActivity extends AppCompatActivity {

    TrivialDriveRepository repository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // The repository is read from the application's container before any listener is attached,
        // so it is set by the time a button can be tapped.
        repository = ((GarvatecApp) getApplication()).appContainer.trivialDriveRepository;
        setBuyButton(R.id.buyLifetime, TrivialDriveRepository.LIFETIME);
        setBuyButton(R.id.buyMonthly, TrivialDriveRepository.MONTHLY);
        setBuyButton(R.id.buyYearly, TrivialDriveRepository.YEARLY);
    }

    private void setBuyButton(int buttonId, final String productId) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repository.buy(MainActivity.this, productId);
            }
        });
    }
}
