/*
 * Stand-in for the Fyber ad SDK's answer to a virtual currency request.
 */
package com.fyber.currency;

public class VirtualCurrencyResponse
{
    private final double deltaOfCoins;

    public VirtualCurrencyResponse(double deltaOfCoins)
    {
        this.deltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins()
    {
        return deltaOfCoins;
    }
}
