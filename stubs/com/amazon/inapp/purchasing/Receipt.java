/*
 * Stand-in for the Amazon in-app purchasing SDK v1 (a billing service): the receipt of a paid
 * purchase.
 */
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String purchaseToken;

    Receipt(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
