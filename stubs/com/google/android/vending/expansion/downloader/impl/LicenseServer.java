/*
 * Stand-in for the store's licence server, which hands a licensed copy the address of its expansion
 * file. It can't be had here, and the stand-in always refuses.
 */
package com.google.android.vending.expansion.downloader.impl;

class LicenseServer
{
    /** The address of the package's expansion file, or null when the licence is refused: always. */
    static String getExpansionFileUrl(String packageName, String publicKey)
    {
        return null;
    }
}
