// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
  public static final class ProductDetailsParams {
    public static final class Builder {
      private Builder() { }

      /**
       * Both setters drop their argument, so the built params carry no product or offer, unlike
       * the library's.
       */
      public Builder setProductDetails(ProductDetails details) { return this; }

      public Builder setOfferToken(String offerToken) { return this; }

      public ProductDetailsParams build() { return new ProductDetailsParams(); }
    }

    private ProductDetailsParams() { }

    public static Builder newBuilder() { return new Builder(); }
  }

  public static final class Builder {
    private Builder() { }

    public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { return this; }

    public BillingFlowParams build() { return new BillingFlowParams(); }
  }

  private BillingFlowParams() { }

  public static Builder newBuilder() { return new Builder(); }
}
