/*
 * Dashboard screen that lets the user record a video with the camera, pick one from storage, open
 * saved creations or open a "more" screen. A recorded or picked video comes back through
 * onActivityResult, is resolved to a file path, and compressVideo either shrinks it with
 * VideoSlimmer or passes the original path on before opening the trimmer. On every resume a new
 * FilesHelper reloads the saved files and reports back through onHelperFinished, which shows their
 * count. The in-app update check starts in onCreate and is rechecked in onResume; when no update
 * is reported, or the update flow returns result code 530, callOnAppLaunch runs.
 */
package com.melsanor.reversevideomaker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.inapp.InAppUpdateManager;
import app.listener.InAppUpdateListener;
import app.serviceprovider.Utils;

import com.google.android.material.navigation.NavigationView;
import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.callback.HelperListener;
import com.melsanor.reversevideomaker.helper.FilesHelper;
import com.melsanor.reversevideomaker.utils.AppUtils;
import com.zolad.videoslimmer.VideoSlimmer;

import java.io.File;
import java.util.ArrayList;

import life.knowledge4.videotrimmer.utils.FileUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener, HelperListener,
        InAppUpdateListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request codes for the two pick flows; onActivityResult treats both the same way, since each
     * returns a video URI in the result intent.
     */
    private final int REQUEST_VIDEO_CAPTURE = 100, REQUEST_TAKE_GALLERY_VIDEO = 101;
    /**
     * Filled in by init, which onCreate calls, so it is already set when onHelperFinished writes
     * the count after onResume.
     */
    private TextView tv_total;
    private DrawerLayout drawer;
    private InAppUpdateManager inAppUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_sort);

        // Navigation View
        NavigationView nv = findViewById(R.id.side_nav_view);
        nv.setNavigationItemSelectedListener(this);

        getPermission();

        inAppUpdateManager = new InAppUpdateManager(this);
        // Passing this as the listener routes the outcome to onUpdateNotAvailable or
        // onUpdateAvailable below.
        inAppUpdateManager.checkForAppUpdate(this);

        init();
        LinearLayout adsbanner = findViewById(R.id.adsbanner);
        if (Utils.isNetworkConnected(this)) {
            adsbanner.addView(getBannerLarge());
        }
        // Only the extra value "app_gallery" changes anything: it opens GalleryActivity on top of
        // the dashboard; a missing or other value leaves the dashboard as it is.
        handleMapper(getIntent().getStringExtra("click_value"));
    }

    private void init() {
        LinearLayout ll_record = findViewById(R.id.btn_record);
        LinearLayout ll_choose = findViewById(R.id.btn_choose);
        LinearLayout ll_creations = findViewById(R.id.btn_creations);
        ImageView btn_menu = findViewById(R.id.btn_menu);
        tv_total = findViewById(R.id.tv_total);

        ll_record.setOnClickListener(this);
        ll_choose.setOnClickListener(this);
        ll_creations.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inAppUpdateManager != null) {
            inAppUpdateManager.checkNewAppVersionState();
        }
        // A fresh helper on each resume keeps the count current after videos were added, renamed
        // or deleted on other screens.
        new FilesHelper(this, this).loadHelper();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record:
                Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_RECORD_VIDEO");
                dispatchTakeVideoIntent();
                break;

            case R.id.btn_choose:
                Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_CHOOSE_VIDEO");
                uploadVideo();
                break;

            case R.id.btn_creations:
                Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_MY_CREATIONS");
                startGalleryActivity();
                break;

            case R.id.btn_menu:
                Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_MORE");
                startActivity(new Intent(MainActivity.this, MoreActivity.class));
                showFullAds();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only successful results are handled, so a cancelled pick or capture, or an update flow
        // that did not return RESULT_OK, does nothing here beyond the super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_VIDEO_CAPTURE:
                case REQUEST_TAKE_GALLERY_VIDEO:
                    if (intent != null) {
                        // The returned content URI is turned into a file path; a null intent is
                        // ignored silently, while a URI with no resolvable path shows the error
                        // toast.
                        String path = FileUtils.getPath(this, intent.getData());
                        if (path != null) {
                            compressVideo(path);
                        } else {
                            Toast.makeText(this, "Something went wrong, Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // in-app update flow result
                case 530:
                    // The install listener is removed first, and then the screen carries on
                    // exactly as if no update had been available.
                    inAppUpdateManager.unregisterInstallStateUpdListener();
                    onUpdateNotAvailable();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // If no installed app can handle video capture, the tap does nothing and gives no
        // feedback.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    private void uploadVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"),
                REQUEST_TAKE_GALLERY_VIDEO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drawer and otherwise shows the exit prompt; super is not
        // called for this key, so the default back handling never finishes the activity here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                showExitPrompt();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onHelperFinished(ArrayList<File> list) {
        // The count is appended to the resource text after a space, so a list of 3 files shows
        // that text followed by " 3".
        String s = getResources().getString(R.string.total_video) + " " + list.size();
        tv_total.setText(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onAHandlerDestroy();
    }

    @Override
    public void onUpdateNotAvailable() {
        callOnAppLaunch();
    }

    @Override
    public void onUpdateAvailable() {

    }

    private void handleMapper(String clickValue) {
        if (clickValue != null) {
            if ("app_gallery".equals(clickValue)) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        }
    }

    private void compressVideo(final String path) {
        File file = new File(path);
        long fileSize = file.length();

        // Files whose formatSizeToCompare value is 8 or more are compressed; smaller ones go
        // straight to trimming, and each branch logs its size.
        if (AppUtils.formatSizeToCompare(fileSize) >= 8) {
            Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_VIDEO_SIZE_"+AppUtils.formatSize(fileSize));

            String destPath = AppUtils.saveVideoFileCompress().getPath();
            // The trim screen opens from onFinish rather than after this call, so the flow only
            // continues once the converter reports back.
            VideoSlimmer.convertVideo(path, destPath, 400, 500, 6 * 1000 * 1000, new VideoSlimmer.ProgressListener() {
                @Override
                public void onStart() {
                    // Convert Started
                }

                @Override
                public void onFinish(boolean result) {
                    // Convert Finished

                    Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_COMPRESS_VIDEO_SIZE_"+AppUtils.formatSize(new File(destPath).length()));

                    // A failed conversion falls back to the original file, so the user still
                    // reaches the trimmer.
                    if (result) {
                        startTrimActivity(destPath);
                    }else {
                        startTrimActivity(path);
                    }
                }

                @Override
                public void onProgress(float percent) {
                }
            });
        } else {
            Utils.applyFirebaseAnalytics(MainActivity.this, "AN_FIRBASE_DASHBOARD_NOT_COMPRESS_VIDEO_SIZE_"+AppUtils.formatSize(fileSize));

            startTrimActivity(path);
        }
    }
}
