/*
 * Replacement for the APK expansion downloader library's client stub: the app's end of the
 * connection to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub
{
    void connect(Context c);

    void disconnect(Context c);

    Messenger getMessenger();
}
