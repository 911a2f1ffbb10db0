/*
 * Connects to Google Play Billing on construction and, once connected, loads the three products'
 * details and the user's owned purchases. Ownership is published through four LiveData values,
 * which a completed purchase refreshes by rerunning the same purchase queries. buy needs the
 * product details loaded first; otherwise it shows a toast.
 */
package com.garvatec.frfa.billing;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.garvatec.frfa.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The store side of premium: which of the three plans the user owns, and buying one.
 * Each state gets a value only once the store has answered.
 */
public class TrivialDriveRepository implements PurchasesUpdatedListener {

    /**
     * Product IDs as the store knows them; LIFETIME is queried as a one-time product and the other
     * two as subscriptions.
     */
    public static final String LIFETIME = "life1";
    public static final String MONTHLY = "mon1";
    public static final String YEARLY = "year1";

    private final Application application;
    private final BillingClient billingClient;
    /**
     * Filled asynchronously after connecting and keyed by product ID; until then buy finds
     * nothing.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private final MutableLiveData<Boolean> lifetime = new MutableLiveData<>();
    private final MutableLiveData<Boolean> monthly = new MutableLiveData<>();
    private final MutableLiveData<Boolean> yearly = new MutableLiveData<>();
    private final MutableLiveData<Boolean> premium = new MutableLiveData<>();

    public TrivialDriveRepository(Application application) {
        this.application = application;
        // Registering this object routes every purchase outcome from launchBillingFlow to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(application).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The queries run only after a successful connection; on any other result the
                // states stay unset and the product map stays empty.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    queryPurchases();
                }
            }
        });
    }

    private void queryProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product(LIFETIME, BillingClient.ProductType.INAPP));
        products.add(product(MONTHLY, BillingClient.ProductType.SUBS));
        products.add(product(YEARLY, BillingClient.ProductType.SUBS));
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                        // Products the store doesn't return are simply absent from the map.
                        for (ProductDetails productDetails : productDetailsList) {
                            productDetailsMap.put(productDetails.getProductId(), productDetails);
                        }
                    }
                });
    }

    private QueryProductDetailsParams.Product product(String productId, String productType) {
        return QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType).build();
    }

    /**
     * Asks for the one-time purchases, then the subscriptions, and publishes all four states
     * together, "any of them" last.
     */
    private void queryPurchases() {
        // One set is shared by both callbacks. The subscription query starts only inside the
        // one-time query's callback, so by the time the states are published the set holds both
        // kinds.
        final Set<String> owned = new HashSet<>();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        addProducts(owned, purchases);
                        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                                new PurchasesResponseListener() {
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                        addProducts(owned, purchases);
                                        // E.g. with only a "year1" subscription owned: lifetime
                                        // false, monthly false, yearly true, premium true.
                                        lifetime.setValue(owned.contains(LIFETIME));
                                        monthly.setValue(owned.contains(MONTHLY));
                                        yearly.setValue(owned.contains(YEARLY));
                                        premium.setValue(owned.contains(LIFETIME) || owned.contains(MONTHLY) || owned.contains(YEARLY));
                                    }
                                });
                    }
                });
    }

    /**
     * A purchase can list several products, so all of its IDs are added.
     */
    private void addProducts(Set<String> owned, List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            owned.addAll(purchase.getProducts());
        }
    }

    public void buy(Activity activity, String productId) {
        ProductDetails productDetails = productDetailsMap.get(productId);
        // Null when the details haven't arrived yet or the store didn't return this ID; the user
        // then gets the not-completed toast.
        if (productDetails == null) {
            notBought();
            return;
        }
        BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).build();
        // The outcome arrives later through onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params)).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A success re-reads all purchases instead of using the list given, so all four states are
        // refreshed together; any other code, including a cancel, shows the toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            queryPurchases();
        } else {
            notBought();
        }
    }

    private void notBought() {
        // Uses the application context, so the toast needs no live activity.
        Toast.makeText(application, R.string.purchaseNotCompleted, Toast.LENGTH_LONG).show();
    }

    public LiveData<Boolean> isLifetime() {
        return lifetime;
    }

    public LiveData<Boolean> isMonthlySubscriber() {
        return monthly;
    }

    public LiveData<Boolean> isYearlySubscriber() {
        return yearly;
    }

    public LiveData<Boolean> hasPremium() {
        return premium;
    }
}
