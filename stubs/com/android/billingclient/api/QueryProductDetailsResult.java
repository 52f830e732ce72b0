// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class QueryProductDetailsResult {
  QueryProductDetailsResult() { }

  /** No store answers, so no product is known. */
  public List<ProductDetails> getProductDetailsList() { return Collections.emptyList(); }
}
