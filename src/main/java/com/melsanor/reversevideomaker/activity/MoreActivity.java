package com.melsanor.reversevideomaker.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.adshandler.PromptHander;

import com.google.android.material.navigation.NavigationView;
import com.melsanor.reversevideomaker.R;

/**
 * The dashboard's "more" page: the drawer's five entries as a list.
 */
public class MoreActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        NavigationView nv = findViewById(R.id.more_nav_view);
        nv.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_rate_app:
                new PromptHander().rateUsDialog(this);
                break;
            case R.id.menu_more_app:
                moreApps();
                break;
            case R.id.menu_share_app:
                shareApps();
                break;
            case R.id.menu_feedback:
                sendFeedback();
                break;
            case R.id.menu_about:
                showAboutUs();
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
