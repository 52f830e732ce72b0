/*
 * Connects to Google Play Billing, finds the monthly subscription offer, and grants paid access
 * only after a remote endpoint confirms a purchase token. refresh connects if needed and calls
 * load, which starts a product-details query and a purchase query side by side. An owned purchase
 * goes to verify, which posts its token on a background thread and turns the returned expiry into
 * a short access window. Callbacks reach state only through onUi on the UI thread and are checked
 * against a generation counter, so results from an older load are dropped; close stops all later
 * callbacks.
 */
package com.obmeto.app;

import android.app.Activity;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Small Play Billing wrapper. Entitlement is verified by the remote backend;
 * BillingResult.OK is not treated as sufficient proof of access.
 */
final class PlayAccess implements AutoCloseable {
    static final String PRODUCT = "obmeto_monthly";
    private static final String PLAN = "monthly";
    // Verification endpoint; empty in this build, which disables subscriptions.
    private static final String LEARNER_API = "";

    private final BillingClient client;
    private final Activity activity;
    private final Runnable changed;
    /**
     * One thread, so verification requests run one at a time and never on the UI thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * connecting stops a second startConnection while one is pending; closed makes refresh return
     * and onUi drop every queued callback.
     */
    private boolean connecting, closed;
    private ProductDetails product;
    private ProductDetails.SubscriptionOfferDetails offer;
    /**
     * Deadline on the boot clock, so changing the wall clock cannot stretch access; zero means no
     * access.
     */
    private long verifiedUntil;
    /**
     * Bumped by each load; async results carrying an older value are ignored.
     */
    private int verificationGeneration;
    String status = "Connecting to Google Play…";

    PlayAccess(Activity activity, Runnable onChange) {
        this.activity = activity;
        changed = onChange;
        client = BillingClient.newBuilder(activity)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .enableAutoServiceReconnection()
                .setListener((result, purchases) -> onUi(() -> {
                    // The purchases list is ignored: success and already-owned both go through
                    // refresh, so access still depends on server verification.
                    switch (result.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK -> refresh();
                        case BillingClient.BillingResponseCode.USER_CANCELED -> update("Purchase canceled.");
                        case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> refresh();
                        default -> update("Google Play could not complete the purchase. Try again.");
                    }
                }))
                .build();
    }

    boolean canReadPaid() { return SystemClock.elapsedRealtime() < verifiedUntil; }
    String price() {
        // load keeps only offers with exactly one pricing phase, so get(0) is that phase; null
        // until such an offer is found.
        return offer == null ? null : offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
    }
    /**
     * Also false while access is already verified, so a second checkout cannot be opened.
     */
    boolean canBuy() { return offer != null && client.isReady() && !LEARNER_API.isEmpty() && !canReadPaid(); }

