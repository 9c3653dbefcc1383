package com.melsanor.reversevideomaker.firebase;

import android.content.Intent;
import android.os.Bundle;

import com.melsanor.reversevideomaker.activity.BaseActivity;
import com.melsanor.reversevideomaker.activity.MainActivity;

/**
 * Hand-off screen that shows the full-screen ad: "Launch" goes on to the dashboard with the
 * notification extras, "Exit" closes.
 */
public class TransLaunchFullAdsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fullAdsType = getIntent().getStringExtra("full_ads_type");
        System.out.println("TransLaunchFullAdsActivity.onCreate " + fullAdsType);
        showFullAds();
        if ("Launch".equals(fullAdsType)) {
            startActivity(new Intent(this, MainActivity.class)
                    .putExtra("click_type", getIntent().getStringExtra("click_type"))
                    .putExtra("click_value", getIntent().getStringExtra("click_value")));
        }
        finish();
    }
}
