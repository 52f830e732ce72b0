// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener {
  void onBillingSetupFinished(BillingResult result);

  void onBillingServiceDisconnected();
}
