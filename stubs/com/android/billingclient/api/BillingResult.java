// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

public final class BillingResult {
  private final int responseCode;

  BillingResult(int responseCode) { this.responseCode = responseCode; }

  public int getResponseCode() { return responseCode; }
}
