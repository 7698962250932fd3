/*
 * Stand-in for the Fyber ad SDK's ad requests. A request answers on the main looper that an ad of
 * its format is available, with an Intent naming that ad, then answers its currency requester, if
 * it has one.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.AdFormat;

public class Requester
{
    private final RequestCallback callback;
    private final AdFormat format;
    VirtualCurrencyRequester currencyRequester;

    Requester(RequestCallback callback, AdFormat format)
    {
        this.callback = callback;
        this.format = format;
    }

    public void request(Context context)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onAdAvailable(new Intent(format.name()));
                if (currencyRequester != null)
                    currencyRequester.answer();
            }
        });
    }
}
