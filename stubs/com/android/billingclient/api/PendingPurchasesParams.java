// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

public final class PendingPurchasesParams {
  public static final class Builder {
    private Builder() { }

    public Builder enableOneTimeProducts() { return this; }

    public PendingPurchasesParams build() { return new PendingPurchasesParams(); }
  }

  private PendingPurchasesParams() { }

  public static Builder newBuilder() { return new Builder(); }
}
