/*
 * Replacement for the APK expansion downloader library's service interface, as the app calls it.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService
{
    void onClientUpdated(Messenger clientMessenger);
}
