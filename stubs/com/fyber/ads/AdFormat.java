/*
 * Stand-in for the Fyber ad SDK's ad formats.
 */
package com.fyber.ads;

public enum AdFormat
{
    OFFER_WALL,
    REWARDED_VIDEO
}
