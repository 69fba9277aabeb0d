/*
 * Stand-in for the Amazon in-app purchasing SDK v1 (a billing service). It answers on the main
 * thread as the SDK does: registering reports the SDK available outside sandbox mode, and a
 * purchase request is answered unpaid (FAILED) with no receipt.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PurchasingManager {
    /** The answer to a purchase request; only code among the tests changes it. */
    static PurchaseResponse.PurchaseRequestStatus answer = PurchaseResponse.PurchaseRequestStatus.FAILED;

    private static BasePurchasingObserver observer;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PurchasingManager() {
    }

    public static void registerObserver(final BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        mainHandler.post(new Runnable() {
            public void run() {
                purchasingObserver.onSdkAvailable(false);
            }
        });
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = UUID.randomUUID().toString();
        final BasePurchasingObserver target = observer;
        final PurchaseResponse.PurchaseRequestStatus status = answer;
        mainHandler.post(new Runnable() {
            public void run() {
                if (target == null) {
                    return;
                }
                boolean paid = status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
                target.onPurchaseResponse(new PurchaseResponse(requestId, paid ? "amazon-user" : null, status,
                        paid ? new Receipt(UUID.randomUUID().toString()) : null));
            }
        });
        return requestId;
    }
}
