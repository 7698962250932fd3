/*
 * Replacement for the APK expansion downloader library's constants: where expansion files live on
 * external storage.
 */
package com.google.android.vending.expansion.downloader;

public class Constants
{
    public static final String EXP_PATH = "/Android/obb/";
}
