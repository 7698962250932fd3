/*
 * Replacement for the APK expansion downloader library's progress report, in bytes.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
}
