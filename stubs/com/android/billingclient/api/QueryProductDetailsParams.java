// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
  public static final class Product {
    public static final class Builder {
      private Builder() { }

      /**
       * The id and type are dropped, so the query names no product, unlike the library's.
       */
      public Builder setProductId(String productId) { return this; }

      public Builder setProductType(String productType) { return this; }

      public Product build() { return new Product(); }
    }

    private Product() { }

    public static Builder newBuilder() { return new Builder(); }
  }

  public static final class Builder {
    private Builder() { }

    public Builder setProductList(List<Product> products) { return this; }

    public QueryProductDetailsParams build() { return new QueryProductDetailsParams(); }
  }

  private QueryProductDetailsParams() { }

  public static Builder newBuilder() { return new Builder(); }
}
