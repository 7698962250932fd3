/*
 * Stand-in for the AppSerenity ad SDK, which is not rebuilt here. It shows no ads: once set up, it
 * "loads" a rewarded video on the main looper, which makes AdRewardedVideo ready.
 */
package com.appserenity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AppSerenity
{
    public enum Orientation
    {
        LANDSCAPE
    }

    private static boolean videoLoaded = false;

    public static boolean isVideoLoaded()
    {
        return videoLoaded;
    }

    public static void setAppIdAndSecret(Activity activity, String appId, String secret, Orientation orientation)
    {
        // A new set-up loads its video anew.
        videoLoaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                videoLoaded = true;
            }
        });
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onResume(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }
}
