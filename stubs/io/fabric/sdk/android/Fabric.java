/*
 * Stand-in for the Fabric crash-reporting SDK. It keeps the kits and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... kits)
    {
        Fabric.kits = kits;
    }
}
