/*
 * Adapts a MobFox banner as a custom ad source inside an AdWhirl layout. The constructor creates
 * the banner and registers a listener, and calling mobfoxBanner then requests an ad. On success
 * the listener posts a runnable to the layout's handler to show the banner; when no ad is found or
 * loading fails, it makes the layout roll over to its next source.
 */
package com.galdevo.mommy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adwhirl.AdWhirlLayout;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

public class CustomEvents implements AdWhirlLayout.AdWhirlInterface {
    private AdWhirlLayout mAdWhirlLayout;
    private MobFoxView mBanner;
    private Activity mActivity;

    public CustomEvents(AdWhirlLayout adWhirlLayout, Activity activity, Context context) {
        mAdWhirlLayout = adWhirlLayout;
        mActivity = activity;

        mBanner = new MobFoxView(mActivity, "YOUR_MOBFOX_PUBLISHER_ID", Mode.LIVE, true, true);
        mBanner.setInternalBrowser(true);
        mBanner.setBannerListener(new BannerListener() {

            @Override
            public void noAdFound() {
                Log.v("Mobfox Banner Listener", "No Ad Found.");
                mAdWhirlLayout.rollover();                            // Rollover to other ad sources.
            }

            @Override
            public void bannerLoadSucceeded() {
                Log.v("Mobfox Banner Listener", "Ad Received.");
                // Posted through the layout's handler so that the banner is shown by the handler's
                // thread rather than on the thread that called the listener.
                mAdWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(mAdWhirlLayout, mBanner));
            }

            @Override
            public void bannerLoadFailed(RequestException e) {
                Log.v("Mobfox Banner Listener", "Ad Failed.");
                mAdWhirlLayout.rollover();
            }

            @Override
            public void adClicked() {
            }
        });
    }


    public void mobfoxBanner() {
        mBanner.loadNextAd();
    }

    @Override
    public void adWhirlGeneric() {

    }
}
