/*
 * Stand-in for the billing library's handler interface (no store is reachable here).
 */
package com.anjlab.android.iab.v3;

public interface IBillingHandler
{
    void onProductPurchased(String productId);

    void onPurchaseHistoryRestored();

    void onBillingError(int errorCode);

    void onBillingInitialized();
}
