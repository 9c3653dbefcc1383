/*
 * Base screen behaviour shared by the app's activities: font-wrapped context, storage permission
 * requests, dialogs, screen navigation and ad calls. onCreate must run first, because it stores
 * the ad handler that every ad, banner, about and exit method calls through. The navigation
 * helpers start the target screen, then show a full-screen ad. The progress helpers start the
 * processing screen with request code 201 so the result can be matched.
 */
package com.melsanor.reversevideomaker.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import app.adshandler.AHandler;
import app.adshandler.PromptHander;
import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.custom_prompt.CompletePromptActivity;
import com.melsanor.reversevideomaker.custom_prompt.ProgressPromptActivity;
import com.melsanor.reversevideomaker.firebase.TransLaunchFullAdsActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract, so it is only used through subclasses that inherit these helpers.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Shared handler from AHandler.getInstance(); it is null until onCreate runs.
     */
    private AHandler aHandler;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every subclass gets its context wrapped here, so ViewPump can intercept view inflation
        // before any layout is created.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aHandler = AHandler.getInstance();
    }

    //get runtime Permission
    public void getPermission() {

        // Both storage permissions are checked separately so that only the missing ones are
        // requested.
        int hasWriteExternalPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadExternalPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> permissionLst = new ArrayList<>();
        if (hasWriteExternalPermission != PackageManager.PERMISSION_GRANTED) {
            permissionLst.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (hasReadExternalPermission != PackageManager.PERMISSION_GRANTED) {
            permissionLst.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // The array stays null when nothing is missing, so no request is made. For example, if
        // write is granted and read is not, the array holds only READ_EXTERNAL_STORAGE.
        String[] permission = null;
        if (!permissionLst.isEmpty()) {
            permission = permissionLst.toArray(new String[0]);
        }

        if (permission != null && permission.length > 0) {
            // Request code 100 must match the check in onRequestPermissionsResult, or the answer
            // is ignored.
            ActivityCompat.requestPermissions(this, permission, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results from any other request code are left alone.
        if (requestCode != 100)
            return;

        // Only the first entry of grantResults decides the outcome. With results [GRANTED, DENIED]
        // this branch is taken, while an empty array takes the dialog branch.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            System.out.println("BaseActivity.onRequestPermissionsResult");

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle("You Are Not Open The Permission");
            builder.setMessage("Wait For Your Permission")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Choosing "Yes" asks again, so the flow can loop back into this
                            // method for as long as the user keeps refusing.
                            getPermission();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    // Choosing "No" closes the activity, because it cannot go on without storage
                    // access.
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    //custom toast msg
    public void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    //call trim activity
    public void startTrimActivity(String path) {
        Intent intent = new Intent(this, TrimmerActivity.class);
        // The extra key is what the trimmer screen reads to get the video path, so the two names
        // must stay identical.
        intent.putExtra("extra_trim_video", path);
        startActivity(intent);
        // The ad is requested after startActivity, so it comes up while the new screen is opening.
        showFullAds();
    }

    //call preview activity
    public void startPreviewActivity(String path) {
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("extra_preview_video", path);
        startActivity(intent);
        showFullAds();
    }

    //call edit activity
    public void startEditActivity(String path) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("extra_edit_video", path);
        startActivity(intent);
        showFullAds();
    }

    //call gallery activity
    public void startGalleryActivity() {
        startActivity(new Intent(this, GalleryActivity.class));
        showFullAds();
    }

    /**
     * Unlike the other launchers, this one shows no full-screen ad.
     */
    public void startCompletePrompt(String path) {
        Intent intent = new Intent(this, CompletePromptActivity.class);
        intent.putExtra("extra_complete_video", path);
        startActivity(intent);
    }

    //call progress prompt with command and output path
    public void startProgressPromptActivity(int audioType, int videoType, String[] commandVideo, String videoPath, String outputPath) {
        Bundle bundle = new Bundle();

        // The command array goes in through a Bundle merged with putExtras, next to the
        // single-value extras.
        bundle.putStringArray("key_command", commandVideo);
        // Request code 201 lets the caller's onActivityResult tell this result apart from the
        // permission code 100.
        startActivityForResult(new Intent(BaseActivity.this, ProgressPromptActivity.class)
                .putExtra("key_audio_type", audioType)
                .putExtra("key_video_type", videoType)
                .putExtra("key_file_path", videoPath)
                .putExtra("key_output_path", outputPath)
                .putExtras(bundle), 201);

    }

    //call progress prompt with command, audio path and output path
    public void startProgressPromptActivity(int audioType, int videoType, String[] commandVideo, String videoPath, String audioPath, String outputPath) {
        // audioPath comes before outputPath. Both are Strings, so swapped arguments still compile
        // and send the paths under the wrong keys.
        Bundle bundle = new Bundle();

        bundle.putStringArray("key_command", commandVideo);
        startActivityForResult(new Intent(this, ProgressPromptActivity.class)
                .putExtra("key_audio_type", audioType)
                .putExtra("key_video_type", videoType)
                .putExtra("key_file_path", videoPath)
                .putExtra("key_audio_path", audioPath)
                .putExtra("key_output_path", outputPath)
                .putExtras(bundle), 201);
    }

    //custom alter dialog
    public void prompt(Context context, String content, onPromptClick promptClick) {
        // The custom theme wrapper styles this dialog without changing the caller's own context
        // theme.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));

        alertDialogBuilder
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                promptClick.promptClick(dialog);
                            }
                        });

        // create alert dialog

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }

    //custom lister for alter dialog
    public interface onPromptClick {
        /**
         * Receives the dialog so the implementer can decide what to do with it after "Ok" is
         * pressed.
         */
        void promptClick(DialogInterface dialogInterface);
    }

    //show alert dialog when device is not supported
    public void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Not Supported")
                .setMessage("Device Not Supported")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {


                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }

                })
                .create()
                .show();

    }


    //Ads
    public void callOnAppLaunch() {
        // Like the other ad calls below, this goes through aHandler and so needs onCreate to have
        // run.
        aHandler.v2CallonAppLaunch(this);
    }

    public View getBannerHeader() {
        return aHandler.getAdaptiveBanner(this);
    }

    public View getBannerLarge() {
        return aHandler.getNativeMedium(this);
    }

    public void showAboutUs() {
        aHandler.showAboutUs(this);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Ids not listed here do nothing.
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
        // False is returned for every item, handled or not.
        return false;
    }

    public void showFullAds() {
        // The false flag is passed on every call from the navigation helpers above.
        aHandler.showFullAds(this, false);
    }

    public void onAHandlerDestroy() {
        aHandler.onAHandlerDestroy();
    }

    public void showExitPrompt() {
        // The exit is set up first, then the exit prompt is shown, naming
        // TransLaunchFullAdsActivity with the "full_ads_type" key and "Exit" value.
        aHandler.v2ManageAppExit(this);
        aHandler.v2CallOnExitPrompt(this, TransLaunchFullAdsActivity.class, "full_ads_type", "Exit");
    }

    public AHandler getAHandler() {
        // Returns null if called before onCreate.
        return aHandler;
    }


    public void moreApps() {
        // A new Utils is made on each call and given this activity as context; the share and
        // feedback helpers below work the same way.
        Utils utils = new Utils();
        utils.moreApps(BaseActivity.this);
    }

    public void shareApps() {
        Utils utils = new Utils();
        utils.shareUrl(BaseActivity.this);
    }

    public void sendFeedback() {
        Utils utils = new Utils();
        utils.sendFeedback(BaseActivity.this);
    }


}
