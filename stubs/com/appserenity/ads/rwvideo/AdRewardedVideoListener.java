/*
 * Stand-in for the AppSerenity ad SDK's rewarded video listener.
 */
package com.appserenity.ads.rwvideo;

import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;

public interface AdRewardedVideoListener
{
    void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState videoCompleteState, int placement, String placement_data);
}
