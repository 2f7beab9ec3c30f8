package util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for IabHelper of the in-app billing helper classes (app code from the billing sample,
 * absent from the tree). There is no billing service here, so it answers "unpaid": every request
 * reports "billing unavailable" and no purchase is ever owned. Listeners are called on the main
 * thread.
 */
public class IabHelper {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(unavailable()));
    }

    /** Reports an empty inventory. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        flagStartAsync("queryInventory");
        handler.post(() -> {
            flagEndAsync();
            listener.onQueryInventoryFinished(unavailable(), new Inventory());
        });
    }

    /** Never buys: reports the failure without a purchase. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        flagStartAsync("launchPurchaseFlow");
        handler.post(() -> {
            flagEndAsync();
            listener.onIabPurchaseFinished(unavailable(), null);
        });
    }

    /** Ends the running asynchronous request, so another one may start. */
    public void flagEndAsync() {
        asyncInProgress = false;
    }

    private void flagStartAsync(String operation) {
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start " + operation + ": another async operation is in progress.");
        }
        asyncInProgress = true;
    }

    private static IabResult unavailable() {
        return new IabResult(IabResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device.");
    }
}
