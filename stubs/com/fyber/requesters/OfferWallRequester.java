/*
 * Stand-in for the Fyber ad SDK's offer wall requester.
 */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester
{
    private OfferWallRequester(RequestCallback callback)
    {
        super(callback, AdFormat.OFFER_WALL);
    }

    public static OfferWallRequester create(RequestCallback callback)
    {
        return new OfferWallRequester(callback);
    }
}