    void refresh() {
        if (closed) return;
        if (LEARNER_API.isEmpty()) {
            update("Subscriptions are unavailable in this preview build.");
            return;
        }
        // A ready client skips connecting; otherwise a pending connection is left to finish and
        // call load itself.
        if (client.isReady()) { load(); return; }
        if (connecting) return;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override public void onBillingSetupFinished(BillingResult r) {
                onUi(() -> {
                    connecting = false;
                    if (ok(r)) load();
                    else update("Google Play is unavailable. Try Restore purchases again later.");
                });
            }
            @Override public void onBillingServiceDisconnected() {
                onUi(() -> {
                    connecting = false;
                    update("Google Play disconnected. Try Restore purchases.");
                });
            }
        });
    }

    private void load() {
        // Captured so every callback below, including verify, can tell whether a newer load has
        // started.
        final int generation = ++verificationGeneration;
        QueryProductDetailsParams qp = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(PRODUCT).setProductType(BillingClient.ProductType.SUBS).build()))
                .build();
        client.queryProductDetailsAsync(qp, (r, details) -> onUi(() -> {
            if (generation != verificationGeneration) return;
            // Cleared before scanning, so a failed query leaves nothing to buy or price.
            product = null;
            offer = null;
            if (ok(r)) for (ProductDetails p : details.getProductDetailsList()) {
                var offers = p.getSubscriptionOfferDetails();
                if (offers == null) continue;
                for (ProductDetails.SubscriptionOfferDetails candidate : offers) {
                    var phases = candidate.getPricingPhases().getPricingPhaseList();
                    // Accepts only the base plan itself (no offer id) with a single phase billed
                    // every one month ("P1M" in ISO 8601 period form).
                    if (PLAN.equals(candidate.getBasePlanId()) && candidate.getOfferId() == null
                            && phases.size() == 1 && "P1M".equals(phases.get(0).getBillingPeriod())) {
                        product = p;
                        offer = candidate;
                        break;
                    }
                }
            }
            // Runs even when nothing matched, so the UI can hide price and checkout.
            changed.run();
        }));
        client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (r, purchases) -> onUi(() -> {
            if (generation != verificationGeneration) return;
            if (!ok(r)) { update("Purchase status unavailable. Try restoring again."); return; }
            boolean pending = false;
            for (Purchase p : purchases) {
                // The first purchased match is sent to verify and ends the scan; pending matches
                // are only noted for the message.
                if (!p.getProducts().contains(PRODUCT)) continue;
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    verify(p.getPurchaseToken(), generation); return;
                }
                pending |= p.getPurchaseState() == Purchase.PurchaseState.PENDING;
            }
            // Reached only with no purchased match, so any earlier access is revoked.
            verifiedUntil = 0;
            update(pending ? "Payment pending. Paid lessons will open once payment clears."
                           : "No active subscription found for this Google Play account.");
        }));
    }

    void buy() {
        if (!canBuy()) return;
        var params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product).setOfferToken(offer.getOfferToken()).build())).build();
        BillingResult r = client.launchBillingFlow(activity, params);
        // An OK launch reports its outcome later through the purchases listener set in the
        // constructor.
        if (r.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) refresh();
        else if (!ok(r)) update("Google Play could not open checkout.");
    }

    private void verify(String token, int generation) {
        update("Verifying your subscription…");
        worker.execute(() -> {
            HttpsURLConnection c = null;
            try {
                c = (HttpsURLConnection) new URL(LEARNER_API).openConnection();
                // A redirect then gets a non-200 code and fails below instead of resending the
                // token elsewhere.
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                byte[] body = new JSONObject().put("purchaseToken", token).toString()
                        .getBytes(StandardCharsets.UTF_8);
                try (OutputStream o = c.getOutputStream()) { o.write(body); }
                // Any non-200 status joins the catch path, which leaves verifiedUntil unchanged.
                if (c.getResponseCode() != 200) throw new IOException("Verification unavailable");
                byte[] response;
                try (InputStream i = c.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream(); byte[] b = new byte[512];
                    for (int n; (n = i.read(b)) != -1; ) {
                        // Caps the body at 4096 bytes: with 4000 bytes read, a further 512-byte
                        // chunk gives 4512 and throws.
                        if (out.size() + n > 4096) throw new IOException("Unexpected response");
                        out.write(b, 0, n);
                    }
                    response = out.toByteArray();
                }
                JSONObject v = new JSONObject(new String(response, StandardCharsets.UTF_8));
                // optLong yields 0 when the field is missing or not a number, which leads to zero
                // remaining time below.
                long expiry = v.optLong("expiryMillis");
                onUi(() -> {
                    if (generation != verificationGeneration) return;
                    // Negative time left clamps to zero, so an expired or missing expiry gives no
                    // access.
                    long remaining = Math.max(0L, expiry - System.currentTimeMillis());
                    // Access lasts at most 15 minutes per check: an expiry an hour away gives
                    // remaining 3,600,000, capped to 900,000 ms past now.
                    verifiedUntil = SystemClock.elapsedRealtime() + Math.min(remaining, 15L * 60_000);
                    update(canReadPaid() ? "Membership active." : "No active membership was verified.");
                });
            } catch (Exception e) {
                // Network, HTTP or JSON failures only change the message; the generation check
                // keeps a stale failure from overwriting newer status.
                onUi(() -> { if (generation == verificationGeneration) update("Verification unavailable. Try Restore purchases."); });
            } finally {
                if (c != null) c.disconnect();
            }
        });
    }

    private static boolean ok(BillingResult r) {
        return r.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
    private void update(String s) { status = s; changed.run(); }
    /**
     * Posting to the UI thread keeps every state change on one thread; nothing runs after close.
     */
    private void onUi(Runnable r) { activity.runOnUiThread(() -> { if (!closed) r.run(); }); }

    /**
     * shutdownNow interrupts a running verification, and its posted result is dropped because
     * closed is set first.
     */
    @Override public void close() { closed = true; client.endConnection(); worker.shutdownNow(); }
}
