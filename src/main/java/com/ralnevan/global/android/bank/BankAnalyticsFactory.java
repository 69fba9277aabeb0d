package com.ralnevan.global.android.bank;

/**
 * Creates the analytics manager that reports bank events.
 */
public interface BankAnalyticsFactory {
    IBankAnalyticsManager createAnalyticsManager(boolean testing);
}
