/*
 * Stand-in for the billing library's BillingProcessor. There is no store here: it answers unpaid,
 * a purchase with error 3 (billing unavailable) and a restore with false. Only a test's own call to
 * setStorePaid may make the store paid.
 */
package com.anjlab.android.iab.v3;

import android.content.Context;

public class BillingProcessor
{
    private static boolean storePaid = false;

    private IBillingHandler handler;

    public BillingProcessor(Context context)
    {
    }

    /** For tests only: no main code calls it. */
    public static void setStorePaid(boolean paid)
    {
        storePaid = paid;
    }

    public void setBillingHandler(IBillingHandler billingHandler)
    {
        handler = billingHandler;
        handler.onBillingInitialized();
    }

    public boolean purchaseItem(String productId)
    {
        if (storePaid)
            handler.onProductPurchased(productId);
        else
            handler.onBillingError(3);
        return storePaid;
    }

    public void resume()
    {
    }

    public boolean restorePurchases()
    {
        if (storePaid)
            handler.onPurchaseHistoryRestored();
        return storePaid;
    }

    public void destroy()
    {
        handler = null;
    }
}
