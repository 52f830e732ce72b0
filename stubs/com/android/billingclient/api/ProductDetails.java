// Stand-in for Google Play Billing, which no registry here serves: no store is reached, so access stays unpaid.
// Only a store makes product details, so the stand-in makes none.
package com.android.billingclient.api;

import java.util.List;

public abstract class ProductDetails {
  public abstract static class PricingPhase {
    public abstract String getFormattedPrice();

    public abstract String getBillingPeriod();
  }

  public abstract static class PricingPhases {
    public abstract List<PricingPhase> getPricingPhaseList();
  }

  public abstract static class SubscriptionOfferDetails {
    public abstract String getBasePlanId();

    public abstract String getOfferId();

    public abstract String getOfferToken();

    public abstract PricingPhases getPricingPhases();
  }

  public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();
}
