/*
 * Stand-in for the cross-promotion SDK's helper. The stand-in opens no promo of its own, so it never
 * takes a back press.
 */
package com.crosspromosdk;

public class CrossPromoHelper
{
    /** 1 while a promo of the SDK's own is open and takes the back press, else 0. */
    public static int onBackPressed()
    {
        return 0;
    }
}
