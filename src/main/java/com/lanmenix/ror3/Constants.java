/*
 * Holds app-wide static settings: the log tag, keys and IDs for the billing, analytics and ad
 * libraries, and integer request codes for activities started for a result.
 */
package com.lanmenix.ror3;

public class Constants
{
    public static final String TAG = "SilkRoad";

    public static String DEV_TO_DEV_APP_ID = "YOUR_DEV_TO_DEV_APP_ID";
    public static String DEV_TO_DEV_SECRET_KEY = "YOUR_DEV_TO_DEV_SECRET_KEY";
    public static final String BILLING_LICENSE_KEY = new String("YOUR_BILLING_LICENSE_KEY");
    public static String APPODEAL_KEY = "YOUR_APPODEAL_APP_KEY";

    public static String GOOGLE_ANALYTICS_TRAKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";

    /**
     * Each request code has its own value, so onActivityResult can tell which launched activity is
     * returning.
     */
    public static int CODE_VIDEO_PLAYER_ACTIVITY = 100;
    public static int CODE_PURCHASES_ACTIVITY = 101;
    public static int CODE_FACEBOOK_ACTIVITY = 102;
    public static final int OFFERWALL_REQUEST_CODE = 103;
    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 104;

    /**
     * Always returns 0, so callers that branch on it always take the non-Amazon path.
     */
    public static int isAmazonDefine()
    {
        return 0;
    }

    public static final int RC_SIGN_IN = 5453;
}
