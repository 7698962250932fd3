/*
 * Replacement for the APK expansion downloader library's download service, the base class of the
 * app's service. When a client's Messenger reaches it, it asks the licence server for the expansion
 * file's address with its subclass's key; the licence server's stand-in always refuses, so the client
 * is told that the download failed as unlicensed.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public abstract class DownloaderService extends Service
{
    /** The state that the app shows as download_failed_unlicensed. */
    private static final int STATE_FAILED_UNLICENSED = 16;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            onClientUpdated(msg.replyTo);
        }
    });

    /** The app's licence key for the store. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent)
    {
        return messenger.getBinder();
    }

    private void onClientUpdated(Messenger client)
    {
        // Without an address there is nothing to download.
        if (LicenseServer.getExpansionFileUrl(getPackageName(), getPublicKey()) == null)
            sendState(client, STATE_FAILED_UNLICENSED);
    }

    private void sendState(Messenger client, int state)
    {
        try
        {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        }
        catch (RemoteException e)
        {
            Log.e("DownloaderService", "the client is gone", e);
        }
    }
}
