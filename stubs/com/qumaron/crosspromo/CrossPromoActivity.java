/*
 * Stand-in for the cross-promotion SDK's entry point. It shows no promo.
 */
package com.qumaron.crosspromo;

import android.app.Activity;

public class CrossPromoActivity
{
    public static void initCrossPromo(Activity activity)
    {
    }
}
