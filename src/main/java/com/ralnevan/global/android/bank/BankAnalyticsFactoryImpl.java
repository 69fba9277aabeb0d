/*
 * Creates analytics managers through one lazily built shared factory instance, which getInstance
 * returns on every call after the first.
 */
package com.ralnevan.global.android.bank;

/**
 * Creates new analytics manager instance.
 * 
 */
public final class BankAnalyticsFactoryImpl implements BankAnalyticsFactory {

    private static BankAnalyticsFactory instance;

    public static BankAnalyticsFactory getInstance() {
        if (instance == null) {
            instance = new BankAnalyticsFactoryImpl();
        }

        return instance;
    }

    @Override
    public final IBankAnalyticsManager createAnalyticsManager(boolean testing) {
        // Only the testing flag comes from the caller; the second constructor argument is always
        // false.
        return new BankAnalyticsManager(testing, false);
    }

}
