/*
 * Wraps one Google Play BillingClient behind a singleton. The client and the four listeners are
 * static, so every caller shares them. The order of calls is: set the listeners; build(context)
 * creates the client once and connects it, and the setup listener hears the outcome;
 * queryInventoryInApp fetches SkuDetails for the query listener. purchaseInApp or purchaseSubs
 * then launches the payment flow, whose outcome comes back through purchasesUpdatedListener.
 * consumeAsync consumes a bought item. cleanListener drops the listeners, and endConnection closes
 * the client so that the next build starts over.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play billing behind four listeners: set them, then build(context) connects the client.
 */
public class GoogleBillingUtil {

    /**
     * Failure carries the billing response code. Error means billing was not built, skuDetails was
     * null, or Play answered OK without a purchase list.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    /**
     * Success returns the sku type that was asked for. Fail means a non-OK code or a null list,
     * and error means the client was not built.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetailsList);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    /**
     * Success and fail report the result of the setup. Error means the service disconnected later;
     * calling build again reconnects.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    /**
     * Success returns the token that was consumed, and failure returns the billing response code.
     */
    public interface OnConsumeResponseListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode);
    }

    static GoogleBillingUtil mGoogleBillingUtil = null;
    /**
     * This is null until build and again after endConnection, and every method checks for that
     * first.
     */
    private static BillingClient mBillingClient;
    /**
     * Each setter replaces the earlier listener for every caller. An event that arrives while its
     * listener is null is dropped.
     */
    private static OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private static OnQueryFinishedListener mOnQueryFinishedListener;
    private static OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private static OnConsumeResponseListener mOnConsumeResponseListener;

    public static GoogleBillingUtil getInstance() {
        if (mGoogleBillingUtil == null) {
            synchronized (GoogleBillingUtil.class) {
                if (mGoogleBillingUtil == null) {
                    mGoogleBillingUtil = new GoogleBillingUtil();
                }
            }
        }
        return mGoogleBillingUtil;
    }

    private GoogleBillingUtil() {
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener listener) {
        mOnConsumeResponseListener = listener;
        return this;
    }

    /**
     * The builder methods return this, so the listeners can be set and build called in one chain.
     */
    public GoogleBillingUtil build(Context context) {
        if (mBillingClient == null) {
            synchronized (GoogleBillingUtil.class) {
                if (mBillingClient == null) {
                    // The application context keeps an activity from being held by the static
                    // client. The billing library requires enablePendingPurchases before build.
                    mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                            .setListener(purchasesUpdatedListener)
                            .enablePendingPurchases()
                            .build();
                }
            }
        }
        // Calling build again after a disconnect retries the connection and leaves the existing
        // client in place.
        if (!mBillingClient.isReady()) {
            startConnection();
        }
        return this;
    }

    private void startConnection() {
        // The answer comes asynchronously; the client cannot be used until onBillingSetupFinished
        // reports OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // With no listener the result is dropped, but the connection is still made.
                if (mOnStartSetupFinishedListener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mOnStartSetupFinishedListener.onSetupSuccess();
                } else {
                    mOnStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupError();
                }
            }
        });
    }

    /**
     * Registered with the client in build, so every result of a launched purchase flow arrives
     * here.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (mOnPurchaseFinishedListener == null) {
                return;
            }
            // The response code is checked first: a user cancel, for example, comes as fail with
            // its code. An OK code with a null list counts as error.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mOnPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode());
            } else if (purchases == null) {
                mOnPurchaseFinishedListener.onPurchaseError();
            } else {
                mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
            }
        }
    };

    /**
     * Looks up the product of the payment; the listener gets its details.
     */
    public void queryInventoryInApp(RequestPayData requestPayData) {
        // Queries only in-app products, so requestPayData.productID must already be set.
        querySkuDetails(BillingClient.SkuType.INAPP, requestPayData.productID);
    }

    private void querySkuDetails(final String skuType, String sku) {
        if (mBillingClient == null) {
            if (mOnQueryFinishedListener != null) {
                mOnQueryFinishedListener.onQueryError();
            }
            return;
        }
        // One sku per query, wrapped in a singleton list, with the given type.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (mOnQueryFinishedListener == null) {
                    return;
                }
                // An OK code with an empty list still goes to onQuerySuccess, for example for an
                // unknown product id, so the listener must handle an empty list.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    mOnQueryFinishedListener.onQuerySuccess(skuType, skuDetailsList);
                } else {
                    mOnQueryFinishedListener.onQueryFail(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * @param orderSer the SDK order, carried in the purchase as its obfuscated account id
     */
    public void purchaseInApp(Activity activity, String orderSer, SkuDetails skuDetails) {
        // The SkuDetails decides whether an in-app item or a subscription is bought, so both
        // methods share purchase().
        purchase(activity, orderSer, skuDetails);
    }

    public void purchaseSubs(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchase(activity, orderSer, skuDetails);
    }

    private void purchase(Activity activity, String orderSer, SkuDetails skuDetails) {
        // Without a client or details, no flow is launched and the purchase listener gets
        // onPurchaseError.
        if (mBillingClient == null || skuDetails == null) {
            if (mOnPurchaseFinishedListener != null) {
                mOnPurchaseFinishedListener.onPurchaseError();
            }
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(orderSer)
                .build();
        // The launch result is only logged here; the purchase listener learns the outcome from
        // purchasesUpdatedListener.
        BillingResult result = mBillingClient.launchBillingFlow(activity, params);
        GCLogger.debug("launchBillingFlow responseCode = " + result.getResponseCode());
    }

    /**
     * The in-app purchases owned and not yet consumed; empty when billing can't answer.
     *
     * @param isReconnect connect first when the client is not connected
     */
    public List<Purchase> queryPurchasesInApp(boolean isReconnect) {
        // A fresh list each call, so the caller may change it without touching billing state.
        List<Purchase> list = new ArrayList<>();
        if (mBillingClient == null) {
            return list;
        }
        // The connection finishes asynchronously, so the query below can still meet a client that
        // isn't ready; a non-OK answer leaves the list empty, and a later call can return the
        // purchases.
        if (isReconnect && !mBillingClient.isReady()) {
            startConnection();
        }
        // Answers at once from the client, without a listener.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
            list.addAll(result.getPurchasesList());
        }
        return list;
    }

    /**
     * Consuming lets the same product be bought again. When no client exists, nothing is reported.
     */
    public void consumeAsync(String purchaseToken) {
        if (mBillingClient == null) {
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (mOnConsumeResponseListener == null) {
                    return;
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mOnConsumeResponseListener.onConsumeSuccess(purchaseToken);
                } else {
                    mOnConsumeResponseListener.onConsumeFail(billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Clears the references so static fields don't hold listeners of a closed screen; the client
     * stays connected.
     */
    public static void cleanListener() {
        mOnPurchaseFinishedListener = null;
        mOnQueryFinishedListener = null;
        mOnStartSetupFinishedListener = null;
        mOnConsumeResponseListener = null;
    }

    public static void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            // Setting the field to null makes the next build create and connect a new client.
            mBillingClient = null;
        }
    }
}
