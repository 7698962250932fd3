/*
 * Stand-in for the AppSerenity ad SDK's rewarded video finish states.
 */
package com.appserenity.enums;

public enum RewardedVideoFinishState
{
    COMPLETED,
    SKIPPED
}
