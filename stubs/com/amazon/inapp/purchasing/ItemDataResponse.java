/*
 * Stand-in for the Amazon in-app purchasing SDK v1 (a billing service): the item data answer,
 * which the stand-in never sends.
 */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
