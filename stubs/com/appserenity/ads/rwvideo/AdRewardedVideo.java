/*
 * Stand-in for the AppSerenity ad SDK's rewarded video. It is ready once the SDK has loaded it; a
 * played video shows nothing and closes on the main looper, COMPLETED unless a test's own call to
 * setNextFinishState says otherwise for the next video.
 */
package com.appserenity.ads.rwvideo;

import android.os.Handler;
import android.os.Looper;

import com.appserenity.AppSerenity;
import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;

public class AdRewardedVideo
{
    private static RewardedVideoFinishState nextFinishState = RewardedVideoFinishState.COMPLETED;

    /** For tests only: no main code calls it. */
    public static void setNextFinishState(RewardedVideoFinishState state)
    {
        nextFinishState = state;
    }

    public static boolean isReady()
    {
        return AppSerenity.isVideoLoaded();
    }

    public static boolean playVideo(final AdRewardedVideoListener listener)
    {
        if (!isReady())
            return false;

        final RewardedVideoFinishState state = nextFinishState;
        nextFinishState = RewardedVideoFinishState.COMPLETED;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onRewardedVideoAdClosed(AdNetwork.APPSERENITY, state, 0, "");
            }
        });
        return true;
    }
}
