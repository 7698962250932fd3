/*
 * Replacement for the APK expansion downloader library's helpers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers
{
    /** "main.<versionCode>.<package>.obb", or "patch..." for the patch file. */
    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode)
    {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** The two sizes in MB with two decimals: "x.xxMB / y.yyMB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal)
    {
        return String.format("%.2fMB / %.2fMB", overallProgress / 1048576.0, overallTotal / 1048576.0);
    }
}
