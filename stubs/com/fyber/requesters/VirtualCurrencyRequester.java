/*
 * Stand-in for the Fyber ad SDK's virtual currency requester. A check answers with the coins
 * credited since the last one. There are no offers here: only a test's own call to creditCoins
 * credits any.
 */
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester
{
    private static double creditedCoins = 0;
    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
    {
        this.callback = callback;
    }

    /** For tests only: no main code calls it. */
    public static void creditCoins(double coins)
    {
        creditedCoins += coins;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
    {
        return new VirtualCurrencyRequester(callback);
    }

    void answer()
    {
        double delta = creditedCoins;
        creditedCoins = 0;
        callback.onSuccess(new VirtualCurrencyResponse(delta));
    }
}
