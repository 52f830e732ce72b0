// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;

public final class BillingClient {
  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_ALREADY_OWNED = 7;

    private BillingResponseCode() { }
  }

  public static final class ProductType {
    public static final String SUBS = "subs";

    private ProductType() { }
  }

  public static final class Builder {
    private Builder() { }

    public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public Builder enableAutoServiceReconnection() { return this; }

    /**
     * The listener is dropped, so onPurchasesUpdated never fires here; the library's client
     * delivers purchase updates to it.
     */
    public Builder setListener(PurchasesUpdatedListener listener) { return this; }

    public BillingClient build() { return new BillingClient(); }
  }

  private static final BillingResult UNAVAILABLE =
      new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);

  private BillingClient() { }

  public static Builder newBuilder(Context context) { return new Builder(); }

  /** Never ready: there is no store to connect to. */
  public boolean isReady() { return false; }

  /**
   * Calls back at once on the caller's thread with BILLING_UNAVAILABLE; the library's client binds
   * to Play and answers later.
   */
  public void startConnection(BillingClientStateListener listener) {
    listener.onBillingSetupFinished(UNAVAILABLE);
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params,
      ProductDetailsResponseListener listener) {
    listener.onProductDetailsResponse(UNAVAILABLE, new QueryProductDetailsResult());
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
    listener.onQueryPurchasesResponse(UNAVAILABLE, Collections.emptyList());
  }

  /** Checkout does not open. */
  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    return UNAVAILABLE;
  }

  public void endConnection() { }
}
