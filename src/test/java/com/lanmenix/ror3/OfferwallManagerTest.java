/*
 * Exercises OfferwallManager's static entry points on a GLActivity started without an expansion
 * file, checking the engine calls in the "ror3" log that GLActivityTest.engine reads. Most results
 * show only after the main looper idles, so checks follow idle. Coins credited through
 * VirtualCurrencyRequester become the reward the engine receives.
 */
package com.lanmenix.ror3;

import static com.lanmenix.ror3.GLActivityTest.engine;
import static com.lanmenix.ror3.GLActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.appserenity.ads.rwvideo.AdRewardedVideo;
import com.appserenity.enums.RewardedVideoFinishState;
import com.fyber.requesters.VirtualCurrencyRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class OfferwallManagerTest
{
    private GLActivity launch() throws IOException
    {
        // start(null) leaves the download screen up; the offerwall and video calls don't need the
        // game surface.
        return GLActivityTest.start(null).get();
    }

    @Test
    public void offerwallResultClosesTheVideoAndChecksTheReward() throws IOException
    {
        GLActivity activity = launch();

        OfferwallManager.nativeDoShowOfferwall(0);
        idle();
        ShadowActivity.IntentForResult offerwall = shadowOf(activity).getNextStartedActivityForResult();
        // The offerwall opens as an activity for result under OFFERWALL_REQUEST_CODE, and
        // answering it with RESULT_OK closes the video and pays out the 5 credited coins.
        assertEquals(Constants.OFFERWALL_REQUEST_CODE, offerwall.requestCode);

        VirtualCurrencyRequester.creditCoins(5);
        shadowOf(activity).receiveResult(offerwall.intent, Activity.RESULT_OK, null);
        idle();

        assertTrue(engine().contains("nativeOnVideoClosed(true)"));
        assertTrue(engine().contains("nativeOnReceiveReward(-1, 5)"));
    }

    @Test
    public void rewardedVideoRewardsOnlyWhenCompleted() throws IOException
    {
        launch();
        assertEquals(1, OfferwallManager.nativeIsHasVideo(0));

        OfferwallManager.nativeDoShowVideo(0);
        // The open notice is logged before any idle, while the close and the -1, -1 reward need
        // the looper to run.
        assertEquals("nativeOnVideoOpened()", engine().get(engine().size() - 1));
        idle();
        assertTrue(engine().contains("nativeOnVideoClosed(false)"));
        assertTrue(engine().contains("nativeOnReceiveReward(-1, -1)"));

        // A skipped finish closes the video with true.
        AdRewardedVideo.setNextFinishState(RewardedVideoFinishState.SKIPPED);
        OfferwallManager.nativeDoShowVideo(0);
        idle();
        assertEquals("nativeOnVideoClosed(true)", engine().get(engine().size() - 1));
    }

    @Test
    public void videoShownBeforeTheAdSdkIsReadySendsNoOpenNotice()
    {
        // Only create runs, so no video is available and showing one sends no open notice.
        Robolectric.buildActivity(GLActivity.class).create();

        assertEquals(0, OfferwallManager.nativeIsHasVideo(0));
        OfferwallManager.nativeDoShowVideo(0);
        idle();

        assertFalse(engine().contains("nativeOnVideoOpened()"));
    }

    @Test
    public void rewardCheckRewardsOnlyEarnedCoinsAndRecordsTheVideo() throws IOException
    {
        launch();
        // has_video is set to 0 so the check that follows, with no coins credited, shows it sets
        // has_video to 1 and sends no reward; 3 credited coins are then sent as the reward.
        OfferwallManager.has_video = 0;

        OfferwallManager.nativeCheckReward();
        idle();
        assertFalse(engine().toString().contains("nativeOnReceiveReward"));
        assertEquals(1, OfferwallManager.has_video);

        VirtualCurrencyRequester.creditCoins(3);
        OfferwallManager.nativeCheckReward();
        idle();
        assertEquals("nativeOnReceiveReward(-1, 3)", engine().get(engine().size() - 1));
    }

    @Test
    public void otherEntryPointsAsWritten() throws IOException
    {
        launch();

        // nativeInit drops video availability to 0 until the main looper idles; then the offerwall
        // is available with no reward pending.
        OfferwallManager.nativeInit();
        assertEquals(0, OfferwallManager.nativeIsHasVideo(0));
        idle();
        assertEquals(1, OfferwallManager.nativeIsHasVideo(0));
        assertEquals(1, OfferwallManager.nativeIsHasOfferwall(0));
        assertEquals(0, OfferwallManager.nativeGetAvailableReward(0));
    }
}
