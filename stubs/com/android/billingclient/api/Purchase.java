// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
// Only a store makes purchases, so the stand-in makes none.
package com.android.billingclient.api;

import java.util.List;

public abstract class Purchase {
  public static final class PurchaseState {
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;

    private PurchaseState() { }
  }

  public abstract List<String> getProducts();

  public abstract int getPurchaseState();

  public abstract String getPurchaseToken();
}
