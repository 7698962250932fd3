/*
 * Connects native game code to the rewarded-video and offerwall SDKs. The static native* entry
 * points skip all work when Constants.isAmazonDefine() is nonzero; otherwise they forward to the
 * OfferwallManager instance that GLActivity holds. SDK requests start on the UI thread. The SDKs
 * answer through callback fields, which set has_video, launch the returned intent, or pass reward
 * and video open/close events back to native code through GLActivity's static methods. When the
 * offerwall activity returns, onActivityResult reports the close and runs checkReward, whose
 * currency callback forwards only positive coin deltas.
 */
package com.lanmenix.ror3;

import android.content.Intent;
import android.util.Log;

import com.appserenity.AppSerenity;
import com.appserenity.ads.rwvideo.AdRewardedVideo;
import com.appserenity.ads.rwvideo.AdRewardedVideoListener;
import com.appserenity.enums.AdNetwork;
import com.appserenity.enums.RewardedVideoFinishState;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;

import java.util.Timer;

public class OfferwallManager {
    
    /**
     * Static, so it is shared by every instance. check_video_delegate sets it to 1 when an ad is
     * available and to 0 after an error or a no-ad reply. It is 0 until the first reply arrives.
     */
    public static int             has_video       = 0;
    Timer                         mTimer          = new Timer();
    
