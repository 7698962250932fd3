package com.lanmenix.ror3;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Downloads the expansion file when it is missing or invalid. The store's licence server, which
 * hands out the file's address, checks the app's licence key.
 */
public class ResDownloaderService extends DownloaderService
{
    @Override
    public String getPublicKey()
    {
        return Constants.BILLING_LICENSE_KEY;
    }
}
