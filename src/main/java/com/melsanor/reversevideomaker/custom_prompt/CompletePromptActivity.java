/*
 * Shows the finished video whose path arrives in the "extra_complete_video" extra, with its
 * thumbnail and buttons to share, delete or play it, start again, or close. Click handling is
 * wired only when that path is present, and every click goes through onClick, which logs an
 * analytics event before acting, except for the close icon. Deleting goes through a confirmation
 * dialog that removes the file, refreshes the gallery and closes the screen. A large banner is
 * added only while the network is connected.
 */
package com.melsanor.reversevideomaker.custom_prompt;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import app.serviceprovider.Utils;

import com.melsanor.reversevideomaker.R;
import com.melsanor.reversevideomaker.activity.BaseActivity;
import com.melsanor.reversevideomaker.utils.AppUtils;

import java.io.File;

public class CompletePromptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Path of the finished video, or null when the extra is absent; in that case no listeners are
     * attached, so onClick never runs with a null path.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_prompt);
        filePath = getIntent().getStringExtra("extra_complete_video");
        init();
        showFullAds();
    }

    private void init() {
        ImageView cross_icon = (ImageView) findViewById(R.id.cross_icon);
        ImageView videoThumb = (ImageView) findViewById(R.id.videoThumb);
        RelativeLayout videoRL = (RelativeLayout) findViewById(R.id.videoRL);
        LinearLayout btnShare = (LinearLayout) findViewById(R.id.btn_share);
        LinearLayout btnDelete = (LinearLayout) findViewById(R.id.btn_delete);
        LinearLayout btnCreateNew = (LinearLayout) findViewById(R.id.btn_create_new);

        // Share, delete and play all build a File from filePath, so their listeners are attached
        // only when it is set.
        if (filePath != null) {
            btnShare.setOnClickListener(this);
            btnDelete.setOnClickListener(this);
            btnCreateNew.setOnClickListener(this);
            videoRL.setOnClickListener(this);
            cross_icon.setOnClickListener(this);
            AppUtils.loadImage(this, filePath, videoThumb, false);

        }

        LinearLayout adsbanner = (LinearLayout) findViewById(R.id.adsbanner);
        if (Utils.isNetworkConnected(this)) {
            adsbanner.addView(getBannerLarge());
        }
        Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT");
        // The event name embeds the formatted size of the finished file, when there is one.
        if (filePath != null) {
            Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT_VIDEO_SIZE_" + AppUtils.formatSize(new File(filePath).length()));
        }
    }

    @Override
    public void onClick(View v) {
        // Create-new and the close icon both just finish this screen; only the play case opens
        // another screen first.
        switch (v.getId()) {
            case R.id.cross_icon:
                finish();
                break;
            case R.id.btn_share:
                Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT_SHARE");
                AppUtils.share(CompletePromptActivity.this, new File(filePath));
                break;
            case R.id.btn_delete:
                Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT_DELETE");
                deleteVideo(this);
                break;
            case R.id.btn_create_new:
                Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT_NEW");
                finish();
                break;
            case R.id.videoRL:
                Utils.applyFirebaseAnalytics(this, "AN_FIRBASE_COMPLETE_PROMPT_PLAY");
                // Opens the preview for this same file, then closes the prompt so returning from
                // the preview does not land here again.
                startPreviewActivity(filePath);
                finish();
                break;
        }

    }

    /**
     * Asks for confirmation before deleting. The OK handler deletes only an existing file, and
     * only a successful delete refreshes the gallery through the given context, shows a toast and
     * closes the screen; a failed delete leaves the dialog closed and the screen open.
     */
    private void deleteVideo(Activity context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alert.setTitle("Delete Video");
        alert.setMessage("Are you sure want to delete?");
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichBtn) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (file.delete()) {
                        AppUtils.refreshGallery(context, file);
                        toastMsg("Deleted Successfully");
                        finish();
                    }
                }
            }
        });

        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichBtn) {
                dialog.dismiss();
            }
        });
        alert.create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onAHandlerDestroy();
    }
}