    /**
     * Receives the currency result of the request that checkReward builds. Error and request-error
     * replies are ignored, so is_can_check is set and coins are forwarded only on success.
     */
    public VirtualCurrencyCallback mVCSListener   = new VirtualCurrencyCallback() {
        @Override
        public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
            Log.d("", "VCS coins received - " + virtualCurrencyResponse.getDeltaOfCoins());
            // getDeltaOfCoins returns a double and the cast truncates toward zero. For example,
            // 2.9 becomes 2 and 0.5 becomes 0, and the coins > 0 test below then drops the 0.
            final int coins = (int) virtualCurrencyResponse.getDeltaOfCoins();
            is_can_check = true;
            // Only coins earned since the last check are rewarded. The reward is reported on the
            // UI thread, no matter which thread delivered the currency response.
            if (coins > 0)
            GLActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    CallReward(coins);
                }
            });
        }
        
        @Override
        public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
        }
        
        @Override
        public void onRequestError(RequestError requestError) {
        }
    };

    
    /**
     * Gates checkReward: it sends requests only while this equals 1, and it starts at 1.
     */
    public int                    is_init         = 1;
    public Boolean                is_can_check    = true;

        /**
         * Called on the UI thread after a currency success with the coins earned, and directly
         * from the rewarded video closed callback with -1.
         */
        void CallReward(int rewardValue) {
            // The first argument is -1 on both paths. The second is the positive coin count after
            // a currency check, or -1 after a completed video.
            GLActivity.nativeOnReceiveReward(-1, rewardValue);
        }

    
    /**
     * Passed to the rewarded-video request in checkReward. Its replies only update has_video, and
     * onAdAvailable does not launch the intent it receives.
     */
    public RequestCallback check_video_delegate = new RequestCallback() {
        @Override
        public void onRequestError(RequestError requestError) {
            has_video = 0;
        }
        
        @Override
        public void onAdAvailable(Intent intent) {
            has_video = 1;
        }
        
        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            has_video = 0;
        }    
    };
    
    private RequestCallback offerwallCallback = new RequestCallback() {
        
        @Override
        public void onRequestError(RequestError requestError) {
            // Here we will handle the error response in case the request fails.
            Log.d("", "Something went wrong with the request: " + requestError.getDescription());
        }
        
        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            // Here we will handle a no ad available event notification.
            // You should keep going with your normal flow of the application as if nothing happened.   
            Log.d("", "No ad available");
        }
        
        @Override
        public void onAdAvailable(Intent intent) {
            // Here we will handle a ad available event notification.
            // All you need to do is call startActivityForResult with the given intent parameter
            // Most likely you will launch another activity to handle the display of the ad.
            Log.d("", "Ad is available");
            GLActivity.getInstance().startActivityForResult(intent, Constants.OFFERWALL_REQUEST_CODE);
        }
    };
    private RequestCallback videoCallback = new RequestCallback() {
        
        @Override
        public void onRequestError(RequestError requestError) {
            // Here we will handle the error response in case the request fails.
            Log.d("", "Something went wrong with the request: " + requestError.getDescription());
        }
        
        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            // Here we will handle a no ad available event notification.
            // You should keep going with your normal flow of the application as if nothing happened.   
            Log.d("", "No ad available");
        }
        
        @Override
        public void onAdAvailable(Intent intent) {
            // Here we will handle a ad available event notification.
            // All you need to do is call startActivityForResult with the given intent parameter
            // Most likely you will launch another activity to handle the display of the ad.
            Log.d("", "Ad is available");
            GLActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    GLActivity.nativeOnVideoOpened();
                }
            });
            GLActivity.getInstance().startActivityForResult(intent, 10);
        }
    };
    
    /**
     * Only OFFERWALL_REQUEST_CODE is handled; results with any other request code are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case Constants.OFFERWALL_REQUEST_CODE:
            GLActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    // The close is reported with true, the same value the video path sends when a
                    // video was not completed. It is posted before the currency check starts, so
                    // any coins reach native code later through mVCSListener.
                    GLActivity.nativeOnVideoClosed(true);
                }
            });
            checkReward();
            break;
        }
    }
    
    /**
     * Each static native entry point here does nothing when isAmazonDefine() is nonzero; the
     * int-returning ones return 0 in that case. Otherwise they delegate to the manager owned by
     * GLActivity.
     */
    public static void nativeInit() {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().init();
        }
    }
    
    public static void nativeDoShowOfferwall(int flag) {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().doShowOfferwall( flag );
        }
    }
    
    public static void nativeDoShowVideo(int flag) {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().doShowVideo( flag );
        }
    }
    
    /**
     * When the guard passes, this yields 1, because isHasOfferwall ignores its flag.
     */
    public static int nativeIsHasOfferwall(int flag) {
        if (Constants.isAmazonDefine() == 0) {
            return GLActivity.getInstance().getOfferwallManager().isHasOfferwall( flag );
        }
        return 0;
    }
    
    public static int nativeIsHasVideo(int flag) {
        if (Constants.isAmazonDefine() == 0) {
            return GLActivity.getInstance().getOfferwallManager().isHasVideo( flag );
        }
        return 0;
    }
    
    /**
     * Yields 0 either way, since getAvailableReward returns 0.
     */
    public static int nativeGetAvailableReward(int flag) {
        if (Constants.isAmazonDefine() == 0) {
            return GLActivity.getInstance().getOfferwallManager().getAvailableReward( flag );
        }
        return 0;
    
    }
    
    public static void nativeCheckReward() {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().checkReward( );
        }
    }
    
    // Requests a rewarded video together with a virtual currency check; coins arrive via mVCSListener.
    public void checkReward() {
        // The Amazon guard is repeated here because onActivityResult calls this method directly,
        // bypassing nativeCheckReward.
        if (Constants.isAmazonDefine() == 0) {
            if (is_init == 1)
                GLActivity.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Both requesters are built and sent inside the runnable, so they run
                            // on the UI thread. If anything throws, the stack trace is printed and
                            // this check is dropped, which leaves has_video and is_can_check
                            // unchanged.
                            VirtualCurrencyRequester vc_requester =  VirtualCurrencyRequester.create(mVCSListener);
                           
                            RewardedVideoRequester.create(check_video_delegate).withVirtualCurrencyRequester(vc_requester).request(GLActivity.getInstance());
                        
                        } catch (Exception requestError) {
                            requestError.printStackTrace();
                        }
                    }
                }); 
        }        
    }
    
    public void init() {
        // This try only covers posting the runnable. An exception thrown later inside run is not
        // caught here.
        try {
            GLActivity.getInstance().runOnUiThread(new Runnable() {
                public void run() {

                    // Registers the app id and secret with AppSerenity and fixes the ad
                    // orientation to landscape.
                    AppSerenity.setAppIdAndSecret(
                            GLActivity.getInstance(),
                            "YOUR_APP_ID",
                            "YOUR_APP_SECRET",
                            AppSerenity.Orientation.LANDSCAPE);                                
                }
            }); 
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * The flag is not read. A new callback is built on each call. An available offerwall starts
     * with OFFERWALL_REQUEST_CODE, so onActivityResult later reports the close and checks for
     * coins. No-ad and error replies do nothing, so native code receives no event in those cases.
     */
    public void doShowOfferwall( int flag ) {
        GLActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final GLActivity activity = GLActivity.getInstance();
                    
                   
                                OfferWallRequester.create(new RequestCallback() {
                                    @Override
                                    public void onAdNotAvailable(AdFormat adFormat) {
                                    }
                                    
                                    @Override
                                    public void onAdAvailable(Intent intent) {
                                        GLActivity.getInstance().startActivityForResult(intent, Constants.OFFERWALL_REQUEST_CODE);
                                    }
                                    
                                    @Override
                                    public void onRequestError(RequestError requestError) {
                                        
                                    }
                                  }).request(activity);
                            
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });         
    }
    
    /**
     * The flag is not read. The boolean that playVideo returns decides whether nativeOnVideoOpened
     * is sent; when it returns false, no open event reaches native code.
     */
    public void doShowVideo( int flag ) {
        GLActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    
                    if( AdRewardedVideo.playVideo( new AdRewardedVideoListener(){                       
                        
                        @Override
                        public void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState videoCompleteState, int placement, String placement_data){
                            // Only COMPLETED counts as watched. In that case native code gets
                            // nativeOnVideoClosed(false) plus a reward of -1; any other finish
                            // state sends nativeOnVideoClosed(true) and no reward.
                            if( videoCompleteState == RewardedVideoFinishState.COMPLETED ){
                                GLActivity.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        GLActivity.nativeOnVideoClosed(false);
                                    }
                                }); 
                                // CallReward runs on the listener's own thread, while the close
                                // notice is posted to the UI thread. If the listener is not on the
                                // UI thread, the reward can reach native code before the close
                                // notice does.
                                CallReward(-1);
                            } else {
                                GLActivity.getInstance().runOnUiThread(new Runnable() {
                                    public void run() {
                                        GLActivity.nativeOnVideoClosed(true);
                                    }
                                }); 
                            }
                        }
                      
                    })) {
                        GLActivity.getInstance().runOnUiThread(new Runnable() {
                            public void run() {
                               GLActivity.nativeOnVideoOpened();
                            }
                        });                 
                    }

                    }catch (Exception e) {
                        e.printStackTrace();
                     }
                }
        });                 
    }
    
     
    public int isHasVideo( int flag ) {
        
        // Ignores both the flag and has_video. It asks AdRewardedVideo.isReady directly and maps
        // true to 1 and false to 0.
        if( AdRewardedVideo.isReady() ) {
            return 1;          
        } else {
            return 0;
        }
    }
    
    public int getAvailableReward( int flag ) {
           // Always 0, whatever the flag.
           return 0;
    }
    
    public int isHasOfferwall( int flag ) {
        // Always 1, whatever the flag, so native code is told an offerwall exists. doShowOfferwall
        // still does nothing when the SDK reports no offerwall.
        return 1;
    }
    
}
