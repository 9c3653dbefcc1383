/*
 * Splash screen that decides when to move on to TransLaunchFullAdsActivity. On first run,
 * according to GCMPreferences, it fades in the image and then shows a Start layout that the user
 * must tap; the tap launches the app and clears the first-run flag. On later runs it animates the
 * logo instead and launches either when the full-screen ad cache reports loaded or after a
 * 6-second timer. launchApp lets only its first caller through, forwards the notification click
 * extras when both are present, and finishes the splash.
 */
package com.melsanor.reversevideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.fcm.GCMPreferences;
import app.listener.OnCacheFullAdLoaded;
import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.firebase.TransLaunchFullAdsActivity;

public class SplashActivity extends BaseActivity {
    private Handler handler;
    private GCMPreferences mPreference;
    private RelativeLayout layoutStart;
    /**
     * Reset in onCreate and set by the first launchApp call, so later triggers are ignored.
     */
    private boolean appLaunched = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Utils.applyFirebaseAnalytics(SplashActivity.this, "AN_FIRBASE_SPLASH");

        appLaunched = false;

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // The callback reads mPreference, which is assigned a few lines below, so it depends on
        // the callback arriving after the rest of onCreate has run. On first run the callback does
        // not launch, leaving that to the Start tap.
        getAHandler().v2CallOnSplash(this, new OnCacheFullAdLoaded() {
            @Override
            public void onCacheFullAd() {
                Log.d("SplashActivity", "Meenu onFullAdLoaded spl");

                if (!mPreference.isFirsttime()) {
                    launchApp();
                }
            }
        });

        mPreference = new GCMPreferences(this);
        Animation animation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.fade_in_splash);
        layoutStart = (RelativeLayout) findViewById(R.id.layoutStart);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On first run the Start layout appears only once the fade-in has finished.
                if (mPreference.isFirsttime()) {
                    layoutStart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.applyFirebaseAnalytics(SplashActivity.this, "AN_FIRBASE_SPLASH_LETS_START");
                launchApp();
                // The flags are written after launchApp, which has already called finish, so the
                // next start takes the non-first-run branch.
                mPreference.setFirstTimenoti(true);
                mPreference.setFirstTime(false);
            }
        });

        if (mPreference.isFirsttime()) {
            imageView.setAnimation(animation);
        } else {
            findViewById(R.id.imageView).setVisibility(View.GONE);

            ImageView imageLogo = (ImageView) findViewById(R.id.Logo);
            imageLogo.setVisibility(View.VISIBLE);
            imageLogo.setAnimation(animation);

            layoutStart.setVisibility(View.GONE);
            handler = new Handler();
            // Timer fallback for later runs: if the ad callback has not launched within 6000 ms,
            // this launches anyway.
            handler.postDelayed(launchTask, 6000);
        }

        LinearLayout layoutprivacy = (LinearLayout) findViewById(R.id.layout_tnc);
        Utils utils = new Utils();
        // The privacy policy display is passed the same first-run flag as the rest of this screen.
        utils.showPrivacyPolicy(SplashActivity.this, layoutprivacy, mPreference.isFirsttime());

        LinearLayout adsBanner = (LinearLayout) findViewById(R.id.adsbanner);
        adsBanner.addView(getBannerHeader());
    }

    private Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            launchApp();
        }
    };

    private void launchApp() {
        System.out.println("1241 app launch logs " + appLaunched);
        // The ad callback, the timer and the Start tap can each call this; appLaunched makes sure
        // only the first one opens the next screen.
        if (!appLaunched) {
            appLaunched = true;
            appLaunch(TransLaunchFullAdsActivity.class);
            // The splash is finished so that back from the next screen does not return here.
            finish();
        }
    }

    private void appLaunch(Class activity) {
        String clickType = getIntent().getStringExtra("click_type");
        String clickValue = getIntent().getStringExtra("click_value");
        // The notification extras are forwarded only when both are present; otherwise a plain
        // launch is sent, with the same "full_ads_type" extra.
        if (clickType != null && clickValue != null) {
            launchAppWithMapper(activity, clickType, clickValue);
        } else {
            startActivity(new Intent(this, activity).putExtra("full_ads_type", "Launch"));
        }
    }

    private void launchAppWithMapper(Class activity, String clickType, String clickValue) {
        startActivity(new Intent(this, activity)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue)
                .putExtra("full_ads_type", "Launch"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only on later runs, and removing launchTask stops a pending timer
        // launch once the splash is destroyed.
        if (handler != null) {
            handler.removeCallbacks(launchTask);
        }
        onAHandlerDestroy();
    }
}
