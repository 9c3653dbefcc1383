/*
 * Shows the more page under a toolbar whose up arrow closes the screen, and registers this
 * activity as the listener for taps on the navigation view's entries. The layout supplies both the
 * toolbar and the list.
 */
package com.melsanor.reversevideomaker.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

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
        // The up arrow is enabled only when an action bar is actually present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        NavigationView nv = findViewById(R.id.more_nav_view);
        nv.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // The superclass still sees every item, including the home id after finish has been
        // called.
        return super.onOptionsItemSelected(item);
    }
}
