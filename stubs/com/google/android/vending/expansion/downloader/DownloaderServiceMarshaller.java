/*
 * Replacement for the APK expansion downloader library's service marshaller: the app's proxy for
 * the download service's Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Proxies only client updates to the service, passing the client Messenger as replyTo; failed
 * sends are only logged.
 */
public class DownloaderServiceMarshaller
{
    private static final int MSG_REQUEST_CLIENT_UPDATE = 1;

    public static IDownloaderService CreateProxy(final Messenger service)
    {
        return new IDownloaderService()
        {
            @Override
            public void onClientUpdated(Messenger clientMessenger)
            {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                try
                {
                    service.send(msg);
                }
                catch (RemoteException e)
                {
                    Log.e("DownloaderService", "the download service is gone", e);
                }
            }
        };
    }
}
