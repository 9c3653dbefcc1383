// Stand-in for the maker's ad SDK (not served anywhere): it shows no ads. Ad slots get an empty
// placeholder that takes no room, the splash never has a cached ad, and the exit prompt and about dialog are
// plain dialogs.
package app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Space;

import app.listener.OnCacheFullAdLoaded;

public class AHandler {
    private static AHandler instance;

    public static AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    public View getAdaptiveBanner(Activity activity) {
        return new Space(activity);
    }

    public View getNativeMedium(Activity activity) {
        return new Space(activity);
    }

    public void showFullAds(Activity activity, boolean force) {
    }

    public void v2CallonAppLaunch(Activity activity) {
    }

    public void v2CallOnSplash(Activity activity, OnCacheFullAdLoaded listener) {
    }

    public void v2ManageAppExit(Activity activity) {
    }

    public void onAHandlerDestroy() {
    }

    public void v2CallOnExitPrompt(final Activity activity, final Class<?> next, final String key, final String value) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(activity, next).putExtra(key, value));
                        activity.finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showAboutUs(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
