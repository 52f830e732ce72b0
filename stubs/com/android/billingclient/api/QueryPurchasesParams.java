// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
  public static final class Builder {
    private Builder() { }

    /**
     * Ignores the type, which the library's params keep.
     */
    public Builder setProductType(String productType) { return this; }

    public QueryPurchasesParams build() { return new QueryPurchasesParams(); }
  }

  private QueryPurchasesParams() { }

  public static Builder newBuilder() { return new Builder(); }
}
