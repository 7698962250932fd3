/*
 * Stand-in for the Fyber ad SDK's rewarded video requester.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

/**
 * Each request also answers the currency requester set here.
 */
public class RewardedVideoRequester extends Requester
{
    private RewardedVideoRequester(RequestCallback callback)
    {
        super(callback, AdFormat.REWARDED_VIDEO);
    }

    public static RewardedVideoRequester create(RequestCallback callback)
    {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester)
    {
        currencyRequester = requester;
        return this;
    }
}
