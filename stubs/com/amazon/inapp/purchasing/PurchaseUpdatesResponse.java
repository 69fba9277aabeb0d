/*
 * Stand-in for the Amazon in-app purchasing SDK v1 (a billing service): the purchase updates
 * answer, which the stand-in never sends.
 */
package com.amazon.inapp.purchasing;

public class PurchaseUpdatesResponse {
}
