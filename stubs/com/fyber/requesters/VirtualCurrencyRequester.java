/*
 * Stand-in for the Fyber ad SDK's virtual currency requester. No coins are ever credited here, so
 * a check answers with none credited since the last one.
 */
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester
{
    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
    {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
    {
        return new VirtualCurrencyRequester(callback);
    }

    void answer()
    {
        callback.onSuccess(new VirtualCurrencyResponse(0));
    }
}
